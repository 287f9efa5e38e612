/*
 * Shows the comments the logged-in user has sent, as a pageable pull-to-refresh list built on
 * TemplateListFragment. The list first shows a copy cached on SD storage under TAG plus the user
 * id. loadMore then sends a Volley request for one window of rows. The success listener parses the
 * D_Comment array with CommentDeserializer and either replaces the list and rewrites the cache
 * (first page) or appends to it. mStartRow is shared by loadMore and both listeners, which roll it
 * back when a later page is empty or fails. For object types 2 to 4, tapping a comment shows a
 * loading dialog while a Model12 lookup runs, and its callback opens the matching screen.
 */
package com.landalin.jntv.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.adapter.SentCommentAdapter;
import com.landalin.jntv.bean.CommentBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.bean.ResponseBean;
import com.landalin.jntv.gson.CommentDeserializer;
import com.landalin.jntv.model.Model12;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;

import java.util.ArrayList;
import java.util.List;

import libcore.io.GsonRequest;
import libcore.io.VolleySingleton;

import org.json.JSONObject;
import org.videolan.libvlc.Media;

/**
 * 根据一个用户发出的评论列表
 */
public final class SentCommentFragment extends TemplateListFragment {

	/**
	 * Also the prefix of the cache key, so changing it means earlier cached lists are no longer
	 * found.
	 */
	private static final String TAG = "SentCommentFragment";
	private String mUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The superclass inflates the layout and assigns mAdapter, which must exist before the
        // cached comments are handed to it below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        LoginUser lu = ((JNTVApplication)JNTVApplication.getAppContext()).getLoginUser();
        mUserId = lu.getUserId();
        // Reads what the first page wrote last time; for user id 42 the key is
        // "SentCommentFragment_42".
        List<CommentBean> comments = (List<CommentBean>) FileUtil.readDataFromSD(TAG
                + "_" + mUserId);
        ((SentCommentAdapter) mAdapter).setData(comments);

