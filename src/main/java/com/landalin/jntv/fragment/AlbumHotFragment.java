/*
 * Shows a paged ranking of albums for one style, twenty rows per request, on top of a shared list
 * template. At view creation the adapter is filled from a copy cached on storage under the class
 * name plus style. Network pages then replace or extend the list through the callback. The
 * inherited mStartRow is the paging cursor: loadMore moves it, the callback reads it to choose
 * replace or append, and onFail moves it back. Clicking an album opens its detail screen, and the
 * returned choice is written into that row.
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
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.adapter.AlbumHotAdapter;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.model.ModelJsonCallback;
import com.landalin.jntv.model.QueryHotMsgModel;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

import java.util.List;

public class AlbumHotFragment extends TemplateListFragment {
	public static final int TAG_REQUEST_CODE = 18;

	private String mStyle;
	/**
	 * Adapter index of the album whose detail screen is open, or -1 when none, so onActivityResult
	 * knows which row to update.
	 */
	private int mAlbumDetailIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStyle=getArguments().getString("style");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		// Cached rows are shown before any network reply; an empty or missing cache leaves the
		// adapter untouched.
		List<AlbumBean> sdAlbumList = (List<AlbumBean>) FileUtil.readDataFromSD(AlbumHotFragment.class.getSimpleName()+"_"+mStyle);
		if (sdAlbumList!=null&&sdAlbumList.size()>0){
			((AlbumHotAdapter)mAdapter).setData(sdAlbumList);
		} 
		return result;
	}
	
	@Override
	public BaseAdapter getAdapter() {
		return new AlbumHotAdapter(getActivity());
	}

	@Override
	public void loadMore(boolean isAppend) {

		// Only one request runs at a time; a call made while a task is still running returns
		// before mStartRow moves.
		if (mQueryMsgTask != null && !mQueryMsgTask.isTaskOver()) {
			return;
		}
		if (!isAppend) {
			mStartRow = 0;
		} else {
			mStartRow += 20;
		}
		
		List<AlbumBean> albumList = ((AlbumHotAdapter)mAdapter).getData();
		// mStartRow is 20 only on the first append, when the adapter still holds just the first
		// page, so that page is what gets cached; offline, the cache is left as it was.
		if (mStartRow==20 && albumList!=null && albumList.size() > 0){
			if (HttpUtil.isNetworkConnected(getActivity())) {
				FileUtil.writeData2SD(albumList, AlbumHotFragment.class.getSimpleName()+"_"+mStyle);
			} 
		}
		
		LoginUser user = ((JNTVApplication) getActivity().getApplication()).getLoginUser();
		if (mQueryMsgTask == null || mQueryMsgTask.isTaskOver()) {
			// The requested window is mStartRow to mStartRow + 20, e.g. 20..40 on the first
			// append.
			mQueryMsgTask = new QueryHotMsgModel(mQueryResultCallback,"D_Album",mStyle, mStartRow, mStartRow + 20,user.getUserId());
			mQueryMsgTask.execute();
		}
	}

	ModelJsonCallback mQueryResultCallback = new ModelJsonCallback() {
		public void onGetCorrectResult(JsonObject result) {
			stopRefrsh();
			if (result != null && result.get("D_Album") != null) {
				Gson gson = new Gson();
				List<AlbumBean> list = null;
				try {
					list = gson.fromJson(result.get("D_Album"), new TypeToken<List<AlbumBean>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
					loadFail(e.toString());
					return;
				}
				// A start of 0 means a refresh, so the list is replaced and an empty reply shows
				// the empty-state message; later pages are appended.
				if (mStartRow == 0) {
					((AlbumHotAdapter)mAdapter).setData(list);
					if (list != null && list.size()>0){
						mLoadStateView.loadFinished();
					} else {
						mLoadStateView.showError("热门专辑排行榜暂时还没有收录~");
					}
				} else {
					((AlbumHotAdapter)mAdapter).appendData(list);
				}

			} else {
				Toast.makeText(JNTVApplication.getAppContext(), "没有更多数据了~", Toast.LENGTH_LONG).show();
			}

		}

		public void onFail(String error) {
			stopRefrsh();
			// A failed later page gives its rows back, so the next pull-up asks for it again.
			if (mStartRow >= 20) {
				mStartRow -= 20;
			}
			loadFail(error);
		};

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position) {
		// The clicked row's position is one more than its adapter index, so position 1 maps to
		// item 0.
		mAlbumDetailIndex = position-1;
		AlbumBean album = ((AlbumHotAdapter)mAdapter).getItem(position-1);
		Intent intent = new Intent(getActivity(), AlbumActivity.class);
		intent.putExtra("rowkey",album.getAlbumId());
		intent.putExtra("title", album.getName());
		intent.putExtra("creator", album.getUserId());
		startActivityForResult(intent, TAG_REQUEST_CODE);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAG_REQUEST_CODE && resultCode == getActivity().RESULT_OK) {
			boolean albumChosed = data.getBooleanExtra("album_chose", false);
			if(mAlbumDetailIndex >= 0) {
				AlbumBean item = ((AlbumHotAdapter)mAdapter).getItem(mAlbumDetailIndex);
		    	item.setIsOperated(albumChosed ? "1" : "0");
		    	mAlbumDetailIndex = -1;
			}
			mAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private QueryHotMsgModel mQueryMsgTask;
	
	@Override
	public void onPause() {
		super.onPause();
		List<AlbumBean> albumList = ((AlbumHotAdapter)mAdapter).getData();
		// Caches only while the cursor sits on the first page, under the same key onCreateView
		// reads.
		if (mStartRow==0
				&&albumList!=null
				&& albumList.size() > 0){
			if (HttpUtil.isNetworkConnected(getActivity())) {
				FileUtil.writeData2SD(albumList, AlbumHotFragment.class.getSimpleName()+"_"+mStyle);
			}
		}
	}
}
