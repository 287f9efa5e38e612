/*
 * Lists the voices a user has favorited in a pull-to-refresh list, loaded in pages of MAX_ITEM
 * rows, and lets the user delete favorites or start playback. QueryAudioT loads or appends pages
 * into the adapter. QueryFavorT is rerun on every resume to refresh mFavorArray, the subscription
 * records that a delete needs. While resumed, the fragment is registered with
 * AudioServiceController as an IAudioPlayer, and its update callback redraws the list. A tap turns
 * every loaded row into a Media list and opens PlayingNoLiveActivity at the tapped index.
 */
package com.landalin.jntv.fragment;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.adapter.FindVoiceListAdapter;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tablefield.IconCallback;
import com.landalin.jntv.task.AsyncT;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

/**
 * 收藏声音列表
 *
 */
public class MyFavoriteVoiceFragment extends Fragment implements IAudioPlayer,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{

	private FindVoiceListAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * First row of the next page. loadMore advances it by MAX_ITEM right after sending, so a
	 * reload asks for (0,20) and the following pull-up for (20,40).
	 */
	private int mStartRow = 0;
	private static final int MAX_ITEM = 20 ;

	/**
	 * mFavorArray holds this user's D_AudioFavor records. A delete looks up the record whose
	 * AudioID matches the voice's RowKey.
	 */
	private JSONArray mAudioArray ,mFavorArray;

