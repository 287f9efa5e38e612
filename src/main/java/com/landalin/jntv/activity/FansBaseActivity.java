/*
 * Shows a paged, pull-to-refresh list of follow relations for one user: either the people that
 * user follows or that user's fans, as chosen by mMode. onCreate builds the list and the
 * empty-state text, then loads the first page. Pulling down reloads from row 0, and pulling up
 * asks for the next page. QueryFansT sends mStartRow and mStartRow+MAX_ITEM as the row range for
 * the D_UserFans table, then replaces or appends the adapter data and moves mStartRow forward only
 * when a JSONArray comes back. setUserId and setMode write the fields that onCreate and the
 * request read.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.FansAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.LoginUtils;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 粉丝列表和关注列表基类
 */
public class FansBaseActivity  extends NoTitleActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	
	
	/**
	 * 我关注的人
	 */
	public static final int MODE_FOCUSED_BY_ME = 0;
	
	/**
	 * 关注我的人
	 */
	public static final int MODE_MY_FANS = 1;
	
	/**
	 * Page size: each request spans 20 rows, and the next page starts 20 rows after the last
	 * successful one.
	 */
	private static final int MAX_ITEM = 20;

	private PullToRefreshListView mListView;
	
	/**
	 * True when the list belongs to the logged-in user; it only picks the wording of the
	 * empty-list message.
	 */
	private boolean mIsMe = false;
	
	/**
	 * 列表模式
	 * 关注我的人或我关注的人
	 */
	private int mMode = MODE_MY_FANS;
	
	/**
	 * 当前用户ID
	 */
	private String mUserId;
	
	/**
	 * Used by onCreate, the request task and the click handler; its item count also decides
	 * whether the list is shown.
	 */
	private FansAdapter mAdapterTemp;
	
	/**
	 * Start row of the next page. A refresh resets it to 0, and it moves past a page only when
	 * that page's request succeeds.
	 */
	private int mStartRow = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_base);
		findViewById(R.id.iv_back).setOnClickListener(this);
		String title = null;
		// The title and the empty message both follow mMode as it stands at creation, and the
		// adapter gets the same mode.
		if (mMode == MODE_FOCUSED_BY_ME) {
			title = "关注";
		} else {
			title = "粉丝";
		}
		((TextView)findViewById(R.id.tv_num1_title)).setText(title);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mAdapterTemp = new FansAdapter(this);		
		mAdapterTemp.setMode(mMode);
		mListView.setAdapter(mAdapterTemp);
		mListView.setOnItemClickListener(this);
		
		if (LoginUtils.isSomeoneLogin(this)) {
			String loginUserId = ((JNTVApplication) getApplication())
					.getLoginUser().getUserId();
			// If mUserId is still empty here, the request later falls back to the logged-in user.
			mIsMe = TextUtils.isEmpty(mUserId) || loginUserId.equals(mUserId);
		} else {
			mIsMe = false;
		}
		
		// The user's own list invites them to follow others, while someone else's list gets a
		// third-person message.
		if (mIsMe) {
			((TextView)findViewById(R.id.empty_message)).setText("还没有" + title + "哦\n多多关注别的主播吧~");
		} else {
			((TextView)findViewById(R.id.empty_message)).setText("他还没有" + title + "~");
		}
		
		loadMore(false);
	}
	
	/**
	 * When append is false (first load and pull-down), the load restarts from row 0. When append
	 * is true, it reuses mStartRow: after one good page that is 20, so the request asks for rows
	 * 20 to 40.
	 */
	private void loadMore(boolean append) {
		if (!append) {
			mStartRow = 0;
		}
		new QueryFansT(this).execute(mStartRow,mStartRow+MAX_ITEM);
	}
	
	private class QueryFansT extends AsyncT {
		
		/**
		 * Start row of this request, kept so handleParsedResult knows whether to replace or
		 * append.
		 */
		int startRow = 0;

		public QueryFansT(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		public JSONObject doRequest(Object... params) {
			startRow = (Integer)params[0];
			int endRow = (Integer)params[1];
			// Falls back to the logged-in user and stores that id in mUserId, so later pages query
			// the same user.
			if (TextUtils.isEmpty(mUserId)) {
                mUserId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();
            }
        // In fans mode (1) the filter column is UserID, which matches rows where this user is
        // followed; otherwise it is FanID, which matches rows where this user is the follower.
        // Results are sorted on F_CRDATE.
        return JNTV.queryCommon("D_UserFans", mMode == 1 ? "UserID" : "FanID", mUserId, "F_CRDATE", "1", startRow, endRow);
		}

		@Override
		public void handleParsedResult(Object result) {
			if(result!=null&&result instanceof JSONArray){
				// A first page replaces the old rows so a pull-down does not duplicate them, and
				// later pages are appended. mStartRow moves only here: a page at 20 sets it to 40,
				// so a page that fails is asked for again on the next pull-up.
				if (startRow <= 0) {
					mAdapterTemp.setData((JSONArray)result);
				} else {
					mAdapterTemp.appendData((JSONArray)result);
				}
				mStartRow = startRow + MAX_ITEM;
			}
		}

		@Override
		public Object parseResultJSON(JSONObject jo) {
			JSONObject jo_res = jo.optJSONObject("ResponseObject");
			if (jo_res != null) {
				return jo_res.optJSONArray("D_UserFans");
			}
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "";
		}
		
		@Override
		public void afterAll() {
			// Stops the refresh spinner and hides the list whenever the adapter holds no rows.
			mListView.onRefreshComplete();
			AppUtils.setViewVisibility(mListView, mAdapterTemp.getCount() > 0 ? View.VISIBLE : View.GONE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one before indexing the adapter, so position 1 reads
		// item 0.
		JSONObject jo = mAdapterTemp.getItem(position - 1);
		// Opens the other side of the relation, from the column not used as the query filter: the
		// followed user's UserID in mode 0, or the fan's FanID in mode 1.
		String userId = jo.optString(mMode == 0 ? "UserID" : "FanID");
		Intent intent = new Intent(this, AnchorActivity.class);
		intent.putExtra("userId", userId);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}
	
	public void setMode(int mode) {
		// Any value other than the two known modes falls back to MODE_MY_FANS.
		if (mode == MODE_FOCUSED_BY_ME || mode == MODE_MY_FANS) {
			mMode = mode;
		} else {
			mMode = MODE_MY_FANS;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(true);
	}
	
}
