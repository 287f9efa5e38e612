/*
 * Lists anchors in one of two modes chosen by the "tag_from" extra. With 0, AsyncGetAnchorT calls
 * JNTV.callMethod with the launching intent plus a row range and the login user id, and reads
 * UserTable. With a positive value, QueryUserFansModel queries fans or followed anchors for
 * "anchorId" by "anchor_type", and mQueryResultCallbackk reads D_UserFans. Both modes fetch 20
 * rows per page and either replace or append the adapter data. A cached list from SD is shown
 * first and written back on pause. Tapping a row opens AnchorActivity for result, using the row
 * index as request code so the returned follow flag updates that row.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.AnchorListAdapter;
import com.landalin.jntv.bean.AnchorBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.QueryUserFansModel;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 关注我的主播，我关注的主播，排行榜主播 */
public class AnchorListActivity extends TempleteTitleListActivity {
	/** 要访问主播的id */
	private String mAnchorId;
	/** 要查找主播哪方面的信息（关注者or粉丝） */
	private String mQueryType;
	private AsyncGetAnchorT mRankAnchorTask;
	private QueryUserFansModel mQueryFanAndFocusTask;
	/**
	 * 0 selects the ranking query; any positive value selects the fans/focus query.
	 */
	private int mTagFrom = 0;
	public static final String TAG_CHOSED = "isChosed";
	public static final String TAG_CHOSED_TRUE = "1";
	public static final String TAG_CHOSED_FALSE = "0";
	public static final String TAG_ANCHOR_ID = "anchorId";
	public static final String TAG_ANCHOR_FOCUSED = "focused";
	/** 要保存的文件名 */
	private String sdFileName = "";
	/** 空数据显示信息 */
	private String emptyInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate, so anything the base class triggers during
		// its own onCreate already sees them.
		mTagFrom = getIntent().getIntExtra("tag_from", 0);
		if (mTagFrom > 0) {
			mAnchorId = getIntent().getStringExtra("anchorId");
			mQueryType = getIntent().getStringExtra("anchor_type");
			// Cache name per anchor and type, e.g. anchor "42", type "1" gives
			// "AnchorListActivity_42_1"; ranking mode keys on the "method" extra instead.
			sdFileName = AnchorListActivity.class.getSimpleName() + "_" + mAnchorId + "_" + mQueryType;
		} else {
			sdFileName = AnchorListActivity.class.getSimpleName() + "_" + getIntent().getStringExtra("method");
		}
		super.onCreate(savedInstanceState);
		LoginUser loginUser = ((JNTVApplication) (getApplication())).getLoginUser();
		// The empty message depends on whether the listed anchor is the logged-in user and whether
		// type is "1"; this requires a logged-in user object.
		if(!TextUtils.isEmpty(mAnchorId)  && mAnchorId.equals(loginUser.getUserId())){
			if ("1".equals(mQueryType)) {
				emptyInfo = "还没有粉丝哦，赶快拉几个好友吧~";
			} else {
				emptyInfo = "还没有粉丝哦，赶快去关注精彩主播吧~";
			}
		}else{
			if ("1".equals(mQueryType)) {
				emptyInfo = "该主播还没有粉丝，赶紧关注一下~";
			} else {
				emptyInfo = "该主播暂时没关注~";
			}
		}
		// Ranking mode overrides whichever message was chosen above.
		if(mTagFrom == 0){
			emptyInfo = "暂时没有更多推荐主播，敬请期待!";
		}
		/** 优先显示上次缓存的数据 */
		@SuppressWarnings("unchecked")
		List<AnchorBean> anchors = (List<AnchorBean>) FileUtil.readDataFromSD(sdFileName);
		// The cache is applied only when it holds at least one anchor; otherwise the adapter keeps
		// its current data.
		if (anchors != null && anchors.size() > 0) {
			((AnchorListAdapter) mAdapter).setData(anchors);
		}
		((AnchorListAdapter)mAdapter).setAnchorId(mAnchorId);
	}

	private class AsyncGetAnchorT extends AsyncT {
		/**
		 * False from onPreExecute until afterAll; loadMore checks isTaskOver so two ranking
		 * requests never overlap.
		 */
		private boolean taskOver = false;
		private boolean appended = false;

		public AsyncGetAnchorT(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {

			taskOver = false;
			super.onPreExecute();
		}

		@Override
		public JSONObject doRequest(Object... params) {

			Intent intent;
			// params follow loadMore's call: the activity's intent, then the append flag.
			appended = (Boolean) params[1];
			intent = (Intent) params[0];
			// A fresh load asks for rows 0 to 20; appending after 20 items asks for 20 to 40.
			int startRow = 0;
			int endRow = 20;
			if (appended) {
				startRow = mAdapter.getCount();
				endRow = mAdapter.getCount() + 20;
			}
			// Written into the activity's own intent, so each request overwrites the previous
			// range and user id.
			intent.putExtra("03", startRow);
			intent.putExtra("04", endRow);
			LoginUser loginUser = ((JNTVApplication) (getApplication())).getLoginUser();
			String userId = loginUser.getUserId();
			intent.putExtra("05", userId);
			return JNTV.callMethod(intent);
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			JSONObject object = response.optJSONObject("ResponseObject");
			return object != null ? object.optJSONArray("UserTable") : null;
		}

		@Override
		public void handleParsedResult(Object result) {
			onRefreshOnComplete();
			// Non-empty results replace or append the data; an empty array shows emptyInfo; a null
			// result changes neither.
			if (result != null && result instanceof JSONArray && ((JSONArray) result).length() > 0) {
				Type listAnchorType = new TypeToken<List<AnchorBean>>() {
				}.getType();
				Gson gson = new GsonBuilder().create();
				List<AnchorBean> anchorList = gson.fromJson(result + "", listAnchorType);
				if (appended) {
					((AnchorListAdapter) mAdapter).appendData(anchorList);
				} else {
					((AnchorListAdapter) mAdapter).setData(anchorList);
				}
			}
			if (result != null && result instanceof JSONArray && ((JSONArray) result).length() == 0) {
				loadEmpty(emptyInfo);
			}
		}

		@Override
		public void failed(final String errorMsg) {
			loadFail(errorMsg);
		}

		@Override
		public String getErrorMessage() {
			return "获取主播失败";
		}

		@Override
		public void afterAll() {
			taskOver = true;
		}

		public boolean isTaskOver() {
			return taskOver;
		}

	}

	/** 查询用户的粉丝及关注网络回调 */
	ModelCallback mQueryResultCallbackk = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object object) {
			// The refresh indicator is stopped before the result is inspected, so it ends even on
			// empty data.
			onRefreshOnComplete();
			JSONArray fansArray = null;
			try {
				// The result is reparsed from its string form; a parse failure leaves fansArray
				// null and falls through to the empty message.
				fansArray = new JSONObject(object + "").optJSONArray("D_UserFans");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (fansArray == null || fansArray.length() == 0) {
				loadEmpty(emptyInfo);
			} else {
				Type listAnchorType = new TypeToken<List<AnchorBean>>() {
				}.getType();
				Gson gson = new GsonBuilder().create();
				List<AnchorBean> anchorList = gson.fromJson(fansArray + "", listAnchorType);
				// The model's start row decides the mode: 0 replaces the list, a later page
				// appends.
				int startRow = 0;
				if (mQueryFanAndFocusTask != null) {
					startRow = mQueryFanAndFocusTask.getStartRow();
				}
				if (startRow <= 0) {
					((AnchorListAdapter) mAdapter).setData(anchorList);
				} else {
					((AnchorListAdapter) mAdapter).appendData(anchorList);
				}
			}

		}

		@Override
		public void onFail(String failMsg) {

			loadFail(failMsg);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is the row index from onItemClick; the returned isChosed value is stored on
		// that anchor and the list redrawn.
		if (resultCode == RESULT_OK) {
			if (requestCode >= 0) {
				String focusTag = data.getStringExtra(TAG_CHOSED);
				AnchorBean anchor = ((AnchorListAdapter) mAdapter).getItem(requestCode);
				anchor.setIsOperated(focusTag);
				requestCode = -1;
				mAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_num1_title:
			// Tapping the title scrolls the inner list back to the top.
			mListView.getRefreshableView().scrollTo(0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public String setTitle() {
		return getIntent().getStringExtra("title");
	}

	@Override
	public BaseAdapter setAdapter() {
		// Every cast of mAdapter in this class relies on this returning an AnchorListAdapter.
		return new AnchorListAdapter(this);
	}

	@Override
	public void loadMore(boolean append) {
		List<AnchorBean> anchors = ((AnchorListAdapter) mAdapter).getData();
		// Caches only when an append is requested and exactly 20 items are loaded, i.e. the first
		// page just before the next is added, and only with a network connection.
		if (append && anchors != null && anchors.size() == 20) {
			if (HttpUtil.isNetworkConnected(getApplicationContext()))// 网络正常的情况下才保存
				FileUtil.writeData2SD(anchors, sdFileName);
		}
		if (mTagFrom == 0) {// 非关注成员
			// A call while the previous request is still running is ignored.
			if (mRankAnchorTask == null || mRankAnchorTask.isTaskOver()) {
				mRankAnchorTask = new AsyncGetAnchorT(this);
				mRankAnchorTask.execute(getIntent(), append);
			}
		} else {
			LoginUser loginUser = ((JNTVApplication) (getApplication())).getLoginUser();
			if (mQueryFanAndFocusTask == null || mQueryFanAndFocusTask.isTaskOver()) {
				int startRow = 0;
				int endRow = 20;
				if (append) {
					startRow = mAdapter.getCount();
					endRow = mAdapter.getCount() + 20;
				}
				mQueryFanAndFocusTask = new QueryUserFansModel(mQueryResultCallbackk, mAnchorId, loginUser.getUserId(), mQueryType,
						startRow, endRow);
				mQueryFanAndFocusTask.execute();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position) {
		// position runs one ahead of the adapter index, so position 1 maps to item 0.
		AnchorBean anchor = ((AnchorListAdapter) mAdapter).getItem(position - 1);
		Intent intent = new Intent(this, AnchorActivity.class);
		intent.putExtra("userId", anchor.getId());
		// The item index is passed as request code and read back in onActivityResult.
		startActivityForResult(intent, position - 1);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		List<AnchorBean> anchors = ((AnchorListAdapter) mAdapter).getData();
		// Only 1 to 20 items are cached, so the file never holds more than the first page.
		if (anchors != null && anchors.size() > 0  && anchors.size() <= 20) {
			if (HttpUtil.isNetworkConnected(getApplicationContext()))// 网络正常的情况下才保存
				FileUtil.writeData2SD(anchors, sdFileName);
		}
	}
}
