/*
 * Shows the logged-in user's private messages in a pull-to-refresh list. The list is first filled
 * from a per-user cache on SD, and then a server query starts. Pulling down, or a broadcast with
 * action refresh_private_msg, reloads from row 0. Pulling up asks for the next page of ITEM_NUM
 * rows. The shared callback turns the "D_PrivateMsg" array into PrivateMsgBean objects with Gson
 * and decides from mStartRow whether to replace and re-cache the list or append to it. Tapping a
 * row opens PrivateMsgActivity for the other party of that message.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.MePrivateMsgAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.bean.PrivateMsgBean;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.QueryUserPrivateMsgModel;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.view.AudioServiceViewAgency;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MePrivateMsgActivity extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	public static final String TAG = "MePrivateMsgActivity";
	public static final String TAG_ACTION_REFRESH = "refresh_private_msg";

	private PullToRefreshListView mListView;
	private TextView mEmptyInfo;
	private MePrivateMsgAdapter mAdapter;
	private ImageView mPlayStatus;
	private AudioServiceViewAgency mAgency;
	/**
	 * First row of the page most recently requested; the query callback reads it to choose between
	 * replacing and appending.
	 */
	private int mStartRow = 0;
	private String mUserId;
	/**
	 * Page size, so each request covers rows mStartRow to mStartRow + 20; for example, the second
	 * pull-up after a reload asks for rows 40 to 60.
	 */
	private final int ITEM_NUM = 20;
	private QueryUserPrivateMsgModel mQueryMsgTask;
	/**
	 * Registered in onResume and unregistered in onPause, so refresh broadcasts only reload the
	 * list while this screen is in front.
	 */
	private RefreshBroadCastReciver mReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mReciver = new RefreshBroadCastReciver();
		mUserId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();

		setContentView(R.layout.template_title_list_old);
		TextView title = (TextView) findViewById(R.id.tv_num1_title);
		title.setText(setTitle());

		mEmptyInfo = (TextView) findViewById(R.id.empty_message);
		mEmptyInfo.setText("服务器暂无数据~");

		findViewById(R.id.iv_back).setOnClickListener(this);
		mPlayStatus = (ImageView) findViewById(R.id.tv_broadcast);
		mAgency = new AudioServiceViewAgency();

		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new MePrivateMsgAdapter(this);
		mListView.setAdapter(mAdapter);
		// The cache key joins TAG and the user id, so each user sees only their own cached
		// messages until the reply arrives; the callback writes to the same key.
		List<PrivateMsgBean> localList = (List<PrivateMsgBean>) FileUtil
				.readDataFromSD(TAG + "_" + mUserId);
		mAdapter.setData(localList);
		// Shows the refresh indicator for the first query; the callback clears it through
		// onRefreshComplete on success and on failure.
		mListView.setRefreshing();
		loadMore(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAgency.bind(mPlayStatus);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TAG_ACTION_REFRESH);
		registerReceiver(mReciver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAgency.unbind();
		unregisterReceiver(mReciver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	public String setTitle() {
		return "私信";
	}

	/**
	 * append false restarts at row 0, and true moves on by one page. The row is moved only when a
	 * request is sent, so a call made while a query is still running leaves mStartRow as it is.
	 */
	public void loadMore(boolean append) {
		LoginUser loginUser = ((JNTVApplication) getApplication()).getLoginUser();

		if (mQueryMsgTask == null || mQueryMsgTask.isTaskOver()) {
			if (!append) {
				mStartRow = 0;
			} else
				mStartRow += ITEM_NUM;
			// The end row is mStartRow + ITEM_NUM, so both page bounds come from the value just
			// set above.
			mQueryMsgTask = new QueryUserPrivateMsgModel(mQueryResultCallbackk, loginUser
					.getUserId(), "", "0", loginUser.getPassword(), mStartRow, mStartRow + ITEM_NUM);
			mQueryMsgTask.execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PrivateMsgBean bean = (PrivateMsgBean) ((Adapter) parent.getAdapter()).getItem(position);
		Intent intent = new Intent(this, PrivateMsgActivity.class);
		LoginUser loginUser = ((JNTVApplication) getApplication()).getLoginUser();
		String anchorId;
		String sourceId = bean.getCrUser();
		// If the current user wrote the message, the partner is its recipient, otherwise its
		// sender, so the next screen always receives the other party's id, name and icon.
		if (sourceId.equals(loginUser.getUserId())) {
			anchorId = bean.getToUserID();
			intent.putExtra("id", anchorId);
			intent.putExtra("name", bean.getToUserName());
			intent.putExtra("icon", bean.getToUserIcon());
		} else {
			anchorId = bean.getCrUser();
			intent.putExtra("id", anchorId);
			intent.putExtra("name", bean.getCrUserName());
			intent.putExtra("icon", bean.getCrUserIcon());
		}
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(true);
	}

	ModelCallback mQueryResultCallbackk = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object object) {
			// Closes the pull indicator for both pull directions before parsing, so it stops even
			// when the reply holds no array.
			if (mListView != null && mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}
			JSONObject json = (JSONObject) object;
			JSONArray privateMsgArray = json.optJSONArray("D_PrivateMsg");
			// Without a "D_PrivateMsg" array the adapter keeps its current rows, cached or earlier
			// pages.
			if (privateMsgArray != null && privateMsgArray.length() >= 0) {
				Gson gson = new Gson();
				JSONObject objectTemp;
				List<PrivateMsgBean> list = new ArrayList<PrivateMsgBean>();
				for (int i = 0; i < privateMsgArray.length(); i++) {
					objectTemp = privateMsgArray.optJSONObject(i);
					PrivateMsgBean msgBean = gson.fromJson(objectTemp.toString(), PrivateMsgBean.class);
					list.add(msgBean);
				}

				if (list.size() > 0) {
					// Row 0 means a reload, so the new rows replace the adapter data and become
					// the new cache; later pages are only appended and never cached.
					if (mStartRow == 0) {
						FileUtil.writeData2SD(list, TAG + "_" + mUserId);
						mAdapter.setData(list);
					} else {
						mAdapter.appendData(list);
					}
				} else if (mStartRow > 0) {
					Toast.makeText(MePrivateMsgActivity.this, "已是最后一页", Toast.LENGTH_SHORT).show();
				}

			}

			// The list view is hidden whenever the adapter ends up with no rows.
			AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onFail(String failMsg) {

			if (mListView != null && mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}

			// On failure the adapter keeps what it had, such as the cached list, and the list
			// stays visible only if that is non-empty.
			AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		}

	};

	/**
	 * Any broadcast this receiver gets triggers a reload from row 0, through the same guard as a
	 * pull-down.
	 */
	class RefreshBroadCastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadMore(false);
		}

	}
}
