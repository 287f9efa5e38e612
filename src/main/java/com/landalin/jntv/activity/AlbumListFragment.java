/*
 * Shows the audio tracks of one album and lets the user play them or queue them all for download.
 * onCreateView shows a loading dialog, reads the "albumId" argument, wires the list to an
 * AudioListAdapter, hooks the host activity's download button and starts QueryAlbumAudioT. That
 * task fills both the adapter and mAudioArray from the same rows, so adapter positions match array
 * indices for playback and download. Between onResume and onPause the fragment is registered with
 * the shared AudioServiceController, which calls update() to redraw the list. DownloadService is
 * bound on creation and unbound in onDestroy.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.AudioListAdapter;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;
import com.landalin.jntv.tool.VLCTool;

import droid.juning.li.tools.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

public class AlbumListFragment extends Fragment implements View.OnClickListener, IAudioPlayer,AdapterView.OnItemClickListener {
	private AudioListAdapter mAdapter;
	/** 加载对话框 */
	private Dialog mLoadingDialog;
	/** 专辑Id */
	private String mAlbumId;
	/** 专辑中的音频数组 */
	private JSONArray mAudioArray;
	/** 音频播放控制器 */
	private AudioServiceController mController;
	private ListView mListView;

	/**
	 * Called by the controller only while registered in onResume/onPause; it just redraws the
	 * adapter's rows.
	 */
	@Override
	public void update() {
		refresh();
	}

	@Override
	public void updateProgress() {

	}

	/**
	 * Null-guarded so a callback arriving before onCreateView has built the adapter does nothing.
	 */
	private void refresh() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Checks run in order: no audio rows, then external storage not mounted, then no
			// network; each shows its own toast. Only when all pass is every row's FileGuid handed
			// to Dynamic.getPanURL.
			case R.id.tv_download:
				// 下载专辑中的歌曲
				if (mAudioArray == null || mAudioArray.length() == 0) {
					Toast.makeText(JNTVApplication.getAppContext(), "该主播暂时没有发布过声音！！", Toast.LENGTH_SHORT).show();
				} else {
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Toast.makeText(JNTVApplication.getAppContext(), "请插入sd卡，稍后再试！！", Toast.LENGTH_SHORT).show();
					} else if (!HttpUtil.isNetworkConnected(JNTVApplication.getAppContext())) {
						Toast.makeText(JNTVApplication.getAppContext(), "请检查您的网络设置，稍后再试!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(JNTVApplication.getAppContext(), "已经加入下载列表中!", Toast.LENGTH_SHORT).show();
						for(int i = 0;i < mAudioArray.length();i++){
							JSONObject jsonObject = null;
							try {
								jsonObject = mAudioArray.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String downloadUrl = jsonObject.optString("FileGuid");
							jsonObject.optString("RowKey");
							Dynamic.getPanURL(downloadUrl);
						}	
					}
				}
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mController is set in onCreateView, which runs before onResume; the matching removal in
		// onPause stops update() calls while the fragment is hidden.
		mController.addAudioPlayer(this);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		mController.removeAudioPlayer(this);
	}
	
	/** 下载服务连接 */
	private MyServiceConnection mServiceConnection;
	private DownloadService.DownloadBinder mDownloadBinder;
	
	/**
	 * mDownloadBinder stays null until the service connects.
	 */
	public class MyServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloadBinder = (DownloadService.DownloadBinder) service;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mController = AudioServiceController.getInstance();
		mLoadingDialog = DialogUtil.createLoadingDialog(getActivity());
		// Dismissed in QueryAlbumAudioT.afterAll once the request ends, whether it succeeded or
		// not.
		mLoadingDialog.show();
		View view = inflater.inflate(R.layout.layout_not_paging_list_with_empty, null);
		// The fragment must be created with an arguments Bundle holding "albumId".
		mAlbumId = getArguments().getString("albumId");
		mListView = (ListView) view.findViewById(R.id.lv_list);
		mListView.setOnItemClickListener(this);
		((TextView)view.findViewById(R.id.empty_message)).setText("专辑中尚无声音~");
		mAdapter = new AudioListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		// The download button belongs to the host activity's layout, so that activity must already
		// contain R.id.tv_download.
		getActivity().findViewById(R.id.tv_download).setOnClickListener(this);
		new QueryAlbumAudioT(JNTVApplication.getAppContext()).execute();
		Intent intent = new Intent(getActivity(),DownloadService.class);
		mServiceConnection = new MyServiceConnection();
		// Bound through the application context; onDestroy unbinds with the same context and
		// connection.
		JNTVApplication.getAppContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		return view;
	}

	/**
	 * 查询专辑中的音频
	 * 
	 */
	private class QueryAlbumAudioT extends AsyncT {
		public QueryAlbumAudioT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// Requests rows 0 to Integer.MAX_VALUE of D_Audio whose AlbumID equals mAlbumId, so
			// the whole album arrives in one request with no paging.
			return JNTV.queryCommon("D_Audio", "AlbumID", mAlbumId, "F_CHDATE", "1", 0, Integer.MAX_VALUE);

		}

		@Override
		public void handleParsedResult(Object result) {
			if (result != null && result instanceof JSONArray) {
				// The filtered array is kept in the field because download and playback both read
				// it by index, matching the adapter's order.
				mAudioArray = FileUtil.jsonArrayFilterAny((JSONArray) result, "F_SYZT", "2");
				Gson gson = new GsonBuilder().create();
				// Gson parses the JSONArray's string form into beans.
				List<AudioBean> audioList = gson.fromJson(mAudioArray + "", new TypeToken<List<AudioBean>>() {
				}.getType());
				mAdapter.setData(audioList);
			}
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			// Expects {"ResponseObject":{"D_Audio":[...]}}; a missing object yields null, which
			// handleParsedResult ignores.
			JSONObject object = response.optJSONObject("ResponseObject");
			return object != null ? object.optJSONArray("D_Audio") : null;
		}

		@Override
		public String getErrorMessage() {
			return "获取专辑歌曲列表失败";
		}

		@Override
		public void afterAll() {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.cancel();
			}
			// Hides the list when the adapter is empty, e.g. after a failed request or zero rows.
			AppUtils.setViewVisibility(mListView, mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		JNTVApplication.getAppContext().unbindService(mServiceConnection);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AudioBean item = mAdapter.getItem(position);
		if (null != item) {
			ArrayList<Media> list = new ArrayList<Media>();
			// Every row becomes a Media so the player receives the full album; the clicked
			// position selects the starting track.
			for(int i=0;i<mAudioArray.length();i++){
					  try {
					Media m = Media.fromJSON(mAudioArray.getJSONObject(i));
					list.add(m);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			VLCTool.redirect2PlayingNoLive(getActivity(),list,position);
		}
	}
}
