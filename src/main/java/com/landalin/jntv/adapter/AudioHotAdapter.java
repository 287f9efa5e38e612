/*
 * Backs a list of audio items, binding each AudioBean to a row with an icon, name, release time,
 * author, play, like and comment counts, duration, a play/pause button and a save toggle. Play
 * state is read from the shared AudioServiceController: a row shows the pause image when the
 * controller's current location equals that item's URL and the controller is playing. Tapping play
 * hands the whole current list, converted to Media, to VLCTool together with the row's position.
 * Tapping save either opens LoginActivity or starts a single AudioCollectAndCancelTask, whose
 * callback flips the row's isOperated flag at the stored index and refreshes the list.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.LoginActivity;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.model.AudioCollectAndCancelTask;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.VLCTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import libcore.io.VolleySingleton;

import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.Util;

public class AudioHotAdapter extends BaseAdapter {
	private List<AudioBean> mArray;

	private LayoutInflater mLayoutInflater;

	/**
	 * Shared controller instance, read here for the current media location and the playing state.
	 */
	private AudioServiceController mController;

	private Context mContext;

	public void setData(List<AudioBean> arr) {
		this.mArray = arr;
		notifyDataSetChanged();
	}

	public List<AudioBean> getData() {
		return mArray;
	}

	public AudioHotAdapter(Context context) {
		mContext = context;
		mController = AudioServiceController.getInstance();
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Null or empty input is ignored and triggers no refresh; a null mArray is first replaced by
	 * an empty list.
	 */
	public void appendData(List<AudioBean> arr) {
		if (arr != null && arr.size() > 0) {
			if (mArray == null)
				mArray = new ArrayList<AudioBean>();
			mArray.addAll(arr);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.size();
	}

	@Override
	public AudioBean getItem(int position) {
		return mArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AudioHolder holder;
		// Views are looked up once per inflated row and cached in the tag; a recycled row reuses
		// its AudioHolder, so every field below is rebound on each call.
		if (convertView == null) {
			holder = new AudioHolder();

			convertView = mLayoutInflater.inflate(R.layout.lv_audio_hot, parent,
					false);
			holder.audioIcon = (NetworkImageView) convertView
					.findViewById(R.id.iv_audio_icon);
			holder.playPauseBtn = (ImageButton) convertView
					.findViewById(R.id.btn_play_pause);
			holder.audioName = (TextView) convertView
					.findViewById(R.id.tv_audio_name);
			holder.audioReleaseTime = (TextView) convertView
					.findViewById(R.id.tv_audio_release_time);
			holder.audioArtist = (TextView) convertView
					.findViewById(R.id.tv_audio_artist);
			holder.audioExtras = (TextView) convertView
					.findViewById(R.id.tv_audio_extras);
			holder.focusAnchorBtn = (RadioButton) convertView
					.findViewById(R.id.btn_download_audio);
			convertView.setTag(holder);
		} else {
			holder = (AudioHolder) convertView.getTag();
		}

		AudioBean item = getItem(position);

		String audioName;
		String iconUrl;
		String location;
		// A null item skips binding, leaving a recycled row's old contents and click listeners in
		// place.
		if (item != null) {
			audioName = item.getName();
			iconUrl = Dynamic.getPhotoUrl(item.getIcon());
			// location is the URL built from the guid and is used only to match against the
			// controller's current media.
			location = Dynamic.formURL(item.getGuid());

			holder.audioName.setText(audioName);
			holder.audioIcon.setDefaultImageResId(R.drawable.default_icon);
			holder.audioIcon
					.setImageUrl(
							iconUrl,
							VolleySingleton.getInstance(
									JNTVApplication.getAppContext())
									.getImageLoader());
			// The image reflects the play state at bind time and changes only when the list
			// redraws, for example after notifyDataSetChanged.
			holder.playPauseBtn
					.setImageResource(isMediaPlaying(location) ? R.drawable.ic_suspend
							: R.drawable.ic_play);
			holder.playPauseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap rebuilds the full Media list from mArray so the queue follows the
					// list order, and position picks the tapped entry. Any exception is printed,
					// and the tap then does nothing more.
					try {
						ArrayList<Media> list = new ArrayList<Media>();
						for (int i = 0; i < mArray.size(); i++) {
							AudioBean item = mArray.get(i);
							Media media = Media.fromAudioBean(item);
							list.add(media);
						}
						// 播放音乐
						VLCTool.playPauseLiveMedia(mController, list, position);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});

			holder.audioReleaseTime.setText(Dynamic.formatReleaseTime(
					new Date(), item.getCreateDate()));
			holder.audioArtist.setText("by " + item.getUserName());
			// The length is parsed as seconds and scaled to milliseconds, so "95" gives 95000. A
			// null or non-numeric length leaves 0.
			long duration = 0;
			try {
				duration = Long.parseLong(item.getLength()) * 1000;
			} catch (Exception e) {
			}
			holder.audioExtras.setText("播放:"
					+ FileUtil.clearNull2Zero(item.getPlayNum()) + "　赞:"
					+ FileUtil.clearNull2Zero(item.getGoodTime()) + "　评论:"
					+ FileUtil.clearNull2Zero(item.getCommentNum()) + "　时间:"
					+ Util.millisToString(duration));
			
			// An isOperated value of "1" means the audio is saved; it is sent as operate type "1"
			// to cancel or "0" to save.
			final boolean isCollectAudio = "1".equals(item.getIsOperated());
			final String audioId = item.getAudioId();
			if (isCollectAudio)
				holder.focusAnchorBtn.setBackgroundResource(R.drawable.ic_btn_save);
			else
				holder.focusAnchorBtn.setBackgroundResource(R.drawable.ic_btn_unsave);
			holder.focusAnchorBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!LoginUtils.isSomeoneLogin(mContext)) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} else {
						LoginUser loginUser = ((JNTVApplication) JNTVApplication.getAppContext()).getLoginUser();
						// A running task blocks new requests, keeping the single task field and
						// its index matched to the callback.
						if (mAnchorFocusTask != null && !mAnchorFocusTask.isTaskOver()) {
							Toast.makeText(JNTVApplication.getAppContext(), "请稍后，等待当前任务完成~", 1).show();
						} else {
							mAnchorFocusTask = new AudioCollectAndCancelTask(mAnchorFocusCallback, loginUser.getUserId(), 
									(isCollectAudio ? "1" : "0"), audioId, "audio");
							// The row position is stored on the task so the callback updates the
							// bean that was tapped.
							mAnchorFocusTask.setIndex(position);
							mAnchorFocusTask.execute();
						}
					}
				}
			});
		}

		return convertView;
	}

	private boolean isMediaPlaying(String mediaUrl) {
		String currentMedia = mController.getCurrentMediaLocation();
		// A null current location means nothing is loaded, so the result is false.
		return currentMedia != null && currentMedia.equals(mediaUrl)
				&& mController.isPlaying();
	}

	private class AudioHolder {
		private NetworkImageView audioIcon;
		private ImageButton playPauseBtn;
		private TextView audioName;
		private TextView audioReleaseTime;
		private TextView audioArtist;
		private TextView audioExtras;
		private RadioButton focusAnchorBtn;
	}
	
	private AudioCollectAndCancelTask mAnchorFocusTask;
	ModelCallback mAnchorFocusCallback = new ModelCallback() {
		@Override
		public void onGetCorrectResult(Object object) {
			if (mAnchorFocusTask != null) {
				// The operate type sent at click time picks the branch. "0" was a save, so the
				// bean becomes "1"; otherwise it was a cancel and becomes "0".
				boolean isAnchorFocus = "0".equals(mAnchorFocusTask.getOperateType());
				if (isAnchorFocus) {
					Toast.makeText(JNTVApplication.getAppContext(), "收藏声音成功~", 1).show();
					mArray.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("1");
				} else {
					Toast.makeText(JNTVApplication.getAppContext(), "取消收藏声音成功~", 1).show();
					mArray.get(mAnchorFocusTask.getOperateIndex()).setIsOperated("0");
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public void onFail(String failMsg) {
			// Failures only show a toast; the bean and the toggle background stay unchanged.
			if (mAnchorFocusTask != null) {
				boolean isAnchorFocus = "0".equals(mAnchorFocusTask.getOperateType());
				if (isAnchorFocus) {
					Toast.makeText(JNTVApplication.getAppContext(), "收藏声音失败，请稍后再试~", 1).show();
				} else {
					Toast.makeText(JNTVApplication.getAppContext(), "取消收藏声音失败，请稍后再试~", 1).show();
				}
			}
		}
	};
}
