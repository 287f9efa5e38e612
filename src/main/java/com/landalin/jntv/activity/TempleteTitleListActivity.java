/*
 * Provides an abstract list screen with a title bar, back button, play-status icon and a
 * pull-to-refresh list that can pull in both directions. A subclass supplies the adapter, the
 * title text, item clicks and loadMore. Pulling down calls loadMore(false) and pulling up calls
 * loadMore(true). After each load the subclass reports back through onRefreshOnComplete, loadFail
 * or loadEmpty. The play-status icon is bound to the audio service only while the activity is
 * resumed.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.view.AudioServiceViewAgency;
import com.landalin.jntv.view.LoadStateView;

/**
 * </li>Description:<li>带Title的列表界面模板</li>
 */
public abstract class TempleteTitleListActivity extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	/**每页显示的最大条目**/
	protected static final int MAX_ITEM = 20;
	BaseAdapter mAdapter; // 列表适配器，必须在初始化后给值；
	PullToRefreshListView mListView; // 下拉刷新列表控件id
	LoadStateView mLoadStateView;

	/**
	 * Play-status icon that mAgency updates while the activity is resumed.
	 */
	ImageView mPlayStatus;
	/**
	 * Created in onCreate, bound in onResume and unbound in onPause, so the binding never outlives
	 * the foreground state.
	 */
	private AudioServiceViewAgency mAgency;

	/**
	 * 页面初始化方法,<b> 注意,布局文件中必须留有iv_back 和 tv_num1_title 作为返回按钮和标题的id</b>
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; requesting it afterwards
		// makes the platform throw.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.template_title_list);

		TextView title = (TextView) findViewById(R.id.tv_num1_title);
		// This calls the abstract no-argument setTitle that returns a String, not
		// Activity.setTitle(CharSequence); the two differ by parameters.
		title.setText(setTitle());
		// 设置监听
		findViewById(R.id.iv_back).setOnClickListener(this);

		mPlayStatus = (ImageView) findViewById(R.id.tv_broadcast);

		mAgency = new AudioServiceViewAgency();

		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mLoadStateView = (LoadStateView) findViewById(R.id.view_init);

		mListView.setOnItemClickListener(this);
		// With BOTH, the header and the footer can each start a refresh, which lets the two
		// listener methods below tell refresh from paging.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		// 加载适配器
		mAdapter = setAdapter();
		mListView.setAdapter(mAdapter);
		// Puts the list into its refreshing state as soon as the screen opens.
		mListView.setRefreshing();
	}

	protected void onResume() {
		super.onResume();
		// 绑定播放服务
		mAgency.bind(mPlayStatus);
	}

	protected void onPause() {
		// 释放掉服务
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
	
	/**
	 * The refreshing check makes repeated calls harmless once the indicator has already stopped.
	 */
	public void onRefreshOnComplete() {
		if (mListView != null && mListView.isRefreshing()) {
			mListView.onRefreshComplete();
		}
	}
	
	/**
	 * Ends the refresh itself. The error view replaces the list only when the adapter holds no
	 * rows; a failed page load on a filled list shows just the toast.
	 */
	protected void loadFail(String failMsg) {
		onRefreshOnComplete();
		if (mAdapter.getCount() == 0) {
			mLoadStateView.setVisibility(View.VISIBLE);
			mLoadStateView.showError(failMsg);
		} 
		Toast.makeText(JNTVApplication.getAppContext(), failMsg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Unlike loadFail, this does not stop the refresh indicator, so the subclass has to call
	 * onRefreshOnComplete as well.
	 */
	protected void loadEmpty(String emptyInfo) {
		if (mAdapter.getCount() == 0) {
			mLoadStateView.setVisibility(View.VISIBLE);
			mLoadStateView.showError(emptyInfo);
		}
		// The toast always shows this fixed text; emptyInfo is used only for the empty-state view.
		Toast.makeText(JNTVApplication.getAppContext(), "没有更多数据了，请稍后再试~", Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * 公开一个加载数据的接口方法，子类在此实现具体的加载操作。（加载完成后注意更新适配器Adapter） 父类中调用此方法的时 机为：
	 * <li>1.页面初始加载</li> <li>2.下拉刷新</li> <li>3.上拉加载更多</li>
	 * 
	 * @param isLoadMore
	 *            是否加载更多 <b>true</b>为加载更多，<b>false</b>为刷新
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
