/*
 * Shows a grid of album records for the logged-in user's categories, with a title and a button
 * that opens the full list. The category list is read once when the view is built. Each onResume
 * then starts a new GetYouxuanAlbumT fetch with that list and the current user id, and the task's
 * parsed result refills the adapter. Tapping a cell opens that album's detail screen, while the
 * button opens the list screen with the same query but no limit on the last value.
 */
package com.landalin.jntv.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.DataUtil.OfflineListner;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.RecommendAlbumActivity;
import com.landalin.jntv.adapter.AlbumAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.GetYouxuanT;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouxuanAlbumsFragment extends Fragment implements OnClickListener, OnItemClickListener{
	
	private AlbumAdapter mAdapter;

	private TextView mTitle;

	private Button mMoreButton;
	
	private GridView mGridView;
	
	private String userId;
	/**
	 * Read from the logged-in user in onCreateView and reused by every later fetch, so a changed
	 * category list is only picked up when the view is rebuilt.
	 */
	private String categoryList;
	
	/**
	 * 用于保存从网络获取的数据
	 */
	private final String key_youxuan = GetYouxuanAlbumT.class.getName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_youxuan_albums, null);	
		mTitle = (TextView)rootView.findViewById(R.id.tv_title);
		mTitle.setText("优选专辑");
		mMoreButton = (Button)rootView.findViewById(R.id.btn_more);
		mMoreButton.setOnClickListener(this);
		
		
		mAdapter = new AlbumAdapter(getActivity(), 2);
		mGridView = (GridView) rootView.findViewById(R.id.gv_noscroll);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mAdapter);
		categoryList = ((JNTVApplication)getActivity().getApplication()).getLoginUser().getCategoryList();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LoginUser loginUser = ((JNTVApplication)getActivity().getApplication()).getLoginUser();
		userId = loginUser.getUserId();
		GetYouxuanAlbumT youxuanAlbum = new GetYouxuanAlbumT(getActivity()); 
		// Runs on every resume, so coming back to this screen fetches again and replaces the
		// grid's data when the result arrives.
		youxuanAlbum.execute("D_Album",categoryList,0, 4, userId);	
	}

   
	/**
	 * Only takes effect once onCreateView has set mTitle; a call made before that is ignored, and
	 * onCreateView then sets its own title.
	 */
	public void setTitle(CharSequence title) {
		if (mTitle != null) {
			mTitle.setText(title);	
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			//查看更多
			case R.id.btn_more:
				// Reread here instead of using categoryList, so the list screen gets the user's
				// current value.
				String  category = ((JNTVApplication)getActivity().getApplication()).getLoginUser().getCategoryList();
				Intent intent = new Intent(getActivity(), RecommendAlbumActivity.class);
				intent.putExtra("title", "优选专辑");
				intent.putExtra("method", "getByCategory");
				// Extras 01 to 04 carry the same table name, category list and start value 0 as
				// the grid's fetch, with Integer.MAX_VALUE in place of the 4 used there.
				intent.putExtra("01", "D_Album");
				intent.putExtra("02", category);
				intent.putExtra("03", 0);
				intent.putExtra("04", Integer.MAX_VALUE);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's current data; optString gives a default for a missing
		// RowKey, Name or F_CRUser field instead of throwing.
		JSONObject item = mAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), AlbumActivity.class);
		intent.putExtra("rowkey", item.optString("RowKey"));
		intent.putExtra("title", item.optString("Name"));
		intent.putExtra("creator", item.optString("F_CRUser"));
		startActivity(intent);	
	}
	
	private class GetYouxuanAlbumT extends GetYouxuanT{
		public GetYouxuanAlbumT(Context context) {
			super(context);
			OfflineListner offListener = new OfflineListner();
			setCallback(offListener.new OfflineCallback(key_youxuan));
			setKeyTag(key_youxuan);
		}

		@Override
		public void handleParsedResult(Object result) {
			// Anything other than a non-null HashMap is ignored, which leaves the previous data in
			// the grid. The map is keyed by table name, so the D_Album entry matches the name
			// passed to execute.
			if (result != null) {
				if (result instanceof HashMap) {
					@SuppressWarnings("unchecked")
					HashMap<String, JSONArray> map = (HashMap<String, JSONArray>) result;
					JSONArray albumArr = map.get("D_Album");
					mAdapter.setData(albumArr);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		
		@Override
		public String getErrorMessage() {
			return "获取优选专辑失败";
		}
	}


}
