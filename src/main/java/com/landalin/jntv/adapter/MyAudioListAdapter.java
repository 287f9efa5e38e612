/*
 * Lists the user's own uploaded audio items, each with an icon, name, uploader, counts, duration,
 * a play/pause button and an approval-status badge. Rows use a holder stored in the view's tag.
 * The play/pause icon follows the shared AudioServiceController: a row shows the pause image only
 * when the controller's current media location equals the row's location and playback is running.
 * Tapping the button rebuilds a Media playlist from the whole backing list and hands it to VLCTool
 * together with the row's position.
 */
package com.landalin.jntv.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.VLCTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import libcore.io.VolleySingleton;

import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.Util;

public class MyAudioListAdapter extends BaseAdapter {
	
	private List<AudioBean> mArray;
	
	private Context mContext;
	private AudioServiceController mController;
	private LayoutInflater mLayoutInflater;
	
	public MyAudioListAdapter(Context context) {
		mContext = context;
		// Shared controller instance; the same one is queried for row state and passed to VLCTool
		// on clicks.
		mController = AudioServiceController.getInstance();
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	public void setData(List<AudioBean> arr) {
		mArray = arr;
		notifyDataSetChanged();
	}
	
	public List<AudioBean> getData() {
		return mArray;
	}
	
	/**
	 * Creates an empty list on first use so that later appends add to it, whereas setData keeps
	 * the given list by reference.
	 */
	public void appendData(List<AudioBean> arr) {
		if (mArray == null) {
			mArray = new ArrayList<>();
		}
		mArray.addAll(arr);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.size();
	}

	@Override
	public AudioBean getItem(int position) {
		// Returns null when no data is set, and getView then leaves the row unchanged.
		return mArray == null ? null : mArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.listitem_audio_my, parent, false);
			holder.audioIcon = (NetworkImageView) convertView.findViewById(R.id.iv_audio_icon);
			holder.playPauseBtn = (ImageButton) convertView.findViewById(R.id.btn_play_pause);
			holder.audioName = (TextView) convertView.findViewById(R.id.tv_audio_name);
			holder.audioReleaseTime = (TextView) convertView.findViewById(R.id.tv_audio_release_time);
			holder.audioArtist = (TextView) convertView.findViewById(R.id.tv_audio_artist);
			holder.audioExtras = (TextView) convertView.findViewById(R.id.tv_audio_extras);
			holder.approveStatus = (ImageView) convertView.findViewById(R.id.iv_not_approved);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final AudioBean item = getItem(position);
		if (item != null) {
			final String audioName = item.getName();
			String iconUrl = Dynamic.getPhotoUrl(item.getIcon(), "0.15");
			final String location = Dynamic.formURL(item.getGuid());
			
			holder.audioName.setText(audioName);
			holder.audioIcon.setDefaultImageResId(R.drawable.default_icon);
			holder.audioIcon.setImageUrl(iconUrl, VolleySingleton.getInstance(JNTVApplication.getAppContext()).getImageLoader());
			
			// Computed on each bind, so the icon is only as current as the last time the list
			// redrew.
			boolean flag = isMediaPlaying(location);
			if (flag) {
				holder.playPauseBtn.setImageResource(R.drawable.ic_suspend);
			} else {
				holder.playPauseBtn.setImageResource(R.drawable.ic_play);
			}
			
			holder.playPauseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ArrayList<Media> list = new ArrayList<Media>();
						// The whole list is converted, not just this item, and position picks
						// which Media in it is targeted. Any exception from the conversion or from
						// playback is printed, and the click does nothing more.
						for (int i = 0 ; i < mArray.size() ; i++) {
							AudioBean item = mArray.get(i);
							Media media = Media.fromAudioBean(item);
							list.add(media);
						}
						VLCTool.playPauseLiveMedia(mController, list, position);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			holder.audioReleaseTime.setText(Dynamic.formatReleaseTime(new Date(), item.getChangeDate()));
			holder.audioArtist.setText("by " + item.getUserName());
			// Length is read as whole seconds and turned into milliseconds; for example, "95"
			// gives 95000. A null or non-numeric value leaves 0.
			long duration = 0;
			try {
				duration = Long.parseLong(item.getLength()) * 1000;
			} catch (Exception e) {
			}
			holder.audioExtras.setText(
					"播放:"+ FileUtil.clearNull2Zero(item.getPlayNum()) +
					"　赞:"+ FileUtil.clearNull2Zero(item.getGoodTime()) +
					"　评论:"+ FileUtil.clearNull2Zero(item.getCommentNum()) +
					"　时间:"+ Util.millisToString(duration)
					);
			
			final String audioStaus = item.getApproveStatus();
			// Status strings "0", "1" and "2" pick the not-approved, waiting and approved badges.
			// The click listener below uses the same codes to pick the dialog text.
			switch (audioStaus) {
			case "0": 
				holder.approveStatus.setImageResource(R.drawable.me_app_not);
				break;
			case "1":
				holder.approveStatus.setImageResource(R.drawable.me_app_wait);
				break;
			case "2":
				holder.approveStatus.setImageResource(R.drawable.me_app_already);
				break;
			}
			
			holder.approveStatus.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Titles and messages are fixed strings, except for status "0", whose message
					// is the item's fail reason.
					String title = "";
					String msg = "";
					switch (audioStaus) {
					case "0": 
						title = "声音未通过审核!";
						msg = item.getFailReason();
						break;
					case "1":
						title = "声音审核中!";
						msg = "声音正在审核，请稍后...";
						break;
					case "2":
						title = "声音发布成功!";
						msg = "恭喜您，声音已通过审核，快分享给小伙伴们来听吧.";
						break;
					}
					Dialog dialog = DialogUtil.infoAudioStatusDialog(mContext, title, msg);
					dialog.show();
				}
			});
		}
		return convertView;
	}
	
	/**
	 * True only if something is loaded, its location string equals mediaUrl exactly, and the
	 * controller reports playing. A paused current item counts as not playing.
	 */
	private boolean isMediaPlaying(String mediaUrl) {
		String currentMedia = mController.getCurrentMediaLocation();
		return (currentMedia != null && currentMedia.equals(mediaUrl) && mController.isPlaying());
	}
	
	private class ViewHolder {
		
		private NetworkImageView audioIcon;
		private ImageButton playPauseBtn;
		private TextView audioName;
		private TextView audioReleaseTime;
		private TextView audioArtist;
		private TextView audioExtras;
		private ImageView approveStatus;
		
	}

}