        return view;
    }

	@Override
	public BaseAdapter getAdapter() {
		return new SentCommentAdapter(getActivity());
	}

	@Override
	public void loadMore(boolean isAppend) {
		//isAppend标志是否是加载更多数据,如果是false代表是下拉刷新
		if (!isAppend) {
			// A refresh restarts at row 0, so it requests rows 0 to 20.
			mStartRow = 0;
		} else {
			// Each pull-up moves the window by one page: 0 becomes 20, and the next request asks
			// for rows 20 to 40.
			mStartRow += MAX_ITEM;
		}

		LoginUser lUser = ((JNTVApplication)JNTVApplication.getAppContext()).getLoginUser();
		Uri.Builder builder = Uri.parse("http://www.fm-portal.example/PortalFM/servlet/MobileServlet").buildUpon();
		// The server gets the window as StartRow and EndRow = StartRow + MAX_ITEM; with mStartRow
		// 40 it sends StartRow=40 and EndRow=60.
		builder.appendQueryParameter("model", "29")
		.appendQueryParameter("Type", "0")
		.appendQueryParameter("StartRow", mStartRow + "")
		.appendQueryParameter("EndRow", (mStartRow + MAX_ITEM) + "")
		.appendQueryParameter("OS", "ANDROID")
		.appendQueryParameter("UserId",lUser.getUserId());
		GsonRequest<ResponseBean> repuest = new GsonRequest<ResponseBean>(builder.build().toString(), ResponseBean.class, null, mSuccessListenr, mFailListener);
		// Caching is turned off so every refresh or page reaches the server.
		repuest.setShouldCache(false);
		VolleySingleton.getInstance(JNTVApplication.getAppContext()).getRequestQueue().add(repuest);
	}
	
	Response.Listener<ResponseBean> mSuccessListenr = new Response.Listener<ResponseBean>() {

		@Override
		public void onResponse(ResponseBean response) {
			JsonElement jsonElement = response.getResponseObject().get("D_Comment");
			JsonArray jsonArray = jsonElement.getAsJsonArray();
			// An empty array only shows a toast; processing goes on, so an empty first page still
			// clears the list below.
			if(jsonArray != null &&jsonArray.size() ==0){
				Toast.makeText(JNTVApplication.getAppContext(), "暂时没有更多数据了~", Toast.LENGTH_LONG).show();
			}
			
			List<CommentBean> comments = new ArrayList<CommentBean>();
			GsonBuilder builder =new GsonBuilder();
			// With this adapter registered, fromJson builds each CommentBean through
			// CommentDeserializer, which returns null for a malformed entry; such entries are
			// skipped by the null check below.
			builder.registerTypeAdapter(CommentBean.class, new CommentDeserializer());
			Gson gson = builder.create();
			for(int i=0; i<jsonArray.size(); i++){
			    CommentBean comment = gson.fromJson(jsonArray.get(i), CommentBean.class);
				if(comment != null){
					comments.add(comment);
				}
			}


			if (comments.size() > 0) {
			    // The first page replaces the adapter data and overwrites the cache, while later
			    // pages are only appended, so the cache holds at most the first page.
			    if(mStartRow ==0){
			        FileUtil.writeData2SD(comments, TAG+"_"+mUserId);
				    ((SentCommentAdapter)mAdapter).setData(comments);
			    }else {
                    ((SentCommentAdapter)mAdapter).appendData(comments);
                }

			} else {
				// An empty first page still overwrites the cache and the adapter with an empty
				// list, so stale cached comments disappear.
				if (mStartRow == 0) {
					FileUtil.writeData2SD(comments, TAG+"_"+mUserId);
					((SentCommentAdapter)mAdapter).setData(comments);
				}
				if (mStartRow > 0) {
					Toast.makeText(JNTVApplication.getAppContext(), "已是最后一页", Toast.LENGTH_SHORT).show();
					// Undoes the advance made in loadMore so the next pull-up asks for the same
					// window again; at mStartRow 40 with an empty reply it returns to 20.
					mStartRow -= MAX_ITEM;
				} 
			}
			
			// Covers both an empty first page and a list that stayed empty.
			if (mAdapter.getCount() == 0) {
				mLoadStateView.showError("暂时还没有评论哦，赶快动起来~");
			}
			
			// Ends the pull indicator whether or not new rows arrived.
			stopRefrsh();
		}
	};
	
	Response.ErrorListener mFailListener =new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(JNTVApplication.getAppContext(), "无法连接到服务器，请稍后再试~", Toast.LENGTH_LONG).show();	
			// The same rollback as an empty later page; a failed first page stays at 0.
			if (mStartRow > 0) {
				mStartRow -= MAX_ITEM;
			}
			stopRefrsh();
		}
	} ;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position) {
		CommentBean comment = (CommentBean)parent.getAdapter().getItem(position);
		String objectType = comment.getObjectType();
		// The object type comes from CommentDeserializer, which gives an empty string when the
		// field is missing, so such comments fall to the default branch and nothing opens.
		switch (objectType) {
		case "1":
			//动态
			RedirectActivity.rd2DymamicDetail(getActivity(), comment.getSubjectId());
			break;
		case "2":
			//音频
			createDialog();
			String idStr = comment.getSubjectId();
			// The subject id is looked up under "D_Audio"; AudioCallback receives the result and
			// dismisses the dialog.
			Model12 findAudio = new Model12(new AudioCallback(), "D_Audio", idStr);
			findAudio.execute();
			break;
		case "3":
			//直播
			createDialog();
			String id = comment.getSubjectId();
			// Same lookup pattern under "D_Media", answered by LiveCallback.
			Model12 rlt = new Model12(new LiveCallback(), "D_Media", id);
			rlt.execute();
			
			break;
		case "4":
			//活动
			createDialog();
			String aid = comment.getSubjectId();
			// Same lookup pattern under "D_Activity", answered by ActivityCallback.
			Model12 ac = new Model12(new ActivityCallback(),"D_Activity", aid);
			ac.execute();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Turns the looked-up JSONObject into one Media and plays it as a one-item list starting at
	 * index 0.
	 */
	class AudioCallback implements ModelCallback {

		@Override
		public void onFail(String failMsg) {
			// A failure only closes the dialog; no message is shown.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

		@Override
		public void onGetCorrectResult(Object object) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			
			JSONObject j = (JSONObject)object;
			Media media = Media.fromJSON(j);
			ArrayList<Media> medias =new ArrayList<Media>();
			medias.add(media);
			RedirectActivity.redirect2PlayingNoLiveActivity2(SentCommentFragment.this.getActivity(), medias, 0);
		}
	}
	
	/**
	 * Builds the Media with the extra true flag and opens the live player with that single item.
	 */
	class LiveCallback implements ModelCallback {

		@Override
		public void onFail(String failMsg) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

		@Override
		public void onGetCorrectResult(Object object) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			
			JSONObject j = (JSONObject)object;
			Media media = Media.fromJSON(j, true);
			RedirectActivity.redirect2PlayingLiveActivity(SentCommentFragment.this.getActivity(), media);
		}
	}
	
	/**
	 * Passes the looked-up JSONObject unchanged to the activity screen.
	 */
	class ActivityCallback implements ModelCallback {

		@Override
		public void onFail(String failMsg) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

		@Override
		public void onGetCorrectResult(Object object) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			
		    JSONObject j = (JSONObject)object;
			RedirectActivity.redirect2Activity(getActivity(), j);
		}
		
	}

	/**
	 * One dialog is shared by all three lookups and created lazily by createDialog.
	 */
	private Dialog mDialog;

	/**
	 * Reuses the existing dialog and shows it only if hidden, so repeated taps do not stack
	 * dialogs.
	 */
	public void createDialog() {
		if (mDialog == null) {
			mDialog = DialogUtil.createDialog(getActivity(), "加载中...");
		}

		if (mDialog != null && ! mDialog.isShowing()) {
			mDialog.show();
		}
	}
}
