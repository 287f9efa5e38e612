/*
 * Shows a paged ranking of anchors for one style on top of the shared list template. Rows cached
 * on storage under the class name plus style fill the adapter at view creation. loadMore requests
 * twenty rows from the adapter's current count, and the callback replaces or appends depending on
 * whether the start was 0. Clicking an anchor opens its profile, and the string that screen
 * returns under isChosed is written into the row.
 */
package com.landalin.jntv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.adapter.AnchorHotAdapter;
import com.landalin.jntv.bean.AnchorBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.model.ModelJsonCallback;
import com.landalin.jntv.model.QueryHotMsgModel;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

import java.util.List;

public class AnchorHotFragment extends TemplateListFragment {
	public static final int TAG_REQUEST_CODE = 18;
	public static final String TAG_RESULT_FOCUS = "anchor_focus";

	private String mStyle;
	/**
	 * Adapter index of the anchor whose profile is open, or -1 when none.
	 */
	private int mAnchorDetailIndex = -1;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStyle = getArguments().getString("style");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		List<AnchorBean> sdAnchorList = (List<AnchorBean>) FileUtil.readDataFromSD(AnchorHotFragment.class.getSimpleName()+"_"+mStyle);
		if (sdAnchorList!=null && sdAnchorList.size()>0){
			((AnchorHotAdapter)mAdapter).setData(sdAnchorList);
		}
		return result;
	}
	
	@Override
	public BaseAdapter getAdapter() {
		return new AnchorHotAdapter(getActivity());
	}
	@Override
	public void loadMore(boolean isAppend) {
		// A call made while a request is still running is ignored.
		if (mQueryMsgTask != null && !mQueryMsgTask.isTaskOver()) {
			return;
		}
		List<AnchorBean> anchorList = ((AnchorHotAdapter)mAdapter).getData();
		// Before an append, a list of one to 20 rows, i.e. the first page, is cached while online.
		if (isAppend&&anchorList != null && anchorList.size() > 0){
			if (anchorList.size() <=20){
				if (HttpUtil.isNetworkConnected(JNTVApplication.getAppContext())){
					FileUtil.writeData2SD(anchorList, AnchorHotFragment.class.getSimpleName()+"_"+mStyle);
				}
			}
		}
		if (!isAppend) {
			mStartRow = 0;
		} else {
			// The next start comes from the rows already shown, e.g. 20 loaded anchors ask for 20
			// to 40, so after a failed page the next append asks for the same range again.
			mStartRow = mAdapter.getCount();
		}

		LoginUser user = ((JNTVApplication) getActivity().getApplication()).getLoginUser();
		if (mQueryMsgTask == null || mQueryMsgTask.isTaskOver()) {
			mQueryMsgTask = new QueryHotMsgModel(mQueryResultCallback,"UserTable",mStyle,
					mStartRow, mStartRow + 20,user.getUserId());
			mQueryMsgTask.execute();
		}
	}

	ModelJsonCallback mQueryResultCallback = new ModelJsonCallback() {
		public void onGetCorrectResult(JsonObject result) {
			stopRefrsh();
			// The reply must carry a UserTable entry; without it only a no-more-data toast shows
			// and the list stays as it is.
			if (result != null && result.get("UserTable") != null) {
				Gson gson = new Gson();
				List<AnchorBean> list = null;
				try {
					list = gson.fromJson(result.get("UserTable"), new TypeToken<List<AnchorBean>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
					loadFail(e.toString());
					return;
				}
				// Start 0 means a refresh: the list is replaced, and an empty result shows the
				// empty-state message.
				if (mStartRow == 0) {
					((AnchorHotAdapter)mAdapter).setData(list);
					if (list != null && list.size()>0){
						mLoadStateView.loadFinished();
					} else {
						mLoadStateView.showError("热门主播排行榜暂时还没有收录~");
					}
					
				} else {
					((AnchorHotAdapter)mAdapter).appendData(list);
				}
			} else {
				Toast.makeText(JNTVApplication.getAppContext(), "没有更多数据了~", Toast.LENGTH_LONG).show();
			}

		}

		public void onFail(String error) {
			stopRefrsh();
			loadFail(error);
		};

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position) {
		// The position is one ahead of the adapter index, so position 1 maps to item 0.
		mAnchorDetailIndex = position-1;
		AnchorBean anchor = ((AnchorHotAdapter)mAdapter).getItem(position-1);
		Intent intent = new Intent(getActivity(), AnchorActivity.class);
		intent.putExtra("userId",anchor.getUserId());
		startActivityForResult(intent,TAG_REQUEST_CODE);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAG_REQUEST_CODE && resultCode == getActivity().RESULT_OK){
			// The returned string is stored in the row as-is, and is null if the profile screen
			// put no isChosed extra.
			String focus = data.getStringExtra("isChosed");
			if(mAnchorDetailIndex >= 0) {
				AnchorBean item = ((AnchorHotAdapter)mAdapter).getItem(mAnchorDetailIndex);
		    	item.setIsOperated(focus);
		    	mAnchorDetailIndex = -1;
			}
			mAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private QueryHotMsgModel mQueryMsgTask;

	@Override
	public void onPause() {
		super.onPause();
		List<AnchorBean> anchorList = ((AnchorHotAdapter)mAdapter).getData();
		// Saves the current list on pause when it has one to 20 rows and the device is online,
		// under the key onCreateView reads.
		if (anchorList != null && anchorList.size() > 0){
			if (anchorList.size() <=20){
				if (HttpUtil.isNetworkConnected(JNTVApplication.getAppContext())){
					FileUtil.writeData2SD(anchorList, AnchorHotFragment.class.getSimpleName()+"_"+mStyle);
				}
			}
		}
	}
}
