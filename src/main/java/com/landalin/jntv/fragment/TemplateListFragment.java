/*
 * Base for pull-to-refresh lists: it inflates the shared layout, takes the adapter from the
 * subclass, and maps pull-down to loadMore(false) and pull-up to loadMore(true). Subclasses share
 * the mStartRow and MAX_ITEM paging state and call stopRefrsh when a load ends.
 */
package com.landalin.jntv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.view.LoadStateView;

public abstract class TemplateListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	PullToRefreshListView mListView;
	protected BaseAdapter mAdapter;

	LoadStateView mLoadStateView;

	/**
	 * Offset of the first row of the latest requested page; subclasses move it in steps of
	 * MAX_ITEM.
	 */
	protected int mStartRow = 0;
	static protected final int MAX_ITEM = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_template_list, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		mLoadStateView = (LoadStateView) view.findViewById(R.id.view_init);
		
		// BOTH turns on pull-down refresh and pull-up paging.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		
		// getAdapter is called once per view creation, so mAdapter is null until onCreateView
		// runs.
		mAdapter =getAdapter();
		mListView.setAdapter(mAdapter);
		
		// Shows the refreshing state as soon as the view is built.
		mListView.setRefreshing();

		return view;
	}

	public abstract BaseAdapter getAdapter();

	public abstract void loadMore(boolean isAppend);

	public abstract void onItemClick(AdapterView<?> parent, View view, int position);

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(false);	
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // Drops the row id and forwards to the three-argument variant that subclasses implement.
	    onItemClick(parent, view, position);  
	}

	protected void stopRefrsh() {
		// Completion is skipped when the list is not on screen.
		if (mListView!=null && mListView.isShown()) {
			mListView.onRefreshComplete();
		}
	}

	protected void loadFail(String failMsg) {
		// The error panel appears only when nothing is listed; the toast below always shows.
		if (mAdapter.getCount() == 0) {
			mLoadStateView.setVisibility(View.VISIBLE);
			mLoadStateView.showError(failMsg);
		}

		Toast.makeText(JNTVApplication.getAppContext(), failMsg, Toast.LENGTH_LONG).show();	
	}
}
