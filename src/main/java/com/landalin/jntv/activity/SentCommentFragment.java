/*
 * Lists the user's sent comments in a pull-to-refresh list, paged 20 rows per request. Pull-down
 * and the first view creation reload from row 0 and replace the adapter contents. Pull-up advances
 * mStartRow by a page and appends what comes back. The inner task carries the append flag from its
 * parameters to the result handler. After every request it rolls the page back on a failed append,
 * stops the refresh indicator and shows the empty message if no rows remain.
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
import com.landalin.jntv.adapter.SentCommentAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.CommentAndGoodTask;

import droid.juning.li.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SentCommentFragment extends Fragment
		implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final int ITEMS_PER_PAGE = 20;
	private SentCommentAdapter mAdapter;
	private PullToRefreshListView mListView;
	private View mEmptyView;

	/**
	 * Shared between load and the task's afterAll. It always holds the start row of the most
	 * recent page request.
	 */
	private int mStartRow = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_refreshlist_with_empty, null);

		mAdapter = new SentCommentAdapter(getActivity());
		// Sets the adapter's fragment type to "0" once, before any data is loaded.
		mAdapter.setFragmentType("0");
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
		// For example, three pull-ups after a refresh give start rows 20, 40 and 60; any pull-down
		// returns to 0.
		if (!append) mStartRow = 0;
		else mStartRow += ITEMS_PER_PAGE;
		
		LoginUser user = ((JNTVApplication) (getActivity().getApplication())).getLoginUser();
		
		SendCommentTask task = new SendCommentTask(getActivity());
		// The seventh argument is the Boolean append flag. doRequest casts params[6] to Boolean,
		// so its position and type must not change.
		task.execute(user.getUserId(), "0", "0", "2", mStartRow, mStartRow + ITEMS_PER_PAGE, append);
	}
	
	private class SendCommentTask extends CommentAndGoodTask {
		private boolean _append = false;
		
		public SendCommentTask(Context c) {
			super(c);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			_append = (Boolean) params[6];  //取出是否append
			return super.doRequest(params);
		}
		
		@Override
		public void handleParsedResult(Object result) {
			// Null or non-array results are ignored, so the list keeps its previous rows.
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
			// Only a failed append moves the start back one page. A failed refresh leaves it at 0.
			if (_append && !isResultOK()) {
				mStartRow -= ITEMS_PER_PAGE;
			}
			
			mListView.onRefreshComplete();
			// The empty view is shown only when the adapter has no rows after the request, whether
			// that request succeeded or not.
			AppUtils.setViewVisibility(mEmptyView, mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		}
	}
	
}
