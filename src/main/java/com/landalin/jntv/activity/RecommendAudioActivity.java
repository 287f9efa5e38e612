/*
 * Shows a paged list of recommended audio items, caches the first page to storage and hands the
 * whole list to the player screen. onCreate restores the cached list, and loadMore starts an
 * AsyncGetAudioT that fetches rows through JNTV.callMethod. That task then replaces or extends the
 * adapter data, and onPause writes the list back. While resumed, the activity is registered with
 * the shared AudioServiceController, which can then call update() to redraw the rows.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.landalin.jntv.adapter.RankAudioListAdapter;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

public class RecommendAudioActivity extends TempleteTitleListActivity implements
		IAudioPlayer{
	
	private AudioServiceController mController;
	private AsyncGetAudioT mQueryAudioTask;
	/**
	 * Set in onCreate from the class name and the "method" extra, so each list variant gets its
	 * own cache file.
	 */
	private String fileName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController = AudioServiceController.getInstance();
		
		String methodName = getIntent().getStringExtra("method");
		fileName = RecommendAudioActivity.class.getSimpleName() + "_" + methodName; 
		// Cached items are shown at once, before any network load; a missing or empty cache leaves
		// the adapter as created.
		List<AudioBean> albumList = (List<AudioBean>) FileUtil.readDataFromSD(fileName);
		if (albumList != null && albumList.size() > 0) {
			((RankAudioListAdapter) mAdapter).setData(albumList);
		}
	}

	@Override
	public void updateProgress() {
	}

	@Override
	public void update() {
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the removal in onPause, so the controller only calls back while this screen
		// is in the foreground.
		mController.addAudioPlayer(this);
		update();
	}

	@Override
	public void onPause() {
		super.onPause();
		mController.removeAudioPlayer(this);
		
		List<AudioBean> audioList = ((RankAudioListAdapter) mAdapter).getData();
		// The cache is written only for a non-empty list of at most 20 items and only with a
		// network connection, so it holds at most the first page.
		if (audioList != null && audioList.size() >0 && audioList.size() <= 20 && HttpUtil.isNetworkConnected(this.getApplicationContext())) {
			FileUtil.writeData2SD(audioList, fileName);
		}
	}
	
	@Override
	public String setTitle() {
		return getIntent().getStringExtra("title");
	}

	@Override
	public BaseAdapter setAdapter() {
		return new RankAudioListAdapter(this);
	}

	@Override
	public void loadMore(boolean append) {
		List<AudioBean> audioList = ((RankAudioListAdapter) mAdapter).getData();
		// Before an appended load, the current list is saved; once more than 20 items are shown,
		// nothing is written.
		if (append && audioList != null && audioList.size() >0 && audioList.size() <= 20 && HttpUtil.isNetworkConnected(this.getApplicationContext())) {
			FileUtil.writeData2SD(audioList, fileName);
		}
		
		//防止重复点击
		if (mQueryAudioTask == null || mQueryAudioTask.isTaskOver()) {
			mQueryAudioTask = new AsyncGetAudioT(getApplicationContext());
			mQueryAudioTask.execute(getIntent(),append);
		}		
	}
	
	private class AsyncGetAudioT extends AsyncT{
		
		private boolean mAppend = false;
		private boolean taskOver = false;

		public AsyncGetAudioT(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			taskOver = false;
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			
			mAppend = (Boolean)params[1];
			// A fresh load asks for rows 0 to 20; an append starts at the current count, so 20
			// shown items give rows 20 to 40.
			int startRow = 0,endRow=20;
			if(mAppend){
				//防止重复加载
				startRow = mAdapter.getCount();
				endRow = mAdapter.getCount() + 20;
			}
			Intent intent = (Intent)params[0];
			// The extras go on the activity's own intent, so each request overwrites the previous
			// values.
			intent.putExtra("03",startRow);
			intent.putExtra("04",endRow);
			LoginUser loginUser = ((JNTVApplication) getApplication()).getLoginUser();
			String userId = loginUser.getUserId();
			intent.putExtra("05",userId);
			return JNTV.callMethod((Intent)params[0]);
		}
		
		@Override
		public Object parseResultJSON(JSONObject r) {

			// The refresh indicator is ended before the result is read; a missing ResponseObject
			// or D_Audio array yields null, and handleParsedResult then does nothing.
			onRefreshOnComplete();
			JSONObject resObj = r.optJSONObject("ResponseObject");
			return  resObj != null ? resObj.optJSONArray("D_Audio") : null;
		}
		
		@Override
		public void handleParsedResult(Object r) {
			if (r != null && r instanceof JSONArray) {
				JSONArray array = (JSONArray)r;
				//如果是分页加载调用，但是已经加载完数据
				if (array.length() <=0) {
					loadEmpty("暂时没有更多推荐声音，敬请期待!");
				}else{
					Type audioListType = new TypeToken<List<AudioBean>>(){}.getType();
					Gson gson = new GsonBuilder().create();
					// The JSONArray is turned back into text so Gson can map it onto AudioBean
					// objects.
					List<AudioBean> audioList = gson.fromJson(""+array, audioListType);
					if (mAppend) {
						((RankAudioListAdapter)mAdapter).appendData(audioList);
					} else {
						((RankAudioListAdapter)mAdapter).setData(audioList);
					}
				}
			}
		}

		@Override
		public void failed(String errorMsg) {
			loadFail(errorMsg);
		}

		@Override
		public String getErrorMessage() {
			return "获取声音失败";
		}

		@Override
		public void afterAll() {
			taskOver = true;
		}

		public boolean isTaskOver(){
			return taskOver;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent,View view,int position) {
		List<AudioBean> array = ((RankAudioListAdapter) mAdapter).getData();
		ArrayList<Media> list = new ArrayList<Media>();
		for (int i = 0; i < array.size(); i++) {
			AudioBean item = array.get(i);
			Media media = Media.fromAudioBean(item);
			list.add(media);
		}
		
		Intent intent = new Intent();
		intent.putExtra("media", list);
		// Positions 0 and 1 both map to index 0; position 3 gives the player index 2.
		if (position > 0) {
			intent.putExtra("index", position - 1);
		}else {
			intent.putExtra("index", position);
		}
		
		intent.setClass(RecommendAudioActivity.this, PlayingNoLiveActivity.class);
		startActivity(intent);
	}
}
