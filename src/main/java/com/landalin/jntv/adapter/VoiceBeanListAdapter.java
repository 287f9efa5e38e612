/*
 * Backs a list of audio items, each row with an icon, a play/pause button, name, time, artist,
 * counters and a collect toggle. Pressing play turns the whole current list into Media objects and
 * passes them to VLCTool with the row's position, so playback can go on through the list. The
 * collect toggle either hands the position to an IconCallback or runs an
 * AudioCollectAndCancelTask. The success callbacks then mark the matching items as collected ("1")
 * or not ("0") and redraw. One collect task and one cancel task are tracked at a time, together
 * with the id each one is working on.
 */
package com.landalin.jntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.model.AudioCollectAndCancelTask;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.tablefield.IconCallback;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadingListener;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.VLCTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.Util;

import uk.co.senab.photoview.DisplayOptions;

public class VoiceBeanListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<AudioBean> mAudioList;
	private Context mContext;
	/**
	 * Id of the item whose collect request is running; the success callback uses it to find the
	 * entries to mark, then resets it to "".
	 */
	private String mCurrentCollectAudioId;
	private String mCurrentCancelAudioId;
	/**
	 * Login user id sent with every collect and cancel task.
	 */
	private String mLoginUserid = "";
	//ViewHolder见下面定义
	private class ViewHolder {
		private ImageView audioIcon;
		private ImageButton playPauseBtn;
		private TextView audioName;
		private TextView audioReleaseTime;
		private TextView audioArtist;
		private TextView audioExtras;
		private RadioButton downloadAudiobtn;
	}
	
	
	private ImageLoader mImageLoader;
	private AudioServiceController mController;
	/**
	 * A new task of each kind is started only when this field is null or its task reports
	 * isTaskOver, which stops repeated taps from sending parallel requests.
	 */
	private AudioCollectAndCancelTask mCancelTask = null;
	private AudioCollectAndCancelTask mCollectTask = null;
	private IconCallback mIconCallback = null;
	private ModelCallback mCollectCallback = new ModelCallback() {

		@Override
		public void onFail(String failMsg) {
			
		}

		@Override
		public void onGetCorrectResult(Object object) {
			Toast.makeText(JNTVApplication.getAppContext(), "声音收藏成功！", Toast.LENGTH_SHORT).show();
			// Every entry whose id matches is updated, so duplicates of the same audio in the list
			// all switch to collected.
			for (int i = 0; i < mAudioList.size(); i++ ) {
				String tempAudioId = mAudioList.get(i).getId();
				if (tempAudioId.equals(mCurrentCollectAudioId)) {
					mAudioList.get(i).setIsOperated("1");
				}
			}
			notifyDataSetChanged();
			mCurrentCollectAudioId = "";
			// Clearing the task lets the next collect tap start a request at once.
			mCollectTask = null;
		}
	};
	
	private ModelCallback mCancelCollectCallback = new ModelCallback() {

		@Override
		public void onFail(String failMsg) {
			
		}

		@Override
		public void onGetCorrectResult(Object object) {
			Toast.makeText(JNTVApplication.getAppContext(), "取消声音收藏成功！", Toast.LENGTH_SHORT).show();
			for (int i = 0; i < mAudioList.size(); i++ ) {
				String tempAudioId = mAudioList.get(i).getId();
				if (tempAudioId.equals(mCurrentCancelAudioId)) {
					mAudioList.get(i).setIsOperated("0");
				}
			}
			notifyDataSetChanged();
			mCancelTask = null;
			mCurrentCancelAudioId = "";
		}
	};

	public VoiceBeanListAdapter(Context context, String loginUserid) {
		mLoginUserid = loginUserid;
		mContext = context;
		mController = AudioServiceController.getInstance();
		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
	}

	public void setData(List<AudioBean> list) {
		mAudioList = list;
		notifyDataSetChanged();
	}
	
	public List<AudioBean> getData(){
		return mAudioList;
	}
	
	public void setIconCallback(IconCallback callback) {
		mIconCallback = callback;
	}

	public void appendData(List<AudioBean> list) {
		if (mAudioList == null) {
			mAudioList = new ArrayList<AudioBean>();
		}
		mAudioList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mAudioList == null) ? 0 : mAudioList.size();
	}

	@Override
	public AudioBean getItem(int position) {
		// Returns null when no list has been set; getView skips filling the row in that case.
		return (mAudioList == null) ? null : mAudioList.get(position);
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
			convertView = mLayoutInflater.inflate(R.layout.listitem_audio, null);
			holder.audioIcon = (ImageView) convertView.findViewById(R.id.iv_audio_icon);
			holder.playPauseBtn = (ImageButton) convertView.findViewById(R.id.btn_play_pause);
			holder.audioName = (TextView) convertView.findViewById(R.id.tv_audio_name);
			holder.audioReleaseTime = (TextView) convertView.findViewById(R.id.tv_audio_release_time);
			holder.audioArtist = (TextView) convertView.findViewById(R.id.tv_audio_artist);
			holder.audioExtras = (TextView)convertView.findViewById(R.id.tv_audio_extras);
			holder.downloadAudiobtn = (RadioButton)convertView.findViewById(R.id.btn_download_audio);
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		final AudioBean item = getItem(position);
		if(null != item)
		{
			final String audioName = item.getName();
			String iconPath = Dynamic.getPhotoUrl(item.getIcon(), "0.15");
			// This URL is compared with the player's current location to decide which icon the
			// play button shows.
			String audioUrl = Dynamic.formURL(item.getGuid());
			
			holder.audioName.setText(audioName);
			holder.audioIcon.setTag(iconPath);
			mImageLoader.loadImage(iconPath, DisplayOptions.musicOpts(), new ImageLoadingListener(holder.audioIcon, FileUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.default_icon))));
			// Shows the pause icon only when this row's URL is the current media and the
			// controller is playing; a paused current track shows the play icon.
			holder.playPauseBtn.setImageResource(isMediaPlaying(audioUrl) ? R.drawable.ic_suspend : R.drawable.ic_play);//设置按钮有播放变暂停,有暂停变播放
			holder.playPauseBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// The Media list is rebuilt from mAudioList at click time, so it reflects
						// any data appended after the row was bound.
						ArrayList<Media> mediaList = new ArrayList<Media>();
						for (int i = 0; i < mAudioList.size(); i++) {
							AudioBean audioBean = mAudioList.get(i);
							Media m = Media.fromAudioBean(audioBean);
							mediaList.add(m);
						}
						VLCTool.playPauseLiveMedia(mController, mediaList, position);
					} catch (Exception e) {
					}
				}
			});
			
			holder.audioReleaseTime.setText(Dynamic.formatReleaseTime(new Date(), item.getChangeDate()));
			holder.audioArtist.setText("by " + item.getUserName());	
			// Length is taken as seconds and turned into milliseconds, e.g. "95" gives 95000; if
			// it cannot be parsed the time shows as 0.
			long l = 0 ;
			try {
				l = Long.parseLong(item.getLength()) * 1000;
			}catch(Exception e) {}
			holder.audioExtras.setText("播放:" + FileUtil.clearNull2Zero(item.getPlayNum())
					+ "　赞:" + FileUtil.clearNull2Zero(item.getGoodTime())
					+ "　评论:" + FileUtil.clearNull2Zero(item.getCommentNum()) 
					+ "　时间:" + Util.millisToString(l));
			
			// Captured when the row is bound; after a successful collect or cancel,
			// notifyDataSetChanged rebinds the row, and the click handler then sees the new state.
			final boolean isCollected = hasCollected(item);
			if (isCollected) {
				holder.downloadAudiobtn.setBackgroundResource(R.drawable.ic_btn_save);
			} else {
				holder.downloadAudiobtn.setBackgroundResource(R.drawable.ic_btn_unsave);
			}
			holder.downloadAudiobtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//若有Adapter回调
					if (mIconCallback != null) {
						mIconCallback.onIconClick(position);
					} else {
						if (isCollected) {
							if (mCancelTask == null || mCancelTask.isTaskOver()) {
								mCurrentCancelAudioId = item.getId();
								// The cancel path passes "1" and does not check login, while the
								// collect path below passes "0" and first calls
								// LoginUtils.loginToDo.
								mCancelTask = new AudioCollectAndCancelTask(mCancelCollectCallback, mLoginUserid, "1", item.getId(), "audio");
								mCancelTask.execute();	
							}
						} else {
							//判断登录
							if (LoginUtils.loginToDo(mContext)) {
								if (mCollectTask == null || mCollectTask.isTaskOver()) {	
									mCurrentCollectAudioId = item.getId();
									mCollectTask = new AudioCollectAndCancelTask(mCollectCallback, mLoginUserid, "0", item.getId(), "audio");
									mCollectTask.execute();
								}
							}
						}
					}	
				}
			});
					
		}
		
		return convertView;
	}
	
	private boolean hasCollected(AudioBean audioBean) {
		
		String isComllected = audioBean.getIsOperated();
		// Null, blank-after-trim or exactly "0" counts as not collected, and any other value
		// counts as collected; for example "1" is true, and " 0 " is also true because only the
		// blank test trims.
		return (null == isComllected || "".equals(isComllected.trim()) || "0".equals(isComllected)) ? false : true;
	}

	/**
	 * Is the given media is playing.
	 * 
	 * @param url
	 * @return true if the URI is playing, false otherwise
	 */
	private boolean isMediaPlaying(String url) {
		String location = mController.getCurrentMediaLocation();
		// All three conditions must hold: a current location exists, it matches the given URL
		// exactly, and playback is active.
		return location != null && location.equals(url) && mController.isPlaying();
	}
	
}
