/*
 * Shows a grid of UserTable records for the logged-in user's categories, with a title and a button
 * that opens the full list. The category list is read once when the view is built. Each onResume
 * then starts a GetExcellentHoster fetch with that list and the current user id. The fetched array
 * is kept in mJsonArray as well as given to the adapter, and item clicks read their record from
 * that field to open the detail screen for that record's UserId.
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
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.AnchorListActivity;
import com.landalin.jntv.adapter.AnchorAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.GetYouxuanT;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouxuanAnchorsFragment extends Fragment implements OnClickListener,OnItemClickListener {
	private AnchorAdapter mAdapter;

	private TextView mTitle;

	private Button mMoreButton;

	private GridView mGridView;

	/**
	 * Set only by the fetch task and given to the adapter at the same time, so a grid position
	 * indexes into this same array.
	 */
	private JSONArray mJsonArray;

	private String userId;
	
	/**
	 * Read from the logged-in user in onCreateView and reused by every later fetch, so a changed
	 * category list is only picked up when the view is rebuilt.
	 */
	private String categoryList;
	
	/**
	 * 用于保存从网络获取的数据
	 */
	private final String key_youxuan = GetExcellentHoster.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_youxuan_anchors,
				null);
		mTitle = (TextView) rootView.findViewById(R.id.tv_title);
		mTitle.setText("优选主播");

		mMoreButton = (Button) rootView.findViewById(R.id.btn_more);
		mMoreButton.setOnClickListener(this);

		mAdapter = new AnchorAdapter(getActivity(), 4);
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
		// Runs on every resume, so coming back here fetches again; the arguments follow the same
		// order as the more button's extras 01 to 04, then the user id.
		new GetExcellentHoster(getActivity()).execute("UserTable", categoryList, 0, 16, userId);
	}
	
	/**
	 * Only takes effect once onCreateView has set mTitle; earlier calls are ignored.
	 */
	public void setTitle(CharSequence title) {
		if (mTitle != null) {
			mTitle.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 查看更多
		case R.id.btn_more:
			// Reread here instead of using categoryList, so the list screen gets the user's
			// current value.
			String category = ((JNTVApplication)getActivity().getApplication()).getLoginUser().getCategoryList();
			Intent intent = new Intent(getActivity(), AnchorListActivity.class);
			intent.putExtra("title", "优选主播");
			intent.putExtra("method", "getByCategory");
			intent.putExtra("01", "UserTable");
			intent.putExtra("02", category);
			intent.putExtra("03", 0);
			// The list screen gets the same table name, category list and start value 0 as the
			// grid's fetch, but Integer.MAX_VALUE in place of 16.
			intent.putExtra("04", Integer.MAX_VALUE);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads from mJsonArray rather than the adapter; it holds the array the adapter was last
		// given, so position 3 here is the fourth cell shown.
		JSONObject jsonObject = mJsonArray.optJSONObject(position);
		Intent intent = new Intent(getActivity(), AnchorActivity.class);
		try {
			// getString throws when UserId is missing, and the throw skips startActivity, so no
			// screen opens for that record.
			intent.putExtra("userId", jsonObject.getString("UserId"));
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class GetExcellentHoster  extends GetYouxuanT {

		public GetExcellentHoster(Context context) {
			super(context);
			OfflineListner offListener = new OfflineListner();
			setCallback(offListener.new OfflineCallback(key_youxuan));
			setKeyTag(key_youxuan);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleParsedResult(Object result) {
			// Anything other than a non-null HashMap is ignored, keeping the previous array and
			// grid. The UserTable key matches the table name passed to execute.
			if (result != null) {
				if (result instanceof HashMap) {
					 HashMap<String, JSONArray> map = (HashMap<String, JSONArray>) result;
					 mJsonArray = map.get("UserTable");
					 mAdapter.setData(mJsonArray);
					 mAdapter.notifyDataSetChanged();
				}
			}
		}
		
		@Override
		public String getErrorMessage() {
			return "获取优选主播失败";
		}

	}

	

}
