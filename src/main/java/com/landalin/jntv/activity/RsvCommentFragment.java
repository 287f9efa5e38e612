/*
 * Shows the logged-in user's comments in a pull-to-refresh list that is fetched 20 rows at a time.
 * Creating the view and pulling down both call load(false), which resets the start row to 0 and
 * replaces the adapter's data. Pulling up calls load(true), which moves the window one page
 * forward and appends. The inner task reads the append flag back out of its own parameters and
 * fills the adapter. In afterAll it undoes the page step if an append failed, ends the refresh
 * animation and shows the empty message whenever the adapter holds no rows.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.RsvCommentAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.CommentAndGoodTask;

import droid.juning.li.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RsvCommentFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final int ITEMS_PER_PAGE = 20;
	private RsvCommentAdapter mAdapter;
	private PullToRefreshListView mListView;
	private View mEmptyView;

	/**
	 * First row of the page last requested. load advances or resets it and the task's afterAll
	 * rolls it back, so these steps must stay in step.
	 */
	private int mStartRow = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_refreshlist_with_empty, null);

		mAdapter = new RsvCommentAdapter(getActivity());

		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_list);
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setCacheColorHint(0);
		mListView.setBackgroundColor(getResources().getColor(R.color.light_grey));
		mListView.getRefreshableView().setDivider(new ColorDrawable(0));
		// The cast applies to the product, so a density of 1.5 gives 12px.
		mListView.getRefreshableView().setDividerHeight((int) (getResources().getDisplayMetrics().density * 8));
		
		mEmptyView = view.findViewById(R.id.empty_view);
		((TextView) view.findViewById(R.id.empty_message)).setText("暂无评论~");

		load(false);
		return view;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(true);
	}

	private void load(boolean append) {
		if (!append) mStartRow = 0;
		else mStartRow += ITEMS_PER_PAGE;		
		
		LoginUser user = ((JNTVApplication) (getActivity().getApplication())).getLoginUser();
		
		RsvCommentTask task = new RsvCommentTask(getActivity());
		// Arguments are positional: the start and end rows sit at indexes 4 and 5 (20 and 40 on
		// the first pull-up), and the append flag sits at index 6, where doRequest reads it back.
		task.execute(user.getUserId(), "1", "0", "2", mStartRow, mStartRow + ITEMS_PER_PAGE, append);
	}
	
	private class RsvCommentTask extends CommentAndGoodTask {
		private boolean _append = false;
		
		public RsvCommentTask(Context c) {
			super(c);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			_append = (Boolean) params[6];  //取出是否append
			return super.doRequest(params);
		}
		
		@Override
		public void handleParsedResult(Object result) {
			// A result that is null or not a JSONArray leaves the adapter as it was.
			if (result != null && result instanceof JSONArray) {
				JSONArray comments = (JSONArray) result;
				if(_append)
					mAdapter.appendData(comments);
				else
					mAdapter.setData(comments);
			}
		}
		
		@Override
		public void afterAll() {
			super.afterAll();
			// Undoing the step keeps retries aligned. If the pull-up that moved the start from 20
			// to 40 fails, the start goes back to 20, and the next pull-up asks for rows 40 to 60
			// again.
			if (_append && !isResultOK()) {
				mStartRow -= ITEMS_PER_PAGE;
			}
			
			mListView.onRefreshComplete();
			AppUtils.setViewVisibility(mEmptyView, mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		}
	}

}
