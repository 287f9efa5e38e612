/*
 * Lists the comments the logged-in user has received, 20 rows per page, and opens the object a
 * tapped comment refers to. onCreateView fills the adapter from a list cached on storage under TAG
 * plus the user id. loadMore requests a page from the server and hands responses that are still
 * current to mSuccessListenr or mFailListener, which fill the adapter, rewrite the cache for the
 * first page and adjust mStartRow. onItemClick either redirects at once or shows the shared
 * mDialog and starts a Model12 query whose callback dismisses it and redirects.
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
import com.landalin.jntv.adapter.RsvCommentAdapter;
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
 *	接收评论fragment
 */
public final class RsvCommentFragment extends TemplateListFragment{

	private static final String TAG = "RsvCommentFragment";
	private String mUserId;
	private Dialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		LoginUser loginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
		mUserId = loginUser.getUserId();
		// The cache key, for example RsvCommentFragment_42 for user id 42, matches the one written
		// in mSuccessListenr, so each user gets back only their own cached first page.
		List<CommentBean> localList = (List<CommentBean>) FileUtil.readDataFromSD(TAG+"_"+mUserId);
		((RsvCommentAdapter) mAdapter).setData(localList);
		return view;
	}
	
	@Override
	public BaseAdapter getAdapter() {
		return new RsvCommentAdapter(getActivity());
	}
	
	@Override
	public void loadMore(boolean isAppend) {
		// mStartRow is the first row of the page being requested. A refresh resets it to 0 and
		// each append moves it by 20, so the second append asks for StartRow 40 and EndRow 60.
		if(!isAppend) mStartRow = 0;
		else mStartRow += 20;
		LoginUser loginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
		Uri.Builder uriBuilder = Uri.parse("http://www.fm-service.example/api/servlet/MobileServlet").buildUpon()
				.appendQueryParameter("model", "29")
				.appendQueryParameter("Type", "1")
				.appendQueryParameter("StartRow", mStartRow+"")
				.appendQueryParameter("EndRow", (mStartRow + 20) + "")
				.appendQueryParameter("OS", "ANDROID")
				.appendQueryParameter("UserId",loginUser.getUserId());
		// Captured so the listeners can tell whether a newer loadMore has changed mStartRow since
		// this request was sent.
		final int startRow = mStartRow;
		GsonRequest<ResponseBean> gsonRequest = new GsonRequest<ResponseBean>(uriBuilder.build().toString(), ResponseBean.class, null, new Response.Listener<ResponseBean>() {
			@Override
			public void onResponse(ResponseBean response) {
				if(startRow == mStartRow) mSuccessListenr.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Only a current append is rolled back, so the next append retries the same
				// offset: a failed request for 40 returns mStartRow to 20.
				if(startRow == mStartRow && startRow > 0) mStartRow -= 20;
				mFailListener.onErrorResponse(volleyError);
			}
		});
		// Volley's response cache is turned off for this request, so a page is never served from
		// it.
		gsonRequest.setShouldCache(false);
		VolleySingleton.getInstance(JNTVApplication.getAppContext()).getRequestQueue().add(gsonRequest);
	}
	
	
	/**
	 * mStartRow is read when the response arrives. loadMore passes on only responses whose
	 * requested StartRow still equals mStartRow.
	 */
	Response.Listener<ResponseBean> mSuccessListenr = new Response.Listener<ResponseBean>() {

		@Override
		public void onResponse(ResponseBean response) {
			// D_Comment has to be a JSON array, because Gson's getAsJsonArray throws for any other
			// element type.
			JsonElement allCommentElement = response.getResponseObject().get("D_Comment");
			JsonArray commentArray = allCommentElement.getAsJsonArray();
			if(commentArray != null && commentArray.size() == 0) {
				Toast.makeText(JNTVApplication.getAppContext(), "暂时没有更多数据了~", Toast.LENGTH_LONG).show();
			}
			List<CommentBean> commentList = new ArrayList<CommentBean>();
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(CommentBean.class, new CommentDeserializer());
			Gson gson = gsonBuilder.create();
			// Each element goes through CommentDeserializer, and elements it turns into null are
			// dropped.
			for (int j = 0; j < commentArray.size(); j++) {
				CommentBean commentBean = gson.fromJson(commentArray.get(j), CommentBean.class);
				if(commentBean != null){
					commentList.add(commentBean);
				}
			}
			// A first page, even an empty one, replaces the list and the cache. The error view
			// appears only if the adapter ends up empty.
			if(commentList.size() > 0 || mStartRow == 0) {
				if(mStartRow == 0){
					FileUtil.writeData2SD(commentList, TAG+"_"+mUserId);
					((RsvCommentAdapter) mAdapter).setData(commentList);
				}
				else((RsvCommentAdapter) mAdapter).appendData(commentList);
			}else{
				// An empty later page marks the end. mStartRow steps back 20 so the next append
				// asks for the same offset again: an empty page at 40 leaves mStartRow at 20.
				Toast.makeText(JNTVApplication.getAppContext(), "已是最后一页", Toast.LENGTH_SHORT).show();
				mStartRow -= 20;
			}
			if(mAdapter.getCount() == 0){
				mLoadStateView.showError("暂时还没有评论哦，赶快动起来~");
			}
			stopRefrsh();
		}

		
	};
	
	Response.ErrorListener mFailListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			Toast.makeText(JNTVApplication.getAppContext(), "无法连接到服务器，请稍后再试~", Toast.LENGTH_LONG).show();
			// When needed, loadMore's own error listener has already rolled mStartRow back before
			// this runs.
			stopRefrsh();
		}
	};


	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position){
		CommentBean dynamicObject = (CommentBean) ((Adapter) parent.getAdapter()).getItem(position);
		String objectType = dynamicObject.getObjectType();
		// objectType picks the target. "1" opens the detail screen directly; "2", "3" and "4"
		// query D_Audio, D_Media or D_Activity by subject id behind the loading dialog; any other
		// value does nothing.
		switch(objectType){
		case "1":
			RedirectActivity.rd2DymamicDetail(getActivity(),dynamicObject.getSubjectId());
			break;
		case "2":
			createDialog();
			Model12 queryTask = new Model12(new AudioCallback(),"D_Audio",dynamicObject.getSubjectId());
			queryTask.execute();
			break;
		case "3":
			createDialog();
			Model12 queryTask3 = new Model12(new LiveCallback(),"D_Media",dynamicObject.getSubjectId());
			queryTask3.execute();
			break;
		case "4":
			createDialog();
			Model12 queryTask4 = new Model12(new ActivityCallback(),"D_Activity",dynamicObject.getSubjectId());
			queryTask4.execute();
			break;
		}
	}

     public void createDialog(){
		// One dialog is created lazily and shared by all three callbacks, each of which dismisses
		// it on success or failure.
		if (mDialog == null) {
			mDialog = DialogUtil.createDialog(getActivity(), "加载中...");
		}
		if(mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}
     class AudioCallback implements ModelCallback{

 		@Override
 		public void onFail(String failMsg) {
 			// On failure the dialog is only dismissed, and failMsg is not shown.
 			if(mDialog != null && mDialog.isShowing()){
 				mDialog.dismiss();
 			}
 		}

 		@Override
 		public void onGetCorrectResult(Object object) {
 			if(mDialog != null && mDialog.isShowing()){
 				mDialog.dismiss();
 			}
 			JSONObject audioObject = (JSONObject)object;
 			// The single Media is wrapped in a list because the non-live player takes a list and a
 			// start index, here 0.
 			Media media = Media.fromJSON(audioObject);
 			ArrayList<Media> mediaList = new ArrayList<Media>();
 			mediaList.add(media);
 			RedirectActivity.redirect2PlayingNoLiveActivity2(getActivity(), mediaList, 0);
 		}
          
     }
     
     class LiveCallback implements ModelCallback{

  		@Override
  		public void onFail(String failMsg) {
  			if(mDialog != null && mDialog.isShowing()){
  				mDialog.dismiss();
  			}
  		}

  		@Override
  		public void onGetCorrectResult(Object object) {
  			if(mDialog != null && mDialog.isShowing()){
  				mDialog.dismiss();
  			}
  			Media media = Media.fromJSON((JSONObject)object,true);
 			// Live objects open the live player with one Media rather than a list.
 			RedirectActivity.redirect2PlayingLiveActivity(getActivity(), media);
  		}
           
      }
     
     class ActivityCallback implements ModelCallback{

   		@Override
   		public void onFail(String failMsg) {
   			if(mDialog != null && mDialog.isShowing()){
   				mDialog.dismiss();
   			}
   		}

   		@Override
   		public void onGetCorrectResult(Object object) {
   			if(mDialog != null && mDialog.isShowing()){
   				mDialog.dismiss();
   			}
   			JSONObject activityObject = (JSONObject)object;
   			// The activity JSON is passed on as received, without building a Media.
   			RedirectActivity.redirect2Activity(getActivity(), activityObject);
   			
   		}
           
      }
}
