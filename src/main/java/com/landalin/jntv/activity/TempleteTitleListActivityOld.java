/*
 * Provides an older abstract list screen that shows a title, a back button, a play-status icon and
 * a pull-to-refresh list that can pull in both directions. It differs from the newer template in
 * three ways: it reads the logged-in user's id up front, it attaches a fixed text view as the
 * list's empty view, and it calls loadMore(false) directly for the first page. Subclasses supply
 * the adapter, title, item clicks and loading. They can use the package-private fields here to
 * track paging.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.view.AudioServiceViewAgency;

import org.json.JSONArray;

/**
 * </li><li>Description:<li>带Title的列表界面模板</li>
 */
public abstract class TempleteTitleListActivityOld extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	
	BaseAdapter mAdapter; //列表适配器，必须在初始化后给值；
	PullToRefreshListView mListView; // 下拉刷新列表控件id
	/**
	 * Registered below as the list's empty view, so it replaces the rows whenever the adapter
	 * reports no items.
	 */
	TextView mEmptyInfo;
	/**
	 * Package-private holders that subclasses fill; nothing in this class reads them.
	 */
	JSONArray mData; // 存放Json数据数组
	String mUserId;
	/**
	 * Initial row offset and page size for subclasses that load data page by page.
	 */
	int mStartRow  = 0;
	final int ITEM_NUM = 20;
	
	ImageView mPlayStatus;
	private AudioServiceViewAgency mAgency;
	/**
	 * 页面初始化方法,<b> 注意,布局文件中必须留有iv_back 和 tv_num1_title 作为返回按钮和标题的id</b>
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// Needs a logged-in user when the screen opens, because the result of getLoginUser is
		// dereferenced straight away.
		mUserId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();
		setContentView(R.layout.template_title_list_old);
		/** 初始化Title数据 */
		TextView title = (TextView) findViewById(R.id.tv_num1_title);
		title.setText(setTitle());

		/** 初始化空数据提示 */
		mEmptyInfo =  (TextView) findViewById(R.id.empty_message);
		// Default empty message. It is shown inside the list whenever the adapter is empty.
		mEmptyInfo.setText("服务器暂无数据~");
		findViewById(R.id.iv_back).setOnClickListener(this);

		mPlayStatus = (ImageView)findViewById(R.id.tv_broadcast);

		/** 以下初始化控件 */
		mAgency = new AudioServiceViewAgency();
		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// setEmptyView must come before setAdapter so the empty text shows from the first layout
		// when there are no rows.
		mListView.setEmptyView(mEmptyInfo);
		mAdapter = setAdapter();
		// setAdapter() here is the subclass hook; it is called before loadMore so that loadMore
		// always has an adapter to fill.
		mListView.setAdapter(mAdapter);
		// 加载第一页数据
		loadMore(false);
	}
	
	protected void onResume() {
		super.onResume();
		mAgency.bind(mPlayStatus);
	}

	protected void onPause() {
		mAgency.unbind();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * 
	 * 开放一个单击监听的接口方法，相当于<i>OnItemClickListener.onItemClick(parent, view, position, id);</i>
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 */

	public abstract void onItemClick(AdapterView<?> parent, View view, int position);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Drops the row id and forwards the click to the subclass's three-argument version.
		onItemClick(parent, view, position);
	}

	/**
	 * 下拉刷新
	 */

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(false);
	}

	/**
	 * 上啦加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(true);
	}
	
	public void onRefreshOnComplete() {
		
		// This checks visibility, not isRefreshing, so onRefreshComplete is called whenever the
		// list is on screen, even if no refresh is in progress.
		if (mListView != null && mListView.isShown()) {
			mListView.onRefreshComplete();
		}
		// The list stays visible when the adapter is empty, so the user can still pull to reload.
		mListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 
	 * 公开一个加载数据的接口方法，子类在此实现具体的加载操作。（加载完成后注意更新适配器Adapter）
	 * 父类中调用此方法的时 机为：
	 * <li>1.页面初始加载</li> <li>2.下拉刷新</li> <li>3.上拉加载更多</li>
	 * 
	 * @param isLoadMore 是否加载更多 <b>true</b>为加载更多，<b>false</b>为刷新
	 */
	public abstract void loadMore(boolean isLoadMore);

	/**
	 * 设置列表的Adapter,<b><i>此方法必须覆写</i></b>
	 */
	public abstract BaseAdapter setAdapter();

	/**
	 * 设置页面Title, <b><i>此方法必须覆写</i></b>
	 */
	public abstract String setTitle();
	
}
