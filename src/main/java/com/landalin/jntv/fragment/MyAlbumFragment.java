/*
 * Lists the logged-in user's published albums with pull-to-refresh at both ends, and lets the user
 * open, create, edit or delete an album. QueryMyAlbumT fetches pages of MAX_ITEM rows: a pull from
 * the top replaces the adapter data, and a pull from the bottom appends the next page. The first
 * page is cached on SD under a key built from the class name and the user id; it is shown at
 * startup and saved again in onPause and before appending. Edit and create go through
 * startActivityForResult, and onActivityResult merges the result back. Each background task keeps
 * an isTaskOver flag, so at most one query and one delete run at a time.
 */
package com.landalin.jntv.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.activity.CreateAlbumActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.ModifyAlbumActivity;
import com.landalin.jntv.adapter.AlbumListAdapter;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

import droid.juning.li.tools.AppUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAlbumFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{

    /**
     * Request code for the edit screen; its result replaces the matching item in place.
     */
    private final static int REQ_CODE_LABEL = 0;
    /**
     * Request code for the create screen; its result triggers a full reload of the first page.
     */
    private final static int REQ_CODE_CREATE = 1;

    private View mReleaseAlbum;// 发布专辑按钮
    private LinearLayout mEmptyLayout;// 空数据
    private PullToRefreshListView mListView;// 普通列表
    private AlbumListAdapter mAdapter;
    private QueryMyAlbumT mQueryAlbumTask;
    private DeleteMyAlbumT mDeleteAlbumTask;
    /**
     * Id of the album being edited. onActivityResult uses it to find the item to replace.
     */
    private String mModifyId;

    /**
     * Id of the logged-in user. It is the creator filter for queries, the suffix of the cache key
     * and the adapter's anchor id, and it stays null when no user id is available.
     */
    private String mAnchorId;
    /**
     * Page size for each query, and also the largest list size that is written to the cache.
     */
    private final static int MAX_ITEM = 20;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoginUser mLoginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
        // When there is no user or the user id is empty, the activity is told to finish, but the
        // view below is still built.
        if (mLoginUser != null && !TextUtils.isEmpty(mLoginUser.getUserId())) {
            mAnchorId = mLoginUser.getUserId();
        }else {
            Toast.makeText(JNTVApplication.getAppContext(), "数据获取有误，请稍后再试~", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
        View view = inflater.inflate(R.layout.fragment_my_album, container, false);
        mAdapter = new AlbumListAdapter(inflater.getContext());
        mAdapter.setAnchorId(mAnchorId);

        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mReleaseAlbum =  view.findViewById(R.id.btn_release_album); // 发布按钮
        mListView.setOnItemLongClickListener(this);
        AppUtils.setViewVisibility(mReleaseAlbum, View.VISIBLE);
        mReleaseAlbum.setOnClickListener(this);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        ((TextView) view.findViewById(R.id.empty_message)).setText("快去发布属于自己的专辑吧~");
        // Only puts the list into the refreshing state; no query is started here, so the first
        // load depends on the library calling the refresh listener.
        mListView.setRefreshing();
        // Cached albums are shown at once while the network refresh is in progress; a missing or
        // empty cache leaves the adapter unchanged.
        List<AlbumBean> temps = (List<AlbumBean>) FileUtil.readDataFromSD( MyAlbumFragment.class.getSimpleName() + "_" + mAnchorId);
        if (temps != null && temps.size() > 0) {
        	mAdapter.setData(temps);
		}
        return view;
    }
    /**
     * Starts a query: isAppend true fetches the next page, and false reloads from row 0 and
     * replaces the list.
     */
    private void loadMore(boolean isAppend){
    	// The cache is refreshed before appending, and only while the list holds 1 to MAX_ITEM
    	// items: with 20 items it is saved, but once an append brings it to 40 it is not, so the
    	// cache keeps at most the first page.
    	if (isAppend && mAdapter.getCount() > 0 && mAdapter.getCount() <= MAX_ITEM && HttpUtil.isNetworkConnected(JNTVApplication.getAppContext())) {
        	List<AlbumBean> temps = mAdapter.getData();
        	FileUtil.writeData2SD(temps,MyAlbumFragment.class.getSimpleName()+ "_" + mAnchorId);
		}
    	// 执行请求
        if (mQueryAlbumTask == null || mQueryAlbumTask.isTaskOver()) {
        	// A new task is created only when none exists or the previous one has reached
        	// afterAll, so pulls during a running query are ignored.
        	mQueryAlbumTask = new QueryMyAlbumT(getActivity());
        	mQueryAlbumTask.execute(mAnchorId,isAppend);
        }
    }
    /*****************************************************************************************
     * 事件
     ****************************************************************************************/
    @Override
    public void onClick(View v) {
        // The release button is the only view registered with this listener, so any click here
        // opens the create screen.
        Intent intent = new Intent(getActivity(), CreateAlbumActivity.class);
        startActivityForResult(intent, REQ_CODE_CREATE);
    }

    @Override
    public void onPause() {
    	super.onPause();
    	// Uses the same condition as loadMore, so only a single page is saved, and only while the
    	// network is connected.
    	if (mAdapter.getCount() > 0  && mAdapter.getCount() <= MAX_ITEM  && HttpUtil.isNetworkConnected(JNTVApplication.getAppContext())) {
    		List<AlbumBean> temps = mAdapter.getData();
    		FileUtil.writeData2SD(temps,MyAlbumFragment.class.getSimpleName()+ "_" + mAnchorId);
    	}
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (HttpUtil.isNetworkConnected(JNTVApplication.getAppContext())) {
            // Position 0 is the list header, so the adapter index is one less.
            AlbumBean item = mAdapter.getItem(position - 1);
            Intent intent = new Intent(getActivity(), AlbumActivity.class);
            intent.putExtra("rowkey", item.getId());
            intent.putExtra("creator", item.getUserId());
            intent.putExtra("title", item.getName());
            startActivity(intent);
        }else {
            Toast.makeText(JNTVApplication.getAppContext(), "请修改网络，稍后再试~", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        {
            // 列表中的第一行是header，所以位置要减去1
            popContextDialog(position - 1);
        }

        return true;
    }
    private void popContextDialog(final int position) {
        // The index of each choice is the "which" value checked below: 0 edits and 1 deletes.
        final String[] MORE_ITEMS = {"编辑", "删除"};

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setItems(MORE_ITEMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                   modifyAlbum(position);
                } else if (which == 1) {
                   confirmDelete(position);
                }
                dialog.dismiss();
            }

        });
        b.setCancelable(true).show();
    }
    /**
     * 显示空布局
     */
    private void showEmpty() {
        // Toggles between the list and the empty-message layout; it is called after every query
        // and after a row is removed.
        if (mAdapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 专辑修改
     *
     * @param position
     */
    private void modifyAlbum(int position) {
        // Remembered so that the edited album returned later replaces the item with the same id.
        mModifyId = mAdapter.getItem(position).getId();
        Intent intent = new Intent(getActivity(), ModifyAlbumActivity.class);
        // The album's toString() text is passed as "json", and the edit screen is expected to
        // return the updated album as JSON under the same key.
        intent.putExtra("json", mAdapter.getItem(position).toString());
        startActivityForResult(intent, REQ_CODE_LABEL);
    }

    /**
     * 确认删除
     *
     */
    private void confirmDelete(final int position) {
    	// The item is captured now, so the delete uses this album's id even if the list changes
    	// before the user confirms.
    	final AlbumBean item = mAdapter.getItem(position);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage("确实要删除《" + item.getName() + "》以及其下面的所有声音吗？");
        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If a delete is still running, the confirmation is ignored and no new request is
                // sent.
                if (mDeleteAlbumTask == null || mDeleteAlbumTask.isTaskOver()) {
                	mDeleteAlbumTask = new DeleteMyAlbumT(getActivity());
                	mDeleteAlbumTask.execute(item.getId());
                }
            }
        });
        b.setNegativeButton("取消", null);
        b.setCancelable(true);
        b.show();
    }

    /*****************************************************************************************
     * activity 离开再回来的时回调函数
     ****************************************************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for the edit screen that are not RESULT_OK fall through to super.
        if (requestCode == REQ_CODE_LABEL && resultCode == Activity.RESULT_OK) {
            String jsonString = data.getStringExtra("json");
            // Looks the item up by id, since the list may have changed since the edit started.
            List<AlbumBean> list = mAdapter.getData();
            for (int i = 0; list != null && i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).getId(), mModifyId)) {
                    list.set(i, new Gson().fromJson(jsonString, AlbumBean.class));
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }else if (requestCode == REQ_CODE_CREATE && resultCode == Activity.RESULT_OK) {
        	// A new album triggers a reload of the first page rather than an insert, so the list
        	// order comes from the server.
        	loadMore(false);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * 专辑删除
     */
    private class DeleteMyAlbumT extends AsyncT{
    	/**
    	 * Expects the album id as its param.
    	 */
    	private ProgressDialog mProgress;
    	/**
    	 * Set in afterAll; MyAlbumFragment reads it to decide whether another delete may start.
    	 */
    	private boolean isTaskOver = false;
    	/**
    	 * Saved in doRequest so that parseResultJSON can find the row to remove.
    	 */
    	private String deleteId;
    	public DeleteMyAlbumT(Context context) {
    		super(context);
    		isTaskOver = false;
    		mProgress = new ProgressDialog(context);
    		mProgress.setMessage("删除中，请稍候");
    		mProgress.setCancelable(true);
		}
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		mProgress.show();
    	}
		@Override
		public JSONObject doRequest(Object... params) {
			String rowkey = (String) params[0]; 
			deleteId = rowkey;
			//执行网络请求
			return JNTV.delete("D_Album", rowkey, false);
		}

		@Override
		public void handleParsedResult(Object r) {
			
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// Reaching this point counts as success: a toast is shown and the matching row is
			// removed, which flips to the empty layout if no albums remain.
			Toast.makeText(getActivity(), "删除专辑成功", Toast.LENGTH_SHORT).show();
			//移除数据
			// The row is found by its id, since the list may have changed since the delete started.
			List<AlbumBean> data = mAdapter.getData();
			for (int i = 0; data != null && i < data.size(); i++) {
				if (TextUtils.equals(data.get(i).getId(), deleteId)) {
					data.remove(i);
					mAdapter.notifyDataSetChanged();
					showEmpty();
					break;
				}
			}
			// There is nothing to pass to handleParsedResult, which is empty.
			return null;
		}

		public boolean isTaskOver() {
			return isTaskOver;
		}

		@Override
		public String getErrorMessage() {
			return "删除专辑失败";
		}

		@Override
		public void afterAll() {
			// Clears the busy flag and closes the progress dialog, so another delete can start.
			isTaskOver = true;
			mProgress.dismiss();
		}
    	
    }
    /**
     * 查询专辑列表
     * 
     */
    private class QueryMyAlbumT extends AsyncT{
    	/**
    	 * Read by loadMore to avoid starting overlapping queries.
    	 */
    	boolean isTaskOver = false;
    	/**
    	 * Taken from the task parameters in doRequest and read in handleParsedResult to choose
    	 * between replacing and appending.
    	 */
    	boolean isAppend = false;
    	public QueryMyAlbumT(Context context) {
    		super(context);
    		isTaskOver = false;
    		isAppend = false;
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// Expects params[0] to be the creator id and params[1] a Boolean append flag, as
			// passed by loadMore.
			String creator = (String) params[0];
			int startRow = 0;
			int endRow = MAX_ITEM;
			isAppend = (Boolean) params[1];
			// 获取size
            if (isAppend) {
                startRow = mAdapter.getCount();
                endRow = mAdapter.getCount() + MAX_ITEM;
            }

            // 执行网络请求
            return JNTV.getFavorOrPublish("D_Album", creator, "Publish", startRow, endRow);
		}

		@Override
		public void handleParsedResult(Object r) {
			// Only a JSONArray is converted; a null result from parseResultJSON leaves the adapter
			// data as it was.
			if (r != null && r instanceof JSONArray) {
				Type listType = new TypeToken<List<AlbumBean>>() {}.getType();
				// Concatenating with "" turns the JSONArray into its JSON text, which Gson maps to
				// a list of AlbumBean.
				List<AlbumBean> temps = new Gson().fromJson("" + r, listType);
				if (!isAppend) {
					mAdapter.setData(temps);
				} else {
					mAdapter.appendData(temps);
				}
			}
		}

		@Override
		protected void onPostExecute(JSONObject r) {
			// A null response means the request failed, so the user is warned and the empty state
			// is refreshed before the base handling runs.
			if (r == null) {
				Toast.makeText(JNTVApplication.getAppContext(), "网络连接出错，请检查网络设置~", Toast.LENGTH_LONG).show();
				showEmpty();
			}
			super.onPostExecute(r);
		}
		public boolean isTaskOver() {
			return isTaskOver;
		}
		@Override
		public Object parseResultJSON(JSONObject r) {
			// Returns the D_Album array inside ResponseObject, or null when either is missing.
			return r.optJSONObject("ResponseObject") != null ? r.optJSONObject("ResponseObject").optJSONArray("D_Album"): null;// 获取数据
		}

		@Override
		public String getErrorMessage() {
			return "查询专辑列表失败";
		}
		@Override
		public void afterAll() {
			// Clears the busy flag, ends the pull animation and updates the empty view after every
			// query.
			isTaskOver = true;
			//  加载更多数据完成通知
            mListView.onRefreshComplete();
            showEmpty();
		}
    }

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull from the top reloads from the first row.
		loadMore(false);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull from the bottom appends the next page after the current item count.
		loadMore(true);
	}
}
