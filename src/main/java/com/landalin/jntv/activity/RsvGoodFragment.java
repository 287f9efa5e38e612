/*
 * Shows a paged, pull-to-refresh list of the likes the logged-in user has received. On creation it
 * shows the copy cached on storage under TAG plus the user id, then reloads from row 0. Pulling
 * down reloads page one; pulling up asks for the next 20 rows. load and RsvGoodTask share
 * mStartRow: load moves it before the request, the task uses it to choose between replacing and
 * caching or appending, and afterAll moves it back when an append fails.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.RsvGoodAdapter;
import com.landalin.jntv.bean.CommentBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.CommentAndGoodTask;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收到的赞
 * 
 */
public final class RsvGoodFragment extends ListFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private final static String TAG = "RsvGoodFragment";
	/** 每页条数 */
	private static final int ITEMS_PER_PAGE = 20;
	private RsvGoodAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Row offset of the last page requested; 0 means the first page.
	 */
	private int mStartRow = 0;
	private String mLoginUserId;
	private View mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_refreshlist_with_empty, null);
		mAdapter = new RsvGoodAdapter(getActivity());
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_list);
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setCacheColorHint(0x000000);
		mListView.setBackgroundColor(getResources().getColor(R.color.light_grey));
		mListView.getRefreshableView().setDivider(new ColorDrawable(0x00000000));
		// The cast applies after the multiply. At density 1.5 this gives 1.5 * 8 = 12 px.
		mListView.getRefreshableView().setDividerHeight((int)(getResources().getDisplayMetrics().density * 8));
		
		mEmptyView = view.findViewById(R.id.empty_view);
		TextView emptyMessage = (TextView) view.findViewById(R.id.empty_message);
		emptyMessage.setText("还没有收到别人的赞~");
		
		LoginUser loginUser = ((JNTVApplication)getActivity().getApplication()).getLoginUser();
		mLoginUserId = loginUser.getUserId();
		
		// The cache key holds the user id, e.g. RsvGoodFragment_42 for user 42, so each account
		// has its own cached list.
		List<CommentBean> list = (List<CommentBean>) FileUtil.readDataFromSD(TAG + "_" + mLoginUserId);
		mAdapter.setData(list);
		
		// Shows the refreshing header for the first load, which starts on the next line.
		mListView.setRefreshing();
		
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

	/**
	 * A refresh resets the offset to 0; an append moves it on one page before the request, e.g.
	 * from 20 to 40, asking for rows 40 to 60.
	 */
	private void load(boolean append) {
		if (!append) {
			mStartRow = 0;
		} else {
			mStartRow += ITEMS_PER_PAGE;
		}
		// The last argument is read back as params[6] in RsvGoodTask.doRequest; all the arguments
		// go on to CommentAndGoodTask.doRequest.
		new RsvGoodTask(getActivity()).execute(mLoginUserId, "1", "0", "1", mStartRow, mStartRow + ITEMS_PER_PAGE, append);
	}
	
	private class RsvGoodTask extends CommentAndGoodTask {
		
		private boolean _append = false;

		public RsvGoodTask(Context context) {
			super(context);
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			// Remembers the mode so afterAll can undo the offset if an append fails.
			_append = (Boolean)params[6];
			return super.doRequest(params);
		}

		@Override
		public void handleParsedResult(Object r) {
			JSONArray jsonArray;
			// Any result other than a JSONArray is ignored and the list stays as it was.
			if(r == null || !(r instanceof JSONArray)){
				return;
			}
			jsonArray = (JSONArray)r;
			if(jsonArray == null || jsonArray.length() < 0){
				return;
			}
	        Gson gson = new Gson();
	        JSONObject objectTemp;
	        List<CommentBean> list = new ArrayList<CommentBean>();
	        for (int i = 0; i < jsonArray.length(); i++) {
	            objectTemp = jsonArray.optJSONObject(i);
	        	CommentBean msgBean = gson.fromJson(objectTemp.toString(), CommentBean.class);
	            list.add(msgBean);
	        }
	        
			if (list != null && list.size() > 0) {
				// Page one replaces the list and refreshes the cache; later pages are appended and
				// not cached.
				if (mStartRow == 0) {
					FileUtil.writeData2SD(list, TAG + "_" + mLoginUserId);
					mAdapter.setData(list);
				}else {
					mAdapter.appendData(list);
				}
			}else {
				// An empty later page only shows a last-page toast; an empty first page leaves the
				// shown list in place.
				if (mStartRow > 0) {
					Toast.makeText(getActivity(), "已是最后一页", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		public void afterAll() {
			super.afterAll();
			// Rolls back the advance made in load when an append fails, e.g. 40 back to 20, so the
			// next pull-up asks for the same page again.
			if(_append && !isResultOK()){
				mStartRow = mStartRow - ITEMS_PER_PAGE;
			}
			mListView.onRefreshComplete();
			// The empty view shows only when the adapter has no rows, cached or loaded.
			AppUtils.setViewVisibility(mEmptyView, mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		}
	}
	
}
