/*
 * Shows the details of one activity that is in voting, which the caller passes as a JSON string
 * extra, along with a paged grid of its participant entries. On each resume the first page is
 * reloaded. For a logged-in user it also asks whether the activity is already a favorite; a hit
 * ticks the checkbox and keeps the favorite record. Clicking the checkbox only calls the login
 * helper. The favorite change is applied in onDestroy by comparing the starting status with the
 * checkbox. QueryActivityUserTask fetches one page at a time, then either appends to or replaces
 * both the adapter data and mActivityUserArray.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.ActivityUserAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.ActivityFavorDeleteTask;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.CommonCallBack;
import com.landalin.jntv.task.FocusT;
import com.landalin.jntv.task.QueryActivityFavor;
import com.landalin.jntv.tool.ActivityTool;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVoting extends NoTitleFragmentActivity implements 
View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView>{

	private PullToRefreshGridView mGridView;
	private ActivityUserAdapter mAdapter;
	private JSONArray mActivityUserArray;
	private JSONObject mActivityObject;
	private ImageView mCoverView;
	private CheckBox mFocusCheckBox;
	/**
	 * Becomes true once the favorite query has returned a result; onDestroy compares it with the
	 * checkbox to decide between adding and deleting the favorite.
	 */
	private boolean INIT_FOCUS_STSTUS = false;
	/**
	 * Favorite record returned by the query; only its RowKey is used, as the argument to the
	 * delete task.
	 */
	private JSONObject mFocusObject;
	private LoginUser mLoginUser;
	private static final int ITEMS_PER_PAGE = 20;
	/**
	 * First row of the page requested last: pull-up advances it by ITEMS_PER_PAGE, and a reload
	 * resets it to 0.
	 */
	private int mStartRow = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voting);
		mGridView = (PullToRefreshGridView)findViewById(R.id.pull_refresh_grid);
		mAdapter = new ActivityUserAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnRefreshListener(this);
		// BOTH enables pull-down, which reloads from row 0, and pull-up, which fetches the next
		// page.
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_broadcast).setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_num1_title)).setText("投票中活动详情");
		// Source of mActivityObject, which later queries, clicks and item detail screens all read.
		String dataSource = getIntent().getStringExtra("jsonObject");
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(dataSource);
			mActivityObject = jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mCoverView = (ImageView)findViewById(R.id.iv_cover);
		ImageView channelIcon = (ImageView)findViewById(R.id.civ_user_icon);
		TextView nameView = (TextView)findViewById(R.id.tv_name);
		ImageView hotView = (ImageView)findViewById(R.id.iv_hot);
		ImageView statusView = (ImageView)findViewById(R.id.iv_status);
		TextView dateView = (TextView)findViewById(R.id.tv_time);
		ActivityTool.setActivityOtherMsg(mActivityObject, mCoverView, channelIcon,
				nameView, dateView);
		ActivityTool.setActivitySmallIcon(jsonObject.optString("Status"), statusView, hotView, null);
		mFocusCheckBox = (CheckBox)findViewById(R.id.ckbx_focus);
		mFocusCheckBox.setOnClickListener(this);
		findViewById(R.id.tv_phone).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a detail screen shows a fresh first page.
		load(false);
		mLoginUser = ((JNTVApplication)getApplication()).getLoginUser();
		// With no user id the favorite query is skipped and the checkbox keeps its current state.
		if(TextUtils.isEmpty(mLoginUser.getUserId())){
			return;
		}
		QueryActivityFavor focus = new QueryActivityFavor(getApplicationContext());
		focus.setCallBack(new CommonCallBack() {
			@Override
			public void onGetCorrectResult(JSONObject result) {
				// Only the first result ticks the box; later resumes just refresh mFocusObject, so
				// a box the user unticked is not ticked again.
				if(!INIT_FOCUS_STSTUS){
					mFocusCheckBox.setChecked(true);
				}
				INIT_FOCUS_STSTUS = true;
				mFocusObject = result;
			}
		});
		// Passes the user id and the activity's RowKey.
		focus.execute(mLoginUser.getUserId(),mActivityObject.optString("RowKey"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_share:
			ActivityTool.share(this, FileUtil.drawableToBitmap(mCoverView.getDrawable()),mActivityObject);
			break;
		case R.id.tv_comment:
			ActivityTool.comment(this, mActivityObject);
			break;
		case R.id.tv_phone:
			ActivityTool.callPhone(this, mActivityObject);
			break;
		case R.id.ckbx_focus:
			// The checkbox toggles itself; the favorite is not changed here but in onDestroy.
			LoginUtils.loginToDo(getApplicationContext());
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mActivityUserArray, which handleParsedResult keeps in the same
		// order as the adapter's data.
		JSONObject jsonObject = mActivityUserArray.optJSONObject(position);
		Intent intent = new Intent(this, ActivityProductionDetail.class);
		intent.putExtra("jsonObject", jsonObject.toString());
		intent.putExtra("activityObject", mActivityObject.toString());
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		 if (LoginUtils.isSomeoneLogin(this)) {
			// Ticked now but not found at start adds a favorite; found at start but unticked now
			// deletes it by the record's RowKey; an unchanged state sends nothing.
			if(!INIT_FOCUS_STSTUS && mFocusCheckBox.isChecked()){
				new FocusT(getApplicationContext()).execute(mLoginUser.getUserId(), mLoginUser.getUserName(), mActivityObject);
			}else if(INIT_FOCUS_STSTUS && !mFocusCheckBox.isChecked() && mFocusObject != null){
				//取消收藏
				new ActivityFavorDeleteTask().execute(mFocusObject.optString("RowKey"));
			}
		}
		super.onDestroy();
	}

	private void load(boolean append){
		// Example: from row 0, two pull-ups request rows 20–40 and then 40–60, and a pull-down
		// goes back to 0–20.
		if(!append){
			mStartRow = 0;
		}else{
			mStartRow += ITEMS_PER_PAGE;
		}
		// The order of the arguments must match what doRequest reads: RowKey, start row, end row,
		// append flag.
		new QueryActivityUserTask(this).execute(
				mActivityObject.optString("RowKey"),mStartRow, mStartRow+ITEMS_PER_PAGE,append);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<GridView> refreshView) {
		load(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		load(true);
	}
	
	/**
	 * 查询活动所拥有的用户
	 */
	private class QueryActivityUserTask extends AsyncT{
		
		/**
		 * Taken from doRequest's fourth parameter and read later by handleParsedResult and
		 * afterAll.
		 */
		boolean _append = false;
		
		public QueryActivityUserTask(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String subjectId = (String) params[0];
			int startRow = Integer.parseInt(String.valueOf(params[1]));
			int endRow = Integer.parseInt(String.valueOf(params[2]));
			_append = (Boolean) params[3];
			// Queries D_ActivityUser filtered by ActivityID, with F_CRDATE and "1" as the ordering
			// arguments, over the requested row range.
			return JNTV.queryCommon("D_ActivityUser", "ActivityID", subjectId, "F_CRDATE", "1", startRow, endRow);
		}

		@Override
		public void handleParsedResult(Object result) {
			if(result != null && result instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)result;
				// Joining the old and new arrays keeps mActivityUserArray aligned with the adapter
				// positions used by onItemClick.
				if(_append){
					mAdapter.appendData(jsonArray);
					List<JSONArray> jsonArrayList = new ArrayList<JSONArray>();
					jsonArrayList.add(mActivityUserArray);
					jsonArrayList.add(jsonArray);
					mActivityUserArray = FileUtil.jsonArrayJoin(jsonArrayList);
				}else{
					mAdapter.setData(jsonArray);
					mActivityUserArray = jsonArray;
				}
			}
		}

		@Override
		public Object parseResultJSON(JSONObject jsonObject) {
			// Rows are read from ResponseObject.D_ActivityUser; any other shape gives null, which
			// handleParsedResult ignores.
			JSONObject obj = jsonObject.optJSONObject("ResponseObject");
			if(obj != null){
				JSONArray jsonArray = obj.optJSONArray("D_ActivityUser");
				if(jsonArray != null){
					return jsonArray;
				}
			}
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			if(_append){
				// A failed page fetch undoes the advance made in load, so the next pull-up asks
				// for the same rows again.
				if(!isResultOK()){
					mStartRow -= ITEMS_PER_PAGE;
				}
			}
			// Stops the refresh indicator whether the fetch succeeded or not.
			mGridView.onRefreshComplete();
		}
		
	}

}
