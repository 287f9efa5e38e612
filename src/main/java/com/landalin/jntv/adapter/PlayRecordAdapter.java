/*
 * Shows recently played audio records in a list, one row per PlayRecord, with icon, name, artist,
 * last-played day, play position and a play/pause button. getView binds each row through a cached
 * holder. It shows the pause icon when the shared AudioServiceController reports that record's URL
 * as playing. Tapping the button starts a QueryAudioT, which fetches the full D_Audio record by id
 * in the background, turns it into a one-item Media list and hands it to VLCTool to toggle
 * playback, with a progress dialog shown until afterAll runs.
 */
package com.landalin.jntv.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.bean.PlayRecord;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.ImageLoadingListener;
import com.landalin.jntv.tool.VLCTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.Util;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 
 * 最近播放的记录适配器。<br>
 * 
 */
public class PlayRecordAdapter extends BaseAdapter {

	/**
	 * Backing rows; null counts as no rows, since getCount returns 0 for it.
	 */
	private List<PlayRecord> listMusic;
	/** 图片加载器 */
	private ImageLoader mImageLoader;

	private AudioServiceController mController;
	private Context mContext;
	
	/**
	 * Turns the last-played millisecond timestamp into a day string for each row in getView.
	 */
	SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public PlayRecordAdapter(Context context, List<PlayRecord> listMusic) {
		mContext = context;
		this.listMusic = listMusic;
		mController = AudioServiceController.getInstance();
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller has to notify before
	 * the view redraws.
	 */
	public void setListItem(List<PlayRecord> listMusic) {
		this.listMusic = listMusic;
	}
	/**
	 * Drops the list and redraws; getCount then returns 0, so no rows are requested and getItem is
	 * never reached with a null list.
	 */
	public void clearRecord(){
		listMusic=null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listMusic == null ? 0 : listMusic.size();
	}

	@Override
	public PlayRecord getItem(int position) {
		return listMusic.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PlayRecord item;
		PlayRecorderHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.music_item, parent, false);
			holder = new PlayRecorderHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_audio_icon);
			holder.play = (ImageView) convertView
					.findViewById(R.id.btn_play_pause);
			holder.name = (TextView) convertView.findViewById(R.id.tv_audio_name);
			holder.artist = (TextView) convertView
					.findViewById(R.id.tv_audio_artist);
			holder.time = (TextView) convertView.findViewById(R.id.music_item_time);
			convertView.setTag(holder);
		} else {
			holder = (PlayRecorderHolder) convertView.getTag();
		}

		item = getItem(position);
		// The icon reflects playback state only at bind time and is recomputed only when the row
		// is bound again.
		holder.play
				.setImageResource(VLCTool.isMediaPlaying(mController, item.getUrl()) ? R.drawable.ic_suspend
						: R.drawable.ic_play);

		holder.play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// item is final, so each listener queries the record bound when it was set; a
				// recycled view gets a new listener on its next bind.
				new QueryAudioT(mContext).execute(item);
			}

		});
		// The scale parameter is appended to whatever getPhotoUrl returns, and the tag records
		// which URL this recycled ImageView was last bound to.
		String iconUrl = Dynamic.getPhotoUrl(item.getIcon())+"&Scale=0.15";
		holder.icon.setTag(iconUrl);
		mImageLoader.loadImage(iconUrl,
				DisplayOptions.imageOpts(),
				new ImageLoadingListener(mContext, holder.icon,
						R.drawable.default_icon));

		holder.name.setText(item.getName());
		holder.artist.setText("by " + item.getArtist());
		String lastPlayDate = item.getLastPlayed();
		// lastPlayed must hold epoch milliseconds as digits; Long.parseLong throws on anything
		// else, unlike the played value below.
		String playDay = mDateFormat.format(new Date(Long.parseLong(lastPlayDate)));
		int played = 0;
		// A missing or non-numeric play position falls back to 0, which millisToString then shows
		// as a zero duration.
		try {
			played = Integer.parseInt(item.getPlayed());
		}catch (Exception e){
		}
		holder.time.setText(playDay + '\n' + Util.millisToString(played));

		return convertView;
	}

	public class PlayRecorderHolder {
		/** 图标 */
		private ImageView icon;
		/** 音频播放停止图片 */
		private ImageView play;
		/** 歌名 */
		private TextView name;
		/** 歌手 */
		private TextView artist;
		private TextView time;
	}

	/**
	 * Background query for one record; execute must receive the PlayRecord as its first argument,
	 * because doRequest casts params[0].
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
			_progress = new ProgressDialog(mContext);
			_progress.setMessage("请稍候...");
			_progress.show();
		}

		@Override
		public JSONObject doRequest(Object... params) {
			_record = (PlayRecord) params[0];
			return JNTV.queryByPrimarykey("D_Audio", _record.getId());
		}

		@Override
		public void handleParsedResult(Object result) {
			// parseResultJSON returns null when ResponseObject or its D_Audio object is absent, so
			// nothing is played in that case.
			if (result != null && result instanceof JSONObject) {
				ArrayList<Media> list = new ArrayList<Media>();
				org.videolan.libvlc.Media media = org.videolan.libvlc.Media
						.fromJSON((JSONObject) result);
				list.add(media);
				// Index 0 selects the only entry in the one-item list.
				VLCTool.playPauseLiveMedia(mController, list, 0);
			}
		}

		@Override
		public Object parseResultJSON(JSONObject result) {
			JSONObject resObj = result
					.optJSONObject("ResponseObject");
			return resObj != null ? resObj.optJSONObject("D_Audio") : null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			// Closes the dialog opened in onPreExecute.
			_progress.dismiss();
		}
	}
}