	private String mUserId;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent,
			Bundle savedInstanceState) {
		mUserId = getArguments().getString("userId");
		View root = layoutInflater.inflate(R.layout.activity_ptr_list, null);
		mAdapter = new FindVoiceListAdapter(layoutInflater.getContext());
		// Tapping a row's icon opens the same delete menu as a long press.
		mAdapter.setIconCallback(new SaveIconCallback());
		mListView = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		// Long press is enabled without any owner check.
		mListView.setOnItemLongClickListener(this);
		mListView.setAdapter(mAdapter);

		((TextView)root.findViewById(R.id.empty_message)).setText("还没有收藏声音哦\n快去发现自己喜爱的声音吧~");

		loadMore(false);
		return root;
	}
	
	/**
	 * 加载更多
	 * @param isLoadMore
	 */
	public void loadMore(boolean isLoadMore) {
		// A reset to 0 makes QueryAudioT replace the adapter data instead of appending to it.
		if (!isLoadMore) {
			mStartRow = 0;
		}
		new QueryAudioT(getActivity()).execute(mStartRow, (mStartRow + MAX_ITEM));
		mStartRow += MAX_ITEM;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so player updates reach update() only
		// while the fragment is visible.
		AudioServiceController.getInstance().addAudioPlayer(this);
		//查询已关联的信息
		new QueryFavorT(getActivity()).execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		AudioServiceController.getInstance().removeAudioPlayer(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try{	
			// The whole loaded list becomes the play queue, so the player can move past the tapped
			// voice.
			ArrayList<Media> list = new ArrayList<Media>();
			JSONArray array = mAdapter.getData();
			if(array != null && array.length()>0){
				for(int i = 0; i < array.length(); i ++){
					JSONObject item = array.getJSONObject(i);
					Media media = Media.fromJSON(item);
					list.add(media);
				}
				Intent intent = new Intent();
				intent.putExtra("media", list);
				// The list's header row shifts position by one; the index points into the Media
				// list.
				intent.putExtra("index", position - 1);
				intent.setClass(getActivity(), PlayingNoLiveActivity.class);
				startActivity(intent);
			}	

			 
		}catch(Exception e){
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same header offset as in onItemClick.
		popContextDialog(position-1);
		return true;
	}

	
	private void popContextDialog(final int position){
		
		final String[] MORE_ITEMS = new String[]{"删除"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(MORE_ITEMS, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteFaovrVoice(position);
						dialog.dismiss();
					}
				});
		builder.setCancelable(true).show();
		
	}
	
	/**
	 * 删除收藏的声音
	 * @param position
	 */
	private void deleteFaovrVoice(final int position) {
		final JSONObject item = mAdapter.getItem(position);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage("确实要删除《"+ item.optString("Name") +"》吗？");
		dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The delete is sent only when mFavorArray has loaded and holds a record for this
				// voice; otherwise confirming does nothing.
				for(int i = 0; mFavorArray != null && i < mFavorArray.length() ;i ++){
					JSONObject jsonObject = mFavorArray.optJSONObject(i);
					if(jsonObject.optString("AudioID").equals(item.optString("RowKey"))){
						new DeleteMyFavorT(getActivity())
						.execute(item.optString("RowKey"),jsonObject.optString("RowKey"));
						break ;
					}
				}
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.setCancelable(true);
		dialog.show();
		
	}

	@Override
	public void update() {
		// Player callback: redrawing lets the adapter's rows show the current playback state.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void updateProgress() {
		
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		loadMore(false);
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore(true);
	}
	
	/**
	 * 显示空
	 */
	private void showEmpty() {
		// Hides the list when the adapter has no rows.
		AppUtils.setViewVisibility(mListView,
				mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
	}
	
	
	/** 删除收藏声音
	 *
	 */
	private class DeleteMyFavorT extends AsyncT{
		
		String audioId;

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
			this.audioId = (String) params[0];
			String tableFavor = (String) params[1];
			// Deletes the D_AudioFavor record by its RowKey; the voice itself is not touched.
			return JNTV.delete("D_AudioFavor",tableFavor,false);
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			// The row is found by the voice's RowKey, since the list may have changed meanwhile.
			for(int i = 0; i < mAdapter.getCount(); i++) {
				if(mAdapter.getItem(i).optString("RowKey").equals(audioId)) {
					mAdapter.remove(i);
					break;
				}
			}
			return null;
		}

		@Override
		public void handleParsedResult(Object str) {
			
		}

		@Override
		public String getErrorMessage() {
			return "删除收藏声音失败";
		}

		@Override
		public void afterAll() {
			// Matches showEmpty: the list is hidden once the last favorite is gone.
			mProgress.dismiss();
			AppUtils.setViewVisibility(mListView,
					mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		}
		
	}

	/**
	 * 查询收藏的声音
	 *
	 */
	private class QueryAudioT extends AsyncT {

		int startRow = 0;

		public QueryAudioT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// startRow is kept so handleParsedResult can tell a fresh load (0) from a later page.
			startRow = (Integer) params[0];
			int lastRow = (Integer) params[1];
			// Reads the user id from the fragment field, so only the row bounds are passed in.
			return JNTV.getFavorOrPublish("D_Audio", mUserId, 
									"Favor", startRow, lastRow);
		}

		@Override
		public Object parseResultJSON(JSONObject jobj) {
			JSONObject obj = jobj.optJSONObject("ResponseObject");
			return obj==null?null:obj.optJSONArray("D_Audio");
		}

		@Override
		public void handleParsedResult(Object result) {
			if(result != null && (result instanceof JSONArray)){
				mAudioArray = (JSONArray) result;
				// A page starting past row 0 is appended; a page at 0 replaces the list.
				if(startRow > 0){
					mAdapter.appendData((JSONArray) result);
				}else{
					mAdapter.setData((JSONArray)result);
				}
			}
		}
		
		@Override
		public String getErrorMessage() {
			return null;
		}
		
		@Override
		public void afterAll() {
			// Ends the pull indicator, then updates the list's visibility.
			mListView.onRefreshComplete();
			showEmpty();
		}
	}

	private class QueryFavorT extends AsyncT{

		public QueryFavorT(Context context) {
			super(context);
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			// Loads all of this user's favor records with no page cutoff (bounds 0 to
			// Integer.MAX_VALUE), sorted or filtered by the F_CRDATE argument.
			return JNTV.queryCommon("D_AudioFavor", 
					"F_CRUser", 
					mUserId,
					"F_CRDATE", "1",0,Integer.MAX_VALUE);
		}
		
		@Override
		public void handleParsedResult(Object result) {
			//如果不为空
			if(result!=null && (result instanceof JSONArray)){
				// A failed or empty response keeps the previous cache.
				mFavorArray = ((JSONArray)result);
			}
		}
		
		@Override
		public Object parseResultJSON(JSONObject jobj) {
			JSONObject obj = jobj.optJSONObject("ResponseObject");
			return obj==null?null:obj.optJSONArray("D_AudioFavor");
		}

		@Override
		public String getErrorMessage() {
			return "";
		}
		
		@Override
		public void afterAll() {}
	}
	
	//取消收藏事件
	class SaveIconCallback implements IconCallback{
		@Override
		public void onIconClick(int position) {
			popContextDialog(position);
		}
	}
	
}
