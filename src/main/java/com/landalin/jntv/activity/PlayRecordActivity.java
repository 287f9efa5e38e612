/*
 * Lists the user's stored play records, dropping any whose URL ends in m3u8 or .mp3. Tapping a
 * record fetches its audio by id from the server and opens the player with the saved position. A
 * long press deletes one record, and the header button deletes all of them. onCreate builds the
 * adapter once; update() later refills it from the database. update() runs on each resume and,
 * while the activity is resumed, whenever the audio controller calls it.
 */
package com.landalin.jntv.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.PlayRecordAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.bean.PlayRecord;
import com.landalin.jntv.db.DBPlayRecord;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

public class PlayRecordActivity extends NoTitleActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, IAudioPlayer {

	private ListView mListView;
	private PlayRecordAdapter mAdapter;

	private AudioServiceController mAudioController;
	/**
	 * Scoped to the logged-in user's id, or to null when nobody is logged in.
	 */
	private DBPlayRecord mPlayRecordMgr;

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and removed in onPause, so later update() calls from the
		// controller re-query the database; the list is re-read here for changes made meanwhile.
		mAudioController.addAudioPlayer(this);
		update();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAudioController.removeAudioPlayer(this);
	}

	@Override
	public void update() {
		List<PlayRecord> listMusic = mPlayRecordMgr.query();
		// 去除m3u8和mp3格式的
		if (listMusic != null && listMusic.size() > 0) {
			// Iterating from the end lets remove(i) happen without shifting entries not yet
			// checked. For size 3, index 2 is removed before index 1 is read.
			for (int i = listMusic.size() - 1; i >= 0; i--) {
				PlayRecord record = listMusic.get(i);
				String url = record.getUrl();
				// The m3u8 check has no dot, so any URL ending in those letters matches; mp3 must
				// be preceded by a dot.
				if (url.endsWith("m3u8") || url.endsWith(".mp3")) {
					listMusic.remove(i);
				}
			}
		}
		mAdapter.setListItem(listMusic);
		refresh();
	}

	/**
	 * Hides the list when the adapter is empty, so the empty message layout shows instead.
	 */
	private void refresh() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			if (mAdapter.getCount() > 0) {
				AppUtils.setViewVisibility(mListView, View.VISIBLE);
			} else {// 没有数据
				AppUtils.setViewVisibility(mListView, View.GONE);
			}
		}
	}

	@Override
	public void updateProgress() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAudioController = AudioServiceController.getInstance();

		LoginUser user = ((JNTVApplication) this.getApplication())
				.getLoginUser();
		mPlayRecordMgr = new DBPlayRecord(this, user == null ? null : user
				.getUserId());
		setContentView(R.layout.activity_play_record);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.play_record);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// tv_broadcast
		ImageView deleteView = (ImageView) findViewById(R.id.tv_broadcast);
		deleteView.setImageResource(R.drawable.delete_icon);
		deleteView.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listAllMusic);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		((TextView) findViewById(R.id.empty_message)).setText("快去寻找喜欢的声音吧~");
		
		// 查询列表
		List<PlayRecord> listMusic = mPlayRecordMgr.query();
		// 去除m3u8和mp3格式的
		if (listMusic != null && listMusic.size() > 0) {
			for (int i = listMusic.size() - 1; i >= 0; i--) {
				PlayRecord record = listMusic.get(i);
				String url = record.getUrl();
				if (url.endsWith("m3u8") || url.endsWith(".mp3")) {
					listMusic.remove(i);
				}
			}
		}
		System.out.println("play record size: " + listMusic.size());
		// Created once here; update() replaces its contents through setListItem instead of making
		// a new adapter.
		mAdapter = new PlayRecordAdapter(this, listMusic);
		mListView.setAdapter(mAdapter);
		if (mAdapter.getCount() > 0) {
			AppUtils.setViewVisibility(mListView, View.VISIBLE);
		} else {// 没有数据
			AppUtils.setViewVisibility(mListView, View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the adapter's filtered list, not the raw query result.
		PlayRecord record = (PlayRecord) mListView.getAdapter().getItem(
				position);
		new QueryAudioT(this).execute(record);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		DialogUtil.oneOperationDialog(this, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The position captured at long press is read only when the user confirms.
				PlayRecord item = (PlayRecord) mListView.getAdapter().getItem(
						position);
				// Deletes by record id, then re-queries so the view matches the database.
				mPlayRecordMgr.delete(item.getId());
				update();
			}
		}, "您确定要删除该条播放记录吗？", "确定");
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_broadcast:
			// The confirm dialog appears only when at least one record is shown.
			if (mAdapter.getCount() > 0) {
				DialogUtil.oneOperationDialog(this, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPlayRecordMgr.deleteAll();
						// Clears the adapter directly instead of re-querying, then sets the list's
						// visibility from the emptied count.
						mAdapter.clearRecord();

						if (mAdapter.getCount() > 0) {
							AppUtils.setViewVisibility(mListView, View.VISIBLE);
						} else {// 没有数据
							AppUtils.setViewVisibility(mListView, View.GONE);
						}
					}
				}, "确定要删除所有的播放记录吗？", "确定");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a progress dialog in onPreExecute and dismisses it in afterAll. doRequest fetches the
	 * audio row, parseResultJSON extracts it, and handleParsedResult opens the player with that
	 * single item.
	 */
	private class QueryAudioT extends AsyncT {

		private ProgressDialog _progress;
		private PlayRecord _record;

		public QueryAudioT(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_progress = new ProgressDialog(PlayRecordActivity.this);
			_progress.setMessage("请稍候...");
			_progress.show();
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// Kept in a field so handleParsedResult can read the record's played position later.
			_record = (PlayRecord) params[0];
			// The play record's id doubles as the primary key of the D_Audio row.
			return JNTV.queryByPrimarykey("D_Audio", _record.getId());
		}

		@Override
		public void handleParsedResult(Object r) {
			// A null result, from a missing ResponseObject or D_Audio, ends the tap without
			// navigation.
			if (r != null && r instanceof JSONObject) {
				ArrayList<Media> list = new ArrayList<Media>();
				Media m = Media.fromJSON((JSONObject) r);
				list.add(m);
				Intent intent = new Intent(PlayRecordActivity.this,
						PlayingNoLiveActivity.class);
				intent.putExtra("media", list);
				intent.putExtra("index", 0);
				// A played value of "12345" resumes at 12345. A null or non-numeric value throws
				// inside the try and leaves 0, so playback starts from the beginning.
				int lastPlayed = 0;
				try {
					lastPlayed = Integer.parseInt(_record.getPlayed());
				} catch (Exception e) {
					//ignore
				}
				intent.putExtra("lastPlayed", lastPlayed);
				startActivity(intent);
			}
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			// For {"ResponseObject":{"D_Audio":{...}}} this returns the inner D_Audio object; if
			// either level is missing it returns null.
			JSONObject resObj = r.optJSONObject("ResponseObject");
			return resObj == null ? null : resObj.optJSONObject("D_Audio");
		}

		@Override
		public void afterAll() {
			_progress.dismiss();
		}
	}
}
