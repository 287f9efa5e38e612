/*
 * Shows the albums a user has favorited in a pull-to-refresh list, loaded in pages of MAX_ITEM
 * rows, and lets the owner remove favorites. On creation it starts two independent background
 * queries. QueryAlbumT fills the adapter with album pages, and QueryFavorT caches the user's
 * subscription records in mFavorArray. Deleting an album, whether through the long-press menu and
 * confirm dialog or after AlbumActivity reports an unfavorite, needs the subscription record that
 * matches the album's id. DeleteMyFavorT deletes that record by its RowKey and then drops the
 * album's row from the adapter.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.adapter.AlbumListAdapter;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tablefield.IconCallback;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏专辑
 *
 */
public class MyFavorAlbumFragment extends Fragment implements AdapterView.OnItemClickListener,
										AdapterView.OnItemLongClickListener,
										PullToRefreshBase.OnRefreshListener2<ListView>{
	
	/**
	 * Holds the AlbumBean rows shown in the list; click handlers, the result handler and the tasks
	 * all read or edit its data list.
	 */
	private AlbumListAdapter mAdapter;
	
	private PullToRefreshListView mListView;
	/**
	 * First row of the next page to request. loadMore advances it by MAX_ITEM after each request,
	 * so the pages run (0,20), (20,40), and so on.
	 */
	private int mStartRow = 0;
	private static final int MAX_ITEM = 20;
	
	//对应的专辑和收藏关系
	private JSONArray mAlbumArray,mFavorArray;
	
	/** 所查看的用户  */
	private String mUserId;
	
	/** 是否是查看本人数据  */
	private boolean mIsMe = false;
		
	/**
	 * Request code for AlbumActivity; onActivityResult acts only on results carrying this code.
	 */
	public static final int TAG_2_AlbumActivity = 0x111;
	/**
	 * Result extra: false means the user removed the album from favorites inside AlbumActivity.
	 */
	public static final String TAG_ALBUM_CHOSE = "album_chose";
	public static final String TAG_ALBUM_NO = "album_no";
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent,
			Bundle savedInstanceState) {
		//获取外部传来的参数
		mUserId = getArguments().getString("userId");
		//获取是否是查看本人
		mIsMe = getArguments().getBoolean("isMe");
		
		View root = layoutInflater.inflate(R.layout.activity_ptr_list, null);
		mAdapter = new AlbumListAdapter(layoutInflater.getContext());
		mAdapter.setAnchorId(mUserId);
		
		mListView = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down, which reloads from row 0, and pull-up, which appends the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		//是否需要响应长按事件
		if(mIsMe){
			// Long press opens the delete menu, so only a user viewing their own list can delete
			// from it.
			mListView.setOnItemLongClickListener(this);
		}
		
		((TextView)root.findViewById(R.id.empty_message)).setText("还没有收藏专辑哦\n快去发现自己喜爱的专辑吧~");
		
		// The album page and the subscription query run independently; deleting does nothing until
		// QueryFavorT has filled mFavorArray.
		loadMore(false);
		
		//查询已关联的信息
		new QueryFavorT(getActivity()).execute(mUserId);

		return root;
	}
	
	/**
	 * 加载更多
	 * @param append
	 */
	public void loadMore(boolean append) {
		// Resetting to 0 also makes QueryAlbumT replace the adapter data instead of appending to
		// it.
		if (!append) {
			mStartRow = 0;
		}
		//查询收藏的专辑
		new QueryAlbumT(getActivity()).execute(mUserId,mStartRow,(mStartRow+MAX_ITEM));
		// The counter advances as soon as the request is sent. After a reload (0,20), the next
		// pull-up asks for (20,40).
		mStartRow += MAX_ITEM;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh list counts its header row in position, so subtracting one gives the
		// adapter index.
		AlbumBean obj = mAdapter.getItem(position-1);
		//进入专辑播放
		Intent intent  = new Intent(getActivity(), AlbumActivity.class);
		intent.putExtra("rowkey",obj.getId());
		intent.putExtra("creator",obj.getUserId());
		intent.putExtra("title",obj.getName());
		// Started for a result so that an album unfavorited inside AlbumActivity can be dropped
		// from this list on return.
		startActivityForResult(intent,TAG_2_AlbumActivity);
	}
	
	/**
	 * 从AlbumActivity 返回(用户可以在AlbumActivity中取消收藏)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK && requestCode==TAG_2_AlbumActivity){
			String albumId = data.getStringExtra(TAG_ALBUM_NO);
			// Defaults to true, so a result without this extra leaves the list untouched.
			boolean chosed = data.getBooleanExtra(TAG_ALBUM_CHOSE, true);
			//代表已取消收藏
			if(!chosed){
				int position = -1;
				// Position stays -1 when no album in the list has the returned row key.
				for(int i =0 ; i < mAdapter.getCount(); i ++){
					AlbumBean tmp = mAdapter.getItem(i);
					if(tmp.getId().equals(albumId)) {
						position = i; break;
					}
				}
				//移除该条目
				if (position >= 0) mAdapter.getData().remove(position);
				// When the last row is removed, the list is hidden rather than refreshed.
				if (mAdapter.getCount() == 0) {
					mListView.setVisibility(View.GONE);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same header offset as in onItemClick.
		popContextDialog(position-1);
		return true;
	}
	
	private void popContextDialog(final int position){
		
		// The menu has a single entry, so any choice leads to the confirm dialog.
		final String[] MORE_ITEMS = new String[]{"删除"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(MORE_ITEMS, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmDelete(position);
						dialog.dismiss();
					}
				});
		builder.setCancelable(true).show();
	}
	
	/**
	 * 删除确认对话框
	 * @param position
	 */
	private void confirmDelete(final int position) {
		// The album is read when the menu choice is made, and its name and id are used by the
		// dialog and the delete.
		final AlbumBean item = mAdapter.getItem(position);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage("确实要删除《"+ item.getName() +"》吗？");
		dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Finds the subscription record whose AlbumID equals this album's id and deletes
				// it by that record's RowKey. With no cache or no match, no request is sent.
				for(int i = 0; mFavorArray != null && i < mFavorArray.length() ;i ++){
					JSONObject jsonObject = mFavorArray.optJSONObject(i);
					if(jsonObject.optString("AlbumID").equals(item.getId())){
						new DeleteMyFavorT(getActivity())
						.execute(item.getId(),jsonObject.optString("RowKey"));
						break ;
					}
				}
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * 显示空
	 */
	private void showEmpty() {
		// Hides the list when the adapter is empty and shows it otherwise; both task kinds call
		// this when they finish.
		AppUtils.setViewVisibility(mListView,
				mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(true);
	}
	
	/**
	 * 删除收藏记录
	 *
	 */
	private class DeleteMyFavorT extends AsyncT{
		
		//专辑ID
		private String albumId;

		/**
		 * Shown in onPreExecute and dismissed in afterAll.
		 */
		private ProgressDialog mProgress;
		
		public DeleteMyFavorT(Context context) {
			super(context);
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
			// Kept so parseResultJSON can remove this album's row once the response arrives.
			this.albumId = (String) params[0];
			String tableFavor = (String) params[1];
			// The delete targets the subscription table row named by its RowKey, not the album
			// itself.
			return JNTV.delete("D_AlbumSubscribe",tableFavor,false);
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			// Only the first row whose id equals the deleted album is removed, and then the list
			// is redrawn.
			List<AlbumBean> data = mAdapter.getData();
			for (int i = 0; data != null && i < data.size(); i++) {
				if (data.get(i).getId().equals(albumId)) {
					data.remove(i);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
			return null;
		}

		@Override
		public void handleParsedResult(Object str) {
			
		}

		@Override
		public String getErrorMessage() {
			return "删除收藏专辑失败";
		}

		@Override
		public void afterAll() {
			// Rechecks emptiness after the removal, then closes the progress dialog.
			showEmpty();
			mProgress.dismiss();
		}
		
	}
	
	/**
	 * 查询专辑
	 *
	 */
	private class QueryAlbumT extends AsyncT {
		//起始行
		int startRow = 0;
		public QueryAlbumT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// startRow is kept so handleParsedResult can tell a first page (0) from an appended
			// one.
			startRow = (Integer) params[1];
			int lastRow = (Integer) params[2];
			return JNTV.getFavorOrPublish("D_Album", 
										(String) params[0], 
										"Favor",
										startRow, 
										lastRow);
		}
		
		@Override
		public void handleParsedResult(Object result) {
			//如果不为空
			if(result!=null && (result instanceof JSONArray)){
				mAlbumArray = ((JSONArray)result);
				// Gson converts the array's JSON text into AlbumBean objects.
				List<AlbumBean> albums = new Gson().fromJson(mAlbumArray + "", new TypeToken<List<AlbumBean>>(){}.getType());
				if (startRow == 0) {
					mAdapter.setData(albums);
				} else {
					mAdapter.appendData(albums);
				}
			}
			
		}
		
		@Override
		public Object parseResultJSON(JSONObject jobj) {
			// Yields null when ResponseObject is missing; handleParsedResult ignores anything that
			// is not a JSONArray.
			return (jobj.optJSONObject("ResponseObject")==null)?
					null:jobj.optJSONObject("ResponseObject").optJSONArray("D_Album");
		}

		@Override
		public String getErrorMessage() {
			return "查询订阅的专辑失败";
		}
		
		@Override
		public void afterAll() {
			// Ends the pull indicator for both directions, then updates the list's visibility.
			mListView.onRefreshComplete();
			showEmpty();
		}
	}
	
	/**
	 * 私有控制类
	 * 查询订阅记录
	 *
	 */
	private class QueryFavorT extends AsyncT{
		
		public QueryFavorT(Context context) {
			super(context);
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			String userId = (String) params[0];
			// Fetches the user's records in the D_AlbumSubscribe table by F_CRUser. The bounds 0
			// and Integer.MAX_VALUE, unlike the MAX_ITEM pages of QueryAlbumT, set no page cutoff.
			return JNTV.queryCommon("D_AlbumSubscribe", 
					"F_CRUser", 
					userId,
					"F_CRDATE", "1", 0, Integer.MAX_VALUE);
		}
		
		@Override
		public void handleParsedResult(Object result) {
			//如果不为空
			if(result!=null && (result instanceof JSONArray)){
				mFavorArray = ((JSONArray)result);
			}
		}
		
		@Override
		public Object parseResultJSON(JSONObject jobj) {
			JSONObject obj = jobj.optJSONObject("ResponseObject");
			return obj==null?null:obj.optJSONArray("D_AlbumSubscribe");
		}

		@Override
		public String getErrorMessage() {
			return "";
		}
		
		@Override
		public void afterAll() {}
		
	}
	
	//取消订阅事件
	class SubscribeIconCallback implements IconCallback{
		/**
		 * Opens the same delete menu for the given position, with no header offset applied.
		 */
		@Override
		public void onIconClick(int position) {
			popContextDialog(position);
		}
	}

}
