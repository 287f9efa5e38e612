/*
 * Shows and controls playback of an on-demand audio list through the shared
 * AudioServiceController, and lets the user share, download, favor, like, forward, comment on and
 * report the current audio. onCreate builds the media list and index and binds the audio service
 * and a download service. The audio binding's success posts a message that reaches startPlay
 * through mHandler, and the controller's update and updateProgress callbacks come back through the
 * same handler to refreshUI and refreshProgress. refreshUI keeps mMediaTemp in step with the
 * controller's current media and starts background queries whose results fill mFavorRowKey,
 * mAnchorObj and mAudioJson for the click handlers. The activity is registered as a player only
 * between onResume and onPause.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.DBPlayRecord;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.task.CommonCallBack;
import com.landalin.jntv.task.DeleteByPrimaryKey;
import com.landalin.jntv.task.GoodAndCommentTask;
import com.landalin.jntv.task.QueryGoodT;
import com.landalin.jntv.task.UpdateCountT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadingListener;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.ShareConstant;
import com.landalin.jntv.tool.ShareUtil;
import com.landalin.jntv.view.CircleImageView;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.Util;
import org.videolan.vlc.VLCCallbackTask;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 音频播放界面
 */
public class PlayingNoLiveActivity extends NoTitleFragmentActivity implements
		View.OnClickListener, IAudioPlayer {
	private final  String	TAG = "PlayingNoLiveActivity";
	private String mInitAudioId = null;
	private String mInitAristId = null;
	/**
	 * Message codes handled by mHandler: each maps to one of startPlay, refreshUI and
	 * refreshProgress, so service and player callbacks reach those methods through the handler's
	 * queue.
	 */
	private static final int MESSAGE_SERVICE_READY  = 1;
	private static final int MESSAGE_UPDATE			= 2;
	private static final int MESSAGE_UPDATE_PROGRESS= 3;

	/** main ui */
	private TextView                         mTitle;
	private CircleImageView 				 mIcon;
	private ImageView						 mMic;
	private SeekBar 						 mSeekBar;
	private TextView 						 mCollapseTime;
	private TextView 						 mTotalTime;
	private ImageButton 					 mPlayPauseBtn;
	private ImageButton 					 mNextBtn;
	private ImageButton 					 mPreviousBtn;

	private ImageView                        mIsFavor;
	private TextView						 mGoodTextView;
	private ImageLoader						 mImageLoader;

	/*主播*/
	private TextView		mAnchorName;
	private ImageView		mAnchorPhoto;

	private AudioServiceController      	 mAudioController;
	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so handleMessage runs on that thread's looper and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SERVICE_READY:  startPlay();	   break;
			case MESSAGE_UPDATE:		 refreshUI();      break;
			case MESSAGE_UPDATE_PROGRESS:refreshProgress();break;
			default:break;
			}
		}
	};
	/**
	 * The media this screen shows; refreshUI replaces it with the controller's current media when
	 * there is one, so it follows next, previous and track changes made by the player.
	 */
	private Media                       	 mMediaTemp;
	/**
	 * Playlist passed to loadMedia in startPlay together with index.
	 */
	private ArrayList<Media> mMediaList = null;

	/**
	 * Created only when the chosen audio is not already the one in the controller; update()
	 * cancels it at the first player callback.
	 */
	private Dialog 							 mLoadingDialog;

	private int								 index; // 音频在列表中的索引
	private int								 mLastPlayed;   // 从音频上次停止的位置继续播放
	/**
	 * Three states: null means not yet queried, an empty string means known and not favored, and
	 * any other value is the RowKey of the user's favor row.
	 */
	private String							 mFavorRowKey;  // 当前音频Favor的iD,用于取消收藏

	private LoginUser 						 mLoginUser;

	/**
	 * Media the screen opened with; the play button restores it when the controller has no current
	 * media after play().
	 */
	private Media mCopyMedia;
	/**
	 * Null means no known like by this user; otherwise it is the like record whose RowKey the
	 * unlike branch deletes.
	 */
	private JSONObject mGoodObject;//当前用户的点赞记录

	private MyServiceConnection mServiceConnection;//后台download Service连接
	private DownloadService.DownloadBinder mDownloadBinder;//后台download Service Binder
	/**
	 * Server record of the current audio stored by QueryAudioT; the download button refuses to
	 * start until it is set.
	 */
	private JSONObject mAudioJson;
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		mImageLoader = ImageLoader.getInstance();

		mAudioController = AudioServiceController.getInstance();

		// 先判断是否传入新的参数，若无则加载音频列表
		mMediaList = getIntent().getParcelableArrayListExtra("media");
		index = getIntent().getIntExtra("index", 0);
		// Without a "media" extra the list is copied from the controller and index becomes the
		// position whose location equals the current one; with several equal locations the last
		// one wins, and with no match the intent's index is kept.
		if (mMediaList == null) {
			String path = mAudioController.getCurrentMediaLocation();
			List<Media> list = mAudioController.getCurrentMediaList();
			mMediaList = new ArrayList<Media>();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getLocation().equals(path)) {
						index = i;
					}
					mMediaList.add(list.get(i));
				}
			}
		}

		// index must be a valid position in mMediaList at this point.
		mMediaTemp = mMediaList.get(index);
		Media playingMedia = mAudioController.getCurrentMedia();


		setContentView(R.layout.activity_playing_no_live);
		bindViews();

		// If the chosen audio is already loaded in the controller the UI is filled at once;
		// otherwise a loading dialog stays up until update() is first called.
		if (mMediaTemp != null && playingMedia != null
				&& mMediaTemp.getAudioId().equals(playingMedia.getAudioId())) {
			refreshUI();
		} else {
			mLoadingDialog = DialogUtil.createLoadingDialog(this);
			mLoadingDialog.show();
		}
		mCopyMedia = mMediaTemp;
		mInitAudioId = mMediaTemp.getAlbumId();
		mInitAristId = mMediaTemp.getArtistId();
		// Start offset for a new play, in the same millisecond units as setTime; startPlay seeks
		// to it only when it is above zero.
		mLastPlayed = getIntent().getIntExtra("lastPlayed", 0);

		// Volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Playback starts only after the audio service connects; the callback posts
		// MESSAGE_SERVICE_READY so startPlay runs on the main thread, and a failed connection
		// starts nothing.
		mAudioController.bindAudioService(this,new AudioServiceController.AudioServiceConnectionListener() {
					@Override
					public void onConnectionSuccess() {
						mHandler.sendEmptyMessage(MESSAGE_SERVICE_READY);
					}

					@Override
					public void onConnectionFailed() {}
				});

		/**后台下载服务**/
		Intent service = new Intent(this, DownloadService.class);
		mServiceConnection = new MyServiceConnection();
		// Bound through the application context and unbound the same way in onDestroy;
		// mDownloadBinder stays null until MyServiceConnection receives the connection.
		JNTVApplication.getAppContext().bindService(service,mServiceConnection,Context.BIND_AUTO_CREATE);

		findViewById(R.id.tv_num_title).setOnClickListener(this);
		findViewById(R.id.tv_anchor_name).setOnClickListener(this);
		findViewById(R.id.iv_anchor_photo).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Adding here and removing in onPause means update and updateProgress are delivered only
		// while the screen is in the foreground.
		mAudioController.addAudioPlayer(this);
		// Read again on every resume so a login made on another screen is seen by queryGood and
		// the click handlers.
		mLoginUser = ((JNTVApplication)getApplication()).getLoginUser();
		queryGood();
	}

	private void queryGood() {
		// Only a non-empty user id sends the query; a correct result becomes mGoodObject and
		// switches the like background to the checked state.
		if(!TextUtils.isEmpty(mLoginUser.getUserId())){
			QueryGoodT good = new QueryGoodT(getApplicationContext());
			good.setCallBack(new CommonCallBack(){
				@Override
				public void onGetCorrectResult(JSONObject resultObject) {
					mGoodObject = resultObject;
					mGoodTextView.setBackgroundResource(R.drawable.playondemand_like_checked);
				}
			});
			good.execute(mLoginUser.getUserId(),mMediaTemp.getAudioId());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAudioController.removeAudioPlayer(this);
	}

	private void bindViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		mTitle = (TextView)findViewById(R.id.tv_title);

		findViewById(R.id.btn_set_alarm).setOnClickListener(this);
		mIcon = (CircleImageView)findViewById(R.id.civ_user_icon);
		mMic = (ImageView)findViewById(R.id.iv_mic);
		int screenWidth = FileUtil.getScreenWidth(this);
		RelativeLayout.LayoutParams iconLayoutPrams = (RelativeLayout.LayoutParams)mIcon.getLayoutParams();
		// The cover icon becomes a square half the screen wide, e.g. 540 by 540 pixels on a
		// 1080-pixel screen.
		iconLayoutPrams.width = screenWidth/2;
		iconLayoutPrams.height= screenWidth/2;
		mIcon.setLayoutParams(iconLayoutPrams);
		// The mic image size argument uses integer division: 1080*2/3/2 gives 360.
		Drawable targetDrawable =  FileUtil.matrixCompressBitmap(this, R.drawable.playondemand_mic, 0, screenWidth*2/3/2);
		mMic.setImageDrawable(targetDrawable);

		findViewById(R.id.iv_download).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		mIsFavor = (ImageView)findViewById(R.id.iv_love);
		mIsFavor.setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
		mAnchorPhoto = (ImageView)findViewById(R.id.iv_anchor_photo);
		mAnchorName = (TextView)findViewById(R.id.tv_anchor_name);
		mGoodTextView = (TextView)findViewById(R.id.tv_num_love);
		mGoodTextView.setOnClickListener(this);
		/** player button */
		mSeekBar = (SeekBar)findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(mTimelineListner);
		mCollapseTime = (TextView)findViewById(R.id.tv_collapse_time);
		mTotalTime = (TextView)findViewById(R.id.tv_total_time);
		mPreviousBtn = (ImageButton)findViewById(R.id.btn_previous);
		mPreviousBtn.setOnClickListener(this);
		mPlayPauseBtn = (ImageButton)findViewById(R.id.btn_play_pause);
		mPlayPauseBtn.setOnClickListener(this);
		mNextBtn = (ImageButton)findViewById(R.id.btn_next);
		mNextBtn.setOnClickListener(this);
		findViewById(R.id.tv_tran).setOnClickListener(this);
		findViewById(R.id.tv_more).setOnClickListener(this);
	}

	/**
	 * 用户拖动seekbar时设置播放时间(毫秒)
	 */
	SeekBar.OnSeekBarChangeListener mTimelineListner = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar sb) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar sb) {
		}

		@Override
		public void onProgressChanged(SeekBar sb, int prog, boolean fromUser) {
			// Progress is in milliseconds because refreshProgress sets the max to the media
			// length; only user drags seek, so the setProgress calls in refreshProgress do not
			// send the player back to the same time.
			if(fromUser){
				mAudioController.setTime(prog);
			}
		}
	};

	private void startPlay() {
		Log.d(TAG, "startPlay");
		if (mMediaTemp != null) {
			String mediaUrl =  mMediaTemp.getLocation();

			System.out.println("----------------------playing url--"+mediaUrl);

			// A location different from the controller's means another audio must be loaded; the
			// same location while paused only resumes, and the same location while playing does
			// nothing.
			if (!mediaUrl
					.equals(mAudioController.getCurrentMediaLocation())) {
				// 当前Url和mCurrentMedia对应的URL不一致，代表为新播放
				Log.d(TAG, "startPlay -> new play");
				// Loading the list, seeking to mLastPlayed, writing the play record and raising
				// PlayTimes all run in one VLCCallbackTask in that order, so the seek happens
				// after loadMedia.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						new VLCCallbackTask(PlayingNoLiveActivity.this) {
							@Override
							public void run() {
								mAudioController.loadMedia(mMediaList, index,false);
								if (mLastPlayed > 0) {
									mAudioController.setTime(mLastPlayed);
								}
								// 插入到本地播放记录
								LoginUser user = ((JNTVApplication)getApplication()).getLoginUser();
								// The local play record is written only when a login user object
								// exists.
								if (user != null) {
									new DBPlayRecord(
											PlayingNoLiveActivity.this, user.getUserId())
											.insert(mMediaTemp, "");
								}

								// 更新播放次数
								new UpdateCountT(PlayingNoLiveActivity.this)
										.execute("D_Audio", mMediaList.get(index).getAudioId(), "PlayTimes");
							}
						}.execute();
					}
				});
			} else if (mediaUrl
					.equals(mAudioController.getCurrentMediaLocation())
					&& !mAudioController.isPlaying()) {
				// Url一致且为paused
				Log.d(TAG, "startPlay -> resume play");
				mAudioController.play();
			}
		}
	}

	/**
	 *   返回当前相关Media
	 */
	private Media getCurrentMedia(){
		// Prefers the controller's media so the screen follows what actually plays; falls back to
		// mMediaTemp when the controller has none.
		Media media = mAudioController.getCurrentMedia();
		if(media == null)
			media = mMediaTemp;
		return media;
	}

	private void refreshUI() {
		Log.d(TAG, "refreshUI");
		/** picture, title, favor*/
		Media shown = mMediaTemp;
		mMediaTemp = getCurrentMedia();
		if(mMediaTemp != null && shown != null && !mMediaTemp.getAudioId().equals(shown.getAudioId())) {
			// Another audio: its own favor and like are read again.
			mFavorRowKey = null;
			mGoodObject = null;
			refreshFavorState();
			mGoodTextView.setBackgroundResource(R.drawable.playondemand_like_normal);
			queryGood();
		}
		if(mMediaTemp != null) {
			mTitle.setText(mMediaTemp.getTitle());

			// 歌曲图片
			mIcon.setTag(mMediaTemp.getPictureUrl());
			mImageLoader.displayImage(mMediaTemp.getPictureUrl(),mIcon, DisplayOptions.photoOpts(),
					new ImageLoadingListener(this, mIcon, R.drawable.default_icon));

			// 查询收藏
			if (mFavorRowKey == null				   // favor无值
					&& LoginUtils.isSomeoneLogin(this)) { // 已登录
				LoginUser user = ((JNTVApplication)getApplication()).getLoginUser();
				new QueryFavorAudioT(this).execute(user.getUserId(), mMediaTemp.getAudioId());
			}

			//主播
			new QueryAnchorT(this).execute(mMediaTemp.getArtistId());

			//查询音频详情
			new QueryAudioT(this).execute(mMediaTemp.getAudioId());
		}

		// The button shows pause while playing and play otherwise, so its icon names the action a
		// tap will take.
		if (mAudioController.isPlaying()) {
			mPlayPauseBtn.setImageResource(R.drawable.ic_btn_pause);
		} else {
			mPlayPauseBtn.setImageResource(R.drawable.ic_btn_play);
		}
	}

	/**
	 * 刷新进度
	 */
	private void refreshProgress(){
		int progress = mAudioController.getTime();
		int max = mAudioController.getLength();

		// A time of -1 means no position: elapsed shows 00:00 and the bar fills to its current
		// max. Otherwise, e.g. time 65000 and length 180000, the bar max becomes 180000 with
		// progress 65000 and both labels use Util.millisToString.
		if (progress != -1) {
			mCollapseTime.setText(Util.millisToString(progress));
			mTotalTime.setText(Util.millisToString(max));
			mSeekBar.setMax(max);
			mSeekBar.setProgress(progress);
		} else {
			mCollapseTime.setText("00:00");
			mSeekBar.setProgress(mSeekBar.getMax());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_share: {
				// F_SYZT为"2"表示已审核通过
				JSONObject audioObject=null;
				try {
					// The raw JSON is parsed only to read F_SYZT; a parse failure leaves
					// audioObject null, which is handled like an unapproved audio. The favor,
					// like, forward and comment handlers repeat this check.
					audioObject=new JSONObject(mMediaTemp.getJsonObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (audioObject!=null&&audioObject.optString("F_SYZT").equals("2")) {

                    // The share text begins with the anchor name currently shown, which is empty
                    // until QueryAnchorT has filled mAnchorName.
                    String  contentString=mAnchorName.getText().toString()+"分享了很好听的歌，快来听听吧！";

                    Intent intent=new Intent(this,ShareListActivity.class);
                    intent.putExtra("shareType", "typePlay");
                    // The cover is taken from the icon as it is currently drawn and converted to
                    // bytes for the share call.
                    byte[] bitmapByte=ShareUtil.bmpToByteArray(ShareUtil.drawableToBitmap(mIcon.getDrawable()),false);
                    ShareConstant.share2ThirdPlatformPlaying(
                            this,bitmapByte,Dynamic.getPhotoUrl(mMediaTemp.getPictureUrl()),
                            mTitle.getText().toString(),contentString,
                            "http://www.audio-share.example/", mMediaTemp.getLocation(),
                            mTitle.getText().toString(),mAnchorName.getText().toString(),
                            mMediaTemp.getAudioId(),ShareConstant.SHARE_MEDIA_AUDIO);

                } else {
					Toast.makeText(this, "未审核的声音不能分享哦！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.btn_play_pause:
				if (mAudioController.isPlaying()) {
					mAudioController.pause();
				} else {
					mAudioController.play();
					// When play() leaves the controller without media, the opening media is
					// restored and startPlay loads the list again.
					if(mAudioController.getCurrentMedia() == null) {
						mMediaTemp = mCopyMedia;
						startPlay();
					}
				}
				break;
            /*控制定时停止播放*/
			case R.id.btn_set_alarm:
				Toast.makeText(this, "定时", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this,ClockStopActivity.class));
				break;
			case R.id.iv_download:
				String audioTitle = mTitle.getText().toString();
				// An empty title is replaced by a fixed placeholder before the download starts.
				if (TextUtils.isEmpty(audioTitle)) {
					audioTitle = "未知";
				}
				// The binder receives location, audio id, title and the whole audio record as a
				// JSON string.
				if(mAudioJson!=null){
					mDownloadBinder.downloadFile(mMediaTemp.getLocation(),
							mMediaTemp.getAudioId(),
							audioTitle,
							mAudioJson.toString());
				}else{
					Toast.makeText(this,"尚未获取到数据，请稍后!",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_love: // 收藏
				if (!LoginUtils.isSomeoneLogin(this)) {
					AppUtils.startActivity(this,
							LoginActivity.class);
				} else {
					JSONObject audioObject=null;
					try {
						audioObject=new JSONObject(mMediaTemp.getJsonObject());
					} catch (JSONException e) {
						   e.printStackTrace();
					}
					if (audioObject!=null&&audioObject.optString("F_SYZT").equals("2")) {
						// Once the favor state is known, the button stays disabled until the favor or
						// unfavor task re-enables it, so only one request runs at a time.
						mIsFavor.setEnabled(mFavorRowKey == null);
						favorAudio();
					} else {
						Toast.makeText(this, "未审核的声音不能收藏哦！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.btn_previous:
				// refreshUI runs right after next or previous so title, image and queries follow
				// the new track without waiting for the player's update callback.
				if (mAudioController.hasPrevious()) {
					mAudioController.previous();
					refreshUI();
				} else {
					Toast.makeText(this, "已是第一首", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_next:
				if (mAudioController.hasNext()) {
					mAudioController.next();
					refreshUI();
				} else {
					Toast.makeText(this, "已是最后一首", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_anchor_photo:
			case R.id.tv_anchor_name:
			case R.id.tv_num_title:
				// Anchor navigation needs mAnchorObj from QueryAnchorT; taps before it arrives do
				// nothing.
				if(mAnchorObj != null) {
					RedirectActivity.redirect2AnchorActivity(this, mAnchorObj.optString("RowKey"));
				}
				break;
		     /*赞*/
			case R.id.tv_num_love:

				//检查是否已经登录
				if(!LoginUtils.isSomeoneLogin(this)){
					AppUtils.startActivity(this, LoginActivity.class);
					return;
				}
				//赞
				if(mGoodObject == null && mMediaTemp != null && mAnchorObj != null){
					JSONObject audioObject=null;
					try {
						audioObject=new JSONObject(mMediaTemp.getJsonObject());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (audioObject!=null&&audioObject.optString("F_SYZT").equals("2")) {
						LoginUser user = ((JNTVApplication)getApplication()).getLoginUser();
						// The label turns unclickable until the task's callback restores it, and
						// the count is raised locally: "7" becomes "8", and an empty label counts
						// as 0 and becomes "1".
						mGoodTextView.setClickable(false);
						mGoodTextView.setBackgroundResource(R.drawable.playondemand_like_checked);
						GoodAndCommentTask goodTask = new GoodAndCommentTask(JNTVApplication.getAppContext());
						goodTask.setCallBack(new CommonCallBack(){
							@Override
							public void onGetCorrectResult(JSONObject jsonObject) {
								mGoodTextView.setClickable(true);
								mGoodObject = jsonObject;
							}
						});
						goodTask.execute(mMediaTemp.getAudioId(),
								mMediaTemp.getTitle(),
								mMediaTemp.getPictureUrl(),
								user.getUserId(),
								user.getUserName(),
								user.getUserPhoto(),
								mAnchorObj.optString("RowKey"),
								mAnchorObj.optString("UserName"),
								mAnchorObj.optString("Profile"),
								"2", "1");

						String zanNumString = mGoodTextView.getText().toString();
						if(TextUtils.isEmpty(zanNumString)){
							zanNumString = "0";
						}

						String zanStr = String.valueOf(Integer.parseInt(zanNumString) + 1);
						mGoodTextView.setText(zanStr);
					} else {
						Toast.makeText(this, "未审核的声音不能点赞哦！", Toast.LENGTH_SHORT).show();
					}

				}else if(mGoodObject != null){//取消赞
					// Unlike changes background and count at once, e.g. "8" becomes "7";
					// mGoodObject is cleared only in the delete callback.
					mGoodTextView.setClickable(false);
					mGoodTextView.setBackgroundResource(R.drawable.playondemand_like_normal);
					String zanNumString = mGoodTextView.getText().toString();

					if(TextUtils.isEmpty(zanNumString)){
						zanNumString = "0";
					}

					String zanStr = String.valueOf(Integer.parseInt(zanNumString) - 1);
					mGoodTextView.setText(zanStr);
					DeleteByPrimaryKey deleteTask = new DeleteByPrimaryKey(getApplicationContext());
					deleteTask.setCallBack(new CommonCallBack(){
						@Override
						public void onGetCorrectResult(JSONObject jsonObject) {
							mGoodObject = null;
							mGoodTextView.setClickable(true);
						}
					});
					// The like is removed from D_Comment by the RowKey of the stored like record.
					deleteTask.execute("D_Comment",mGoodObject.optString("RowKey"));
				}
				break;

			case R.id.tv_tran: // 转采
				if (!LoginUtils.isSomeoneLogin(this)) {
					AppUtils.startActivity(this,LoginActivity.class);
				} else {
					JSONObject audioObject=null;
					try {
						audioObject=new JSONObject(mMediaTemp.getJsonObject());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (audioObject!=null&&audioObject.optString("F_SYZT").equals("2")) {
						// Forwarding uses the controller's current media when present and needs an
						// audio id.
						Media m = getCurrentMedia();
						if(m != null && m.getAudioId() != null){
							new ReleaseAudioNewsT(this).execute(m);
						}
					} else {
						Toast.makeText(this, "未审核的声音不能转采哦！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.tv_comment: // 评论列表
				JSONObject audioObject=null;
				try {
					audioObject=new JSONObject(mMediaTemp.getJsonObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (audioObject!=null&&audioObject.optString("F_SYZT").equals("2")) {
					Intent intent = new Intent(this, CommentActivity.class);
					// When mMediaTemp is null the initial ids are sent instead.
					if (mMediaTemp != null) {
						intent.putExtra("publisher_id", mMediaTemp.getArtistId());
						intent.putExtra("subject_id", mMediaTemp.getAudioId());
					} else {
						intent.putExtra("publisher_id", mInitAristId);
						intent.putExtra("subject_id", mInitAudioId);
					}
					intent.putExtra("comment_type", 2);
					startActivity(intent);
				} else {
					Toast.makeText(this, "未审核的声音不能评论哦！", Toast.LENGTH_SHORT).show();
				}

				break;

			case R.id.tv_more:
				popMore();
				break;

			default:break;
		}
	}

	private void favorAudio(){
		// Sends nothing while the favor state is unknown: an empty key inserts a D_AudioFavor row
		// with audio and current-user fields, and a non-empty key deletes that row.
		if(mMediaTemp != null && mFavorRowKey!=null) {
			if (TextUtils.isEmpty(mFavorRowKey)) {
				// 收藏
				JSONObject insertObj = new JSONObject();
				try {
					JSONObject af = new JSONObject();
					af.put("AudioID",         mMediaTemp.getAudioId());
					af.put("AudioName",       mMediaTemp.getTitle());
					af.put("AudioCRUser",     mMediaTemp.getArtistId());
					af.put("AudioCRUserName", mMediaTemp.getArtist());
					af.put("F_CRUser",        ((JNTVApplication)getApplication()).getLoginUser().getUserId());
					af.put("F_CRUserName",    ((JNTVApplication)getApplication()).getLoginUser().getUserName());
					insertObj.put("D_AudioFavor", af);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new FavorAudioT(this).execute(insertObj);
			} else {
				new UnfavorT(this).execute(mFavorRowKey);
			}
		}
	}

	private void popMore(){
		// Positions match the which values handled below: 0 opens the album, 1 the audio details,
		// 2 the report screen after a login check.
		final String[] MORE_ITEMS = { "查看所属专辑", "查看声音详情", "举报" };

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(MORE_ITEMS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) { // 查看所属专辑
					Media media = mMediaTemp;
					if(media != null) {
						String albumId = media.getAlbumId();
						String album   = media.getAlbum();
						String creator = media.getArtistId();
						// The album screen opens only with a non-empty album id; otherwise a toast
						// reports that no album is known.
						if (!TextUtils.isEmpty(albumId)) {
							Intent intent = new Intent(PlayingNoLiveActivity.this, AlbumActivity.class);
							intent.putExtra("rowkey", albumId);
							intent.putExtra("title", album);
							intent.putExtra("creator", creator);
							startActivity(intent);
						} else {
							Toast.makeText(JNTVApplication.getAppContext(), "无专辑信息", Toast.LENGTH_SHORT).show();

						}
					}
				} else if(which == 1){//查看声音详情
					Media media = getCurrentMedia();
					if(media != null){
						Intent intent = new Intent(PlayingNoLiveActivity.this,AudioDetailActivity.class);
						intent.putExtra("audio_id",media.getAudioId());
						startActivity(intent);
					}
				}else if(which == 2){
					if(!LoginUtils.isSomeoneLogin(PlayingNoLiveActivity.this)){
						AppUtils.startActivity(PlayingNoLiveActivity.this,
								LoginActivity.class);
						return;
					}
					if(mMediaTemp != null){
						Intent intent = new Intent(PlayingNoLiveActivity.this,ReportActivity.class);
						intent.putExtra("media",mMediaTemp);
						startActivity(intent);
					}


				}
				dialog.dismiss();
			}
		});
		b.setCancelable(true).show();
	}

	@Override
	public void update() { // Override Audio Update Listener
		// Called by the audio controller; the refresh is posted to mHandler, and the loading
		// dialog from onCreate is closed on the first call.
		mHandler.sendEmptyMessage(MESSAGE_UPDATE);
		if (mLoadingDialog != null && mLoadingDialog.isShowing() ) {
			mLoadingDialog.cancel();
		}
	}

	@Override
	public void updateProgress() {
		// Posts the refresh so refreshProgress runs on the handler's thread.
		mHandler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
	}

	@Override
	public void onDestroy() {
		// Pairs with the bindService call in onCreate, using the same application context and
		// connection object.
		JNTVApplication.getAppContext().unbindService(mServiceConnection);
		super.onDestroy();
	}

	/**
	 *   根据收藏ID，刷新状态
	 */
	private void refreshFavorState(){
		// Null and empty both show the plain icon, so the icon reads as unfavored while the state
		// is still being queried.
		if (TextUtils.isEmpty(mFavorRowKey)) {
			mIsFavor.setImageResource(R.drawable.ic_focus);
		} else {
			mIsFavor.setImageResource(R.drawable.ic_focus_on);
		}
	}

	/** AsyncTask **/
	/**
	 * 查询收藏
	 */
	private class QueryFavorAudioT extends AsyncT {
		public QueryFavorAudioT(Context c) {
			super(c);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// Expects the user id first and the audio id second, as refreshUI passes them.
			String userId  = (String)params[0];
			String audioId = (String)params[1];

			/** and(cruser & audioid)*/
			JSONObject filter = new JSONObject();
			try {
				JSONArray andParams = new JSONArray();

				JSONObject favorUser = new JSONObject();
				favorUser.put("column",    "F_CRUser");
				favorUser.put("value",     userId);
				favorUser.put("operation", "1");
				andParams.put(favorUser);

				JSONObject favorAudio = new JSONObject();
				favorAudio.put("column",    "AudioID");
				favorAudio.put("value",     audioId);
				favorAudio.put("operation", "1");
				andParams.put(favorAudio);

				filter.put("and", andParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return JNTV.queryCommonComplex("D_AudioFavor", filter.toString(), "", "", 0, 1);
		}

		@Override
		public void handleParsedResult(Object o) {

		}

		@Override
		public Object parseResultJSON(JSONObject res) {
			JSONObject resObj = res.optJSONObject("ResponseObject");
			if (resObj != null) {
				JSONArray array = resObj.optJSONArray("D_AudioFavor");
				if (array != null && array.length() > 0) {
					JSONObject obj = array.optJSONObject(0);
					// The first matching row's RowKey marks the audio as favored; a missing
					// ResponseObject or an empty array stores an empty string, meaning known and
					// not favored.
					mFavorRowKey = obj.optString("RowKey");
					return null;
				}
			}
            mFavorRowKey = "";
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			// Redraws the icon from the value parseResultJSON stored.
			refreshFavorState();
		}
	}

	/**
	 * 取消收藏
	 */
	private class UnfavorT extends AsyncT {

		public UnfavorT(Context c) {
			super(c);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String rowkey = (String)params[0];
			// Deletes the favor row by the RowKey held in mFavorRowKey.
			return JNTV.delete("D_AudioFavor", rowkey, false);
		}

		@Override
		public void handleParsedResult(Object o) {

		}

		@Override
		public Object parseResultJSON(JSONObject res) {
			// Clearing the key to empty makes the next tap insert a new favor.
			mFavorRowKey = "";
			Toast.makeText(JNTVApplication.getAppContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
			mIsFavor.setEnabled(true);
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
			// Re-enables the button that the click handler disabled and redraws the icon from the
			// current key.
			mIsFavor.setEnabled(true);
			refreshFavorState();
		}
	}

	/**
	 * 收藏
	 */
	private class FavorAudioT extends AsyncT {
		public FavorAudioT(Context c) {
			super(c);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.insertOrUpdate((JSONObject)params[0]);
		}

		@Override
		public void handleParsedResult(Object o) {

		}

		@Override
		public Object parseResultJSON(JSONObject res) {
			// The new RowKey comes from ResponseObject.D_AudioFavor; later taps then delete this
			// row.
			mFavorRowKey = res.optJSONObject("ResponseObject")
				.optJSONObject("D_AudioFavor")
				.optString("RowKey");
			Toast.makeText(JNTVApplication.getAppContext(), "收藏成功", Toast.LENGTH_SHORT).show();
			mIsFavor.setEnabled(true);
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "收藏失败";
		}

		@Override
		public void afterAll() {
			mIsFavor.setEnabled(true);
			refreshFavorState();
		}
	}

	/**
	 * 转采
	 */
	private class ReleaseAudioNewsT extends AsyncT {
		private ProgressDialog mProgress;
		public ReleaseAudioNewsT(Context c) {
			super(c);
			// Built with the task's context, shown in onPreExecute and dismissed in afterAll.
			mProgress = new ProgressDialog(c);
			mProgress.setMessage("转采中，请稍候");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}

		@Override
		public JSONObject doRequest(Object... params) {
			JSONObject object = null;
			Media m = (Media)params[0];
			LoginUser user = ((JNTVApplication)getApplication()).getLoginUser();
			try {
				/** D_Dynamics */
				JSONObject obj = new JSONObject();
				JSONObject rows = new JSONObject();
				rows.put("F_CRUser",          user.getUserId());
				rows.put("F_CRUserName",      user.getUserName());
				rows.put("F_CRUserIcon",      user.getUserPhoto());
				rows.put("F_CRDATE",          "");
				rows.put("Content",           "我发现了这个声音，大家快来听听");
				rows.put("HandleType",        "1");
				rows.put("PublishType", "1");
				rows.put("ForwardAudioID",    m.getAudioId());
				// ForwardAudioGUID is derived from the media location by Dynamic.pickGUID;
				// F_CRDATE is sent empty.
				rows.put("ForwardAudioGUID",  Dynamic.pickGUID(m.getLocation()));
				rows.put("ForwardAudioIcon",  m.getPictureUrl());
				rows.put("ForwardAudioName",  m.getTitle());
				rows.put("ForwardAudioBrief", m.getDescription());
				obj.put("D_Dynamics", rows);
				object = JNTV.insertOrUpdate(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public void handleParsedResult(Object o) {

		}

		@Override
		public Object parseResultJSON(JSONObject res) {
			Toast.makeText(JNTVApplication.getAppContext(), "转采声音成功", Toast.LENGTH_SHORT).show();
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "转采声音失败";
		}

		@Override
		public void afterAll() {
			mProgress.dismiss();
		}
	}

	/**
	 * 根据主播ID获取主播信息
	 */
	private JSONObject mAnchorObj;
	/**
	 * Anchor record from UserTable; when mLastAnchorId equals the requested id, QueryAnchorT sends
	 * no request.
	 */
	private String mLastAnchorId;
	private class QueryAnchorT extends AsyncT {
		public QueryAnchorT(Context c) {
			super(c);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			JSONObject object = null;
			String anchorId = (String)params[0];
			// Only a non-empty id that differs from mLastAnchorId is queried; otherwise doRequest
			// returns null.
			if (!TextUtils.isEmpty(anchorId)
					   && (mLastAnchorId == null || !mLastAnchorId.equals(anchorId))) {
				object = JNTV.queryByPrimarykey("UserTable", anchorId);
			}
			return object;
		}

		@Override
		public void handleParsedResult(Object o) {
			// Null and non-JSONObject values are ignored; a record fills the anchor photo from
			// Profile and the name from UserName.
			if (o != null && o instanceof JSONObject) {
				mAnchorObj = (JSONObject)o;
				String profile = mAnchorObj.optString("Profile");
				mImageLoader.displayImage(Dynamic.getPhotoUrl(profile), mAnchorPhoto, DisplayOptions.photoOpts());
				mAnchorName.setText(mAnchorObj.optString("UserName"));
			}
		}

		@Override
		public Object parseResultJSON(JSONObject res) {
			if (res != null) {
				JSONObject resObj = res.optJSONObject("ResponseObject");
				if (resObj != null) {
					// Returns the UserTable object of the response, or null when the response or
					// ResponseObject is missing.
					return resObj.optJSONObject("UserTable");
				}
			}
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {

		}
	}

	/**
	 * 根据AudioID查询音频详情
	 */
	private JSONObject mMediaObj;
	/**
	 * When mLastAudioId equals the requested id, QueryAudioT sends no request.
	 */
	private String mLastAudioId;
	private class QueryAudioT extends AsyncT {
		public QueryAudioT(Context c) {
			super(c);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			JSONObject object = null;
			String audioId = (String)params[0];
			// Only a non-empty id that differs from mLastAudioId is queried; otherwise doRequest
			// returns null.
			if (!TextUtils.isEmpty(audioId)
					   && (mLastAudioId == null || !mLastAudioId.equals(audioId))) {
				object = JNTV.queryByPrimarykey("D_Audio", audioId);
			}
			return object;
		}

		@Override
		public void handleParsedResult(Object o) {
			if (o != null && o instanceof JSONObject) {
				// PraiseTimes becomes the like count shown, which the like and unlike branches
				// then change locally by one.
				mMediaObj = (JSONObject)o;
				//点赞的数目
				mGoodTextView.setText(mMediaObj.optString("PraiseTimes"));
			}
		}

		@Override
		public Object parseResultJSON(JSONObject res) {
			if (res != null) {
				JSONObject resObj = res.optJSONObject("ResponseObject");
				if (resObj != null) {
					// The record is stored in mAudioJson as well as returned, and that field is
					// what the download button checks.
					mAudioJson = resObj.optJSONObject("D_Audio");
					return mAudioJson;
				}
			}
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {

		}
	}

	public class MyServiceConnection implements ServiceConnection{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to DownloadService.DownloadBinder, so the service must return
			// that type; the iv_download handler calls it.
			mDownloadBinder = (DownloadService.DownloadBinder)service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}
}
