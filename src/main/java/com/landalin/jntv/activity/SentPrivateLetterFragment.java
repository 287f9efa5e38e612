/*
 * Lists the private letters the login user has sent in a pull-to-refresh list, 20 rows per page,
 * and opens a conversation with a letter's recipient on tap. Pulling down reloads from row 0 and
 * pulling up advances mStartRow by one page. The inner task reads the append flag from its
 * arguments, then either appends the returned JSON array or passes it to setData. When the task
 * ends it undoes a failed page advance and toggles the empty message. No cached data is shown
 * first; onCreateView requests the first page directly.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.PrivateMsgAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.PrivateLetterAtMeTask;

import droid.juning.li.tools.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SentPrivateLetterFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener {
	/**
	 * Page size used both to step mStartRow and to compute the end row of each request.
	 */
	private static final int ITEMS_PER_PAGE = 20;
	private View mEmptyView;
	private PullToRefreshListView mListView;
	private PrivateMsgAdapter mAdapter;
	/**
	 * Start row of the last page requested. load sets it and afterAll rolls it back after a failed
	 * append.
	 */
	private int mStartRow = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_refreshlist_with_empty, null);
		mAdapter = new PrivateMsgAdapter(getActivity(), 1);

		mListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_list);
		mListView.setOnRefreshListener(this);
		mListView.setId(android.R.id.list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setOnItemClickListener(this);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setCacheColorHint(0);
		mListView.setBackgroundColor(getResources().getColor(R.color.light_grey));
		mListView.getRefreshableView().setDivider(new ColorDrawable(0));
		mListView.getRefreshableView().setDividerHeight((int) (getResources().getDisplayMetrics().density * 8));
		mEmptyView = rootView.findViewById(R.id.empty_view);
		((android.widget.TextView)rootView.findViewById(R.id.empty_message)).setText("信箱里空空如也~");
		load(false);
		return rootView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Shifts position down by one before indexing the adapter, treating the pull-to-refresh
		// list's positions as one ahead of adapter rows. The recipient's ID, name and icon go to
		// PrivateMsgActivity as the id, name and icon extras.
		JSONObject item = mAdapter.getItem(position-1);
		Intent intent = new Intent(getActivity(),PrivateMsgActivity.class);
		intent.putExtra("id", item.optString("ToUserID"));
		intent.putExtra("name", item.optString("ToUserName"));
		intent.putExtra("icon", item.optString("ToUserIcon"));
		startActivity(intent);
	}
	
	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		load(false);
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		load(true);
	}
	
	private void load(boolean append){
		if(!append)
			mStartRow = 0;
		else
			mStartRow += ITEMS_PER_PAGE;
		// The user id is read from the application on every load rather than kept in a field.
		JNTVApplication app = (JNTVApplication) getActivity().getApplication();
		LoginUser user = app.getLoginUser();
		// The arguments end with start row, end row and the append flag, which doRequest reads at
		// index 5. For example, the first pull-up requests rows 20 to 40.
		new SentAtTask(getActivity()).execute(user.getUserId(),"0","1",mStartRow,mStartRow+ITEMS_PER_PAGE,append);
		
	}
	
	private class SentAtTask extends PrivateLetterAtMeTask{
		private boolean _append = false;
		public SentAtTask(Context context) {
			super(context);
		}

		public JSONObject doRequest(Object... args) {
			_append = (Boolean)args[5];
			return super.doRequest(args);
		}
		
		public void handleParsedResult(Object result) {
			if(result==null)
				return;
			if(result instanceof JSONArray){
				JSONArray array = (JSONArray)result;
				// Chooses append or replace by the recorded flag, not by mStartRow. Any result
				// other than a JSONArray is ignored and leaves the list unchanged.
				if(_append)
					mAdapter.appendData(array);
				else
					mAdapter.setData(array);
			}
		}
		
		public void afterAll() {
			super.afterAll();
			// A failed pull-up steps mStartRow back one page, so the next pull-up retries the same
			// rows instead of skipping them.
			if(_append && !isResultOK())
				mStartRow -= ITEMS_PER_PAGE;
			mListView.onRefreshComplete();
			// The empty message is shown only while the adapter has no rows.
			AppUtils.setViewVisibility(mEmptyView, mAdapter.getCount()>0?View.GONE:View.VISIBLE);
		}
		
	}

}
