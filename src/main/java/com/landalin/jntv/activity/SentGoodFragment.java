/*
 * Shows the login user's sent likes in a pull-to-refresh list, 20 rows per page. The view first
 * shows a list cached on the SD card under a key made from TAG and the user id, then starts a
 * fresh load of the first page. Pulling down reloads from row 0 and pulling up advances mStartRow.
 * The inner task parses the JSON array into CommentBean objects, rewrites the cache only for the
 * first page, and undoes a failed page advance when it finishes.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.SentGoodAdapter;
import com.landalin.jntv.bean.CommentBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.CommentAndGoodTask;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SentGoodFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String TAG = "SentGoodFragment";
	/**
	 * Page size: load moves mStartRow by this amount and asks for rows mStartRow to mStartRow plus
	 * this.
	 */
	private static final int ITEMS_PER_PAGE = 20;
	private View mEmptyView;
	private PullToRefreshListView mListView;
	private SentGoodAdapter mAdapter;
	/**
	 * Offset of the last page asked for. load and the task share it: the task reads it to choose
	 * replace or append, and lowers it after a failed append.
	 */
	private int mStartRow = 0;
	private String mLoginUserId;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_refreshlist_with_empty, null);
		mAdapter = new SentGoodAdapter(getActivity());

		mListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_list);
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setCacheColorHint(0);
		mListView.setBackgroundColor(getResources().getColor(R.color.light_grey));
		mListView.getRefreshableView().setDivider(new ColorDrawable(0));
		mListView.getRefreshableView().setDividerHeight((int) (getResources().getDisplayMetrics().density * 8));
		mEmptyView = rootView.findViewById(R.id.empty_view);
		((android.widget.TextView)rootView.findViewById(R.id.empty_message)).setText("快去给别人点赞吧~");
		JNTVApplication app = (JNTVApplication) getActivity().getApplication();
		LoginUser user = app.getLoginUser();
		mLoginUserId = user.getUserId();
		
		// This is the same key handleParsedResult writes, so each user has a separate cache. The
		// cached rows show until the network answer arrives.
		List<CommentBean> cache = (List<CommentBean>) FileUtil.readDataFromSD(TAG+"_"+mLoginUserId);
		mAdapter.setData(cache);
		mListView.setRefreshing();
		load(false);
		return rootView;
	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		load(false);
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		load(true);
	}
	
	/**
	 * For example, a second pull-up moves mStartRow from 20 to 40 and requests rows 40 to 60.
	 * args[6] carries the append flag to the task.
	 */
	private void load(boolean append){
		if(!append)
			mStartRow = 0;
		else
			mStartRow += ITEMS_PER_PAGE;
		new SentGoodTask(getActivity()).execute(mLoginUserId, "0","0","1",mStartRow,mStartRow+ITEMS_PER_PAGE,append);
		
	}
	
	private class SentGoodTask extends CommentAndGoodTask{
		private boolean _append = false;
		public SentGoodTask(Context context) {
			super(context);
		}

		public JSONObject doRequest(Object... args) {
			// Keeps the flag from the execute arguments so afterAll knows whether this run
			// advanced mStartRow.
			_append = (Boolean)args[6];
			return super.doRequest(args);
		}
		
		public void handleParsedResult(Object result) {
			if(result==null||!(result instanceof JSONArray))
				return;
			JSONArray array = (JSONArray)result;
			if(array==null || array.length()<0)
				return;
			JSONObject temp = null;
			Gson gson = new Gson();
			List<CommentBean> list = new ArrayList<CommentBean>();
			for(int i=0;i<array.length();i++){
				temp = array.optJSONObject(i);
				CommentBean bean = gson.fromJson(temp.toString(), CommentBean.class);
				list.add(bean);
			}
			// An empty first page leaves the cached or earlier rows in place. An empty later page
			// only shows a last-page toast.
			if(list.size()>0){
				if(mStartRow==0){
					FileUtil.writeData2SD(list, TAG+"_"+mLoginUserId);
					mAdapter.setData(list);
				}else
					mAdapter.appendData(list);
			}else{
				if(mStartRow>0)
					Toast.makeText(getActivity(), "已是最后一页", Toast.LENGTH_SHORT).show();
			}
		}
		
		public void afterAll() {
			super.afterAll();
			// Steps mStartRow back after a failed page advance, so the next pull-up asks for the
			// same rows. For example, 20 goes back to 0 and the retry asks for row 20 again.
			if(_append && !isResultOK())
				mStartRow -= ITEMS_PER_PAGE;
			mListView.onRefreshComplete();
			// Shows the empty message whenever the adapter holds no rows after any load, whether
			// it succeeded or failed.
			AppUtils.setViewVisibility(mEmptyView, mAdapter.getCount()>0?View.GONE:View.VISIBLE);
		}
		
	}

}
