/*
 * Plays a channel's live stream or a replayed program through the shared AudioServiceController,
 * and shows the program's name, icon, blurred backdrop, begin and end times and a seek bar.
 * getPassData reads the page type and a Media from the intent. It then either queries program
 * details directly or first asks Model12 for the channel's current program id. Details return
 * through mLiveMsgCallback into mCurrentProgram and refreshUI, which loads the icon (blurred on
 * BlurThread, applied by PlayHandler) and, in live mode, starts the advert and program-switch
 * services. The bound services call back to show adverts and, when a program ends, to re-query the
 * live program, while updateProgress moves the seek bar.
 */
package com.landalin.jntv.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.adapter.PlayAnchor;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.GetAppendixMsg;
import com.landalin.jntv.model.Model12;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.RedirectActivity;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadingListener;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.PlayUtil;
import com.landalin.jntv.tool.ShareConstant;
import com.landalin.jntv.view.OnGestureListener;
import com.landalin.jntv.view.PlayAnchorLayout;
import com.landalin.jntv.view.PlaySeekbarGroup;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import libcore.io.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.VLCCallbackTask;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 频道直播，节目回听界面
 *
 */
public class PlayProgramActivity extends NoTitleFragmentActivity implements View.OnClickListener, IAudioPlayer,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Message code PlayHandler handles after BlurThread has stored mBluredBitmap.
	 */
	private static final int MSG_UPDATE_BLUR = 5;
	/**
	 * Preferences key for the review seek bar progress in seconds; written before opening the
	 * recording page, read and then removed by the next startPlayProgram that loads a new media.
	 */
	public static final String TAG_SAVE_PROGRESS = "current_progress";
	/**
	 * Preferences key for the current media as a JSON string, saved by the record button and
	 * rebuilt in onResume to restart playback.
	 */
	public static final String TAG_SAVE_MEDIA = "playing_media";
	public static final String TAG_REVIEW_DATE = "review_listener_date";
	public static final String TAG_REVIEW_POSITION = "review_listener_position";
	public static final String TAG_REVIEW_MSGS = "review_listener_msg";
	public static final String TAG_LIVE_STATUS = "live_listener_status";

	/**
	 * Design width in pixels; getRealSize scales design sizes by mScreenWidth / 640.
	 */
	public static final int WIDTH_STAND = 640;// 标准屏幕宽度;

	/**
	 * Intent extra naming the page type; an empty or missing value is treated as TAG_TYPE_LIVE by
	 * getPassData.
	 */
	public static final String TAG_TYPE = "program_type";
	public static final String TAG_TYPE_LIVE = "type_live";
	public static final String TAG_TYPE_REVIEW = "type_review";
	/**
	 * When this is the only extra reaching onNewIntent, the page switches to live mode and
	 * re-queries the channel's live media.
	 */
	public static final String TAG_TYPE_MENU_LIVE = "return_by_press_live_in_menu";

	public static final String TAG_AUDIO = "audio_listener";

	/**
	 * Static, so shared by every instance: set when the user pauses with the play button; while it
	 * is true startPlayProgram returns without playing, which stops the automatic restarts from
	 * overriding the pause.
	 */
	public static boolean IS_USER_PAUSED = false;

	private GestureDetector mFlingDetector;

	private ImageLoader mImageLoader;


	private PlayHandler mPlayHandler;

	/**
	 * Last downloaded program icon; used by the enlarged preview and required before sharing.
	 */
	private Bitmap mIconBitmap;
	/**
	 * Written on BlurThread and read on the main thread by PlayHandler after MSG_UPDATE_BLUR
	 * arrives.
	 */
	private Bitmap mBluredBitmap;

	private Dialog mIconPreviewDialog;

	private ImageView mProgramIcon;
	private LinearLayout mBlurLayout;
	private RelativeLayout mIconContainer;

	private TextView mStartTime;
	private TextView mEndTime;

	private SeekBar mSeekBar;

	private TextView mProgressView;

	private ImageButton mPlayBtn;

	/**
	 * Most recent program-detail query; queryUIData will not start another while this one reports
	 * it is not over.
	 */
	private GetAppendixMsg mQueryProgramMsgTask;

	private PlayAnchorLayout mAnchorLayout;


	private ImageView mAdvertiseView;
	/**
	 * Advert list from the latest detail result; onTimeStart shows adverts only when this is
	 * non-null.
	 */
	private JSONArray mAdvertiseArray;

	/**
	 * Set in mAdvertiseConnection once bound; onDestroy unbinds only when it has been received.
	 */
	private AdvertismentOnTimeService.TimeBinder mAdvertiseBinder;

	private SwitchProgramTimeService.TimeBinder mSwitchProgramBinder;

	private AudioServiceController mAudioController;
	private Media mCurrentMedia;

	/**
	 * 是否从录制后返回播放页，即是否需要重新播放
	 */
	private boolean mReturnFromRecord = false;


	/**
	 * Program details ("D_Program") being shown; null until the first detail query returns one,
	 * and several buttons check it.
	 */
	private JSONObject mCurrentProgram;

	private TextView mPlayStatus;

	/**
	 * 页面类型
	 */
	private String mPageType = TAG_TYPE_LIVE;
	
	public int mScreenWidth;

	/**
	 * Program length in seconds from begin to end time; used as the seek bar max and as the
	 * divisor when placing the thumb label.
	 */
	private long mSeekbarMax;
	
	/**
	 * Thumb drawable size and the "00:00" text bounds, measured in onCreate so onProgressChanged
	 * can centre the time label over the thumb.
	 */
	private int mThmbIconWith = 0;
	private int mThmbIconHeght = 0;
	private int mThmbTextHeight;
	private int mThmbTextWidth;
	private TextView mTitleView;
	
	/**
	 * Current wall-clock time as hours and minutes, compared with the program begin time in live
	 * mode.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

	@Override
	protected void onCreate(Bundle savedInstance) {

		super.onCreate(savedInstance);

		mScreenWidth = FileUtil.getScreenWidth(this);
		
		// Measured from the drawable before layout, so label placement does not wait for the seek
		// bar to be measured.
		Drawable drawThumb = getResources().getDrawable(R.drawable.thumb_play_seekbar);
		mThmbIconWith = drawThumb.getIntrinsicWidth();
		mThmbIconHeght = drawThumb.getIntrinsicHeight();

		{
			// A 10dp sample of the HH:mm label gives the text width and height used to centre it.
			TextPaint thumbPaint = new TextPaint();
			thumbPaint.setTextSize(FileUtil.dip2px(this, 10));
			Rect rect = new Rect();
			String sampleString = "00:00";
			thumbPaint.getTextBounds(sampleString, 0, sampleString.length(), rect);
			mThmbTextHeight = rect.height();
			mThmbTextWidth = rect.width();
		}

		// Handler holds the activity only weakly, so a pending blur message does not keep a
		// finished activity alive.
		mPlayHandler = new PlayHandler(this);

		mImageLoader = ImageLoader.getInstance();

		mAudioController = AudioServiceController.getInstance();
		setContentView(R.layout.act_play_program);

		findViewById(R.id.iv_back).setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.tv_title);

		ImageButton setAlarms = (ImageButton) findViewById(R.id.btn_set_alarm);
		setAlarms.setOnClickListener(this);
		mBlurLayout = (LinearLayout) findViewById(R.id.ll_blur);
		mIconContainer = (RelativeLayout) findViewById(R.id.rl_icon);

		mProgramIcon = (ImageView) findViewById(R.id.iv_icon);
		mProgramIcon.setOnClickListener(this);

		mPlayStatus = (TextView) findViewById(R.id.tv_msg);
		mAdvertiseView = (ImageView) findViewById(R.id.iv_advertisment);
		mAdvertiseView.setOnClickListener(this);

		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);

		mProgressView = (TextView) findViewById(R.id.tv_seekbar);

		mStartTime = (TextView) findViewById(R.id.tv_start_time);

		mEndTime = (TextView) findViewById(R.id.tv_total_time);

		findViewById(R.id.btn_menu).setOnClickListener(this);

		mPlayBtn = (ImageButton) findViewById(R.id.btn_play_pause);
		mPlayBtn.setOnClickListener(this);

		findViewById(R.id.btn_record).setOnClickListener(this);

		mAnchorLayout = (PlayAnchorLayout) findViewById(R.id.anchorLayout);
		
		findViewById(R.id.iv_phone).setOnClickListener(this);
		findViewById(R.id.iv_comment).setOnClickListener(this);
		findViewById(R.id.iv_share).setOnClickListener(this);
		findViewById(R.id.iv_more).setOnClickListener(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.sv_head).setOnTouchListener(this);

		mFlingDetector = new GestureDetector(this, mFlingListener);

		// Page type must be known before the check below, so intent data is read first; it may
		// also start playback and queries.
		getPassData(getIntent());

		mAudioController.bindAudioService(PlayProgramActivity.this);

		// Advert and program-switch services are bound only for live pages; a page opened as
		// review and later switched to live by onNewIntent does not bind them here.
		if (TAG_TYPE_LIVE.equals(mPageType)) {

			bindAdvertiseService();

			bindSwitchProgramService();

		}
		
		initLayoutParams();
	}

	/**
	 * 获取传递过来的数据
	 * 
	 * @param intent
	 */
	public void getPassData(Intent intent) {

		// Page type decides below how the Media is chosen and whether playback starts.
		mPageType = intent.getStringExtra(TAG_TYPE);
		
		if(TextUtils.isEmpty(mPageType)){
			mPageType = TAG_TYPE_LIVE;
		}
		
		switch (mPageType) {
		case TAG_TYPE_LIVE:

			// A "media" list with an "index" selects the channel; without a list the media already
			// loaded in the audio controller is reused.
			ArrayList<Media> mediaList = intent.getParcelableArrayListExtra("media");

			int indexInRadioList = intent.getIntExtra("index", -1);
			if (mediaList != null) {
				mCurrentMedia = mediaList.get(indexInRadioList);
			} else {
				// 获取当前播放的Media
				mCurrentMedia = mAudioController.getCurrentMedia();
			}

			// 查询当前所播放是否是时刻表报错则重新获取Media
			boolean programAvaiable = PlayUtil.validateProgramRealTime(mCurrentMedia);

			// When PlayUtil.validateProgramRealTime accepts the media, its stored CurrentProgramId
			// is queried directly; otherwise Model12 fetches the channel's D_Media record by audio
			// id and mQueryLiveProgramCallback decides what to load.
			if (programAvaiable) {

				JSONObject mediaObject = null;
				try {
					mediaObject = new JSONObject(mCurrentMedia.getJsonObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				queryUIData(mediaObject.optString("CurrentProgramId"));
			} else {
				Model12 queryLiveProgram = new Model12(mQueryLiveProgramCallback, "D_Media",
						mCurrentMedia.getAudioId());
				queryLiveProgram.execute();
			}

			break;
		// Review mode starts playback only when a new media list arrived; otherwise the
		// controller's current media keeps playing and only the UI data is refreshed.
		case TAG_TYPE_REVIEW:

			mediaList = intent.getParcelableArrayListExtra("media");

			indexInRadioList = intent.getIntExtra("index", -1);
			if (mediaList != null) {
				// 设置当前的Media
				mCurrentMedia = mediaList.get(indexInRadioList);

				startPlayProgram();
			} else {
				// 获取当前播放的Media
				mCurrentMedia = mAudioController.getCurrentMedia();
			}

			queryUIData(mCurrentMedia.getProgramId());
			break;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle bundle = intent.getExtras();

		if (bundle != null) {

			Set<String> keySets = bundle.keySet();

			// More than one extra is treated as a full launch and run through getPassData again;
			// exactly one extra is checked for the menu's live flag.
			if (keySets.size() > 1) {
				getPassData(intent);
			}

			else if (keySets.size() == 1) {
				Iterator<String> keyIterator = keySets.iterator();
				while (keyIterator.hasNext()) {
					String keyParams = keyIterator.next();

					if (!TextUtils.isEmpty(keyParams) && keyParams.equals(TAG_TYPE_MENU_LIVE)) {

						mPageType = TAG_TYPE_LIVE;

						// mQueryLiveCallback switches playback only if the returned MediaUrl
						// differs from the current location.
						Model12 queryPlayingProgram = new Model12(mQueryLiveCallback, "D_Media",
								mCurrentMedia.getAudioId());
						queryPlayingProgram.execute();
					}

				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers this IAudioPlayer with the controller; onPause removes it again.
		mAudioController.addAudioPlayer(this);

		// 从播放录制返回的
		if (mReturnFromRecord) {

			// 标志归为
			mReturnFromRecord = false;

			// Media saved by the record button; an empty value means nothing was saved, so
			// playback is left as it is.
			String playingObject = PreferenceManager.getDefaultSharedPreferences(this).getString(TAG_SAVE_MEDIA, "");
			if (!TextUtils.isEmpty(playingObject)) {

				try {
					// If parsing fails, startPlayProgram is skipped but the live check below still
					// runs on the previous media.
					mCurrentMedia = Media.fromJSON(new JSONObject(playingObject), true);
					startPlayProgram();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (TAG_TYPE_LIVE.equals(mPageType)) {
					// 查询当前所播放是否是时刻表报错则重新获取Media
					boolean programAvaiable = PlayUtil.validateProgramRealTime(mCurrentMedia);

					if (!programAvaiable) {
						Model12 queryLiveProgram = new Model12(mQueryLiveProgramCallback, "D_Media",
								mCurrentMedia.getAudioId());
						queryLiveProgram.execute();
					}
				}

			}

		}

		// Playback may have been changed on another screen, so the button icon is resynced on
		// every resume.
		refreshPlayStatus();
	}
	
	/**
	 * sel_play_play is shown while playing and sel_play_pause otherwise, the same pairing onClick
	 * uses.
	 */
	public void refreshPlayStatus() {
		// 刷新播放按钮
		if (mAudioController.isPlaying()) {
			mPlayBtn.setImageResource(R.drawable.sel_play_play);
		} else {
			mPlayBtn.setImageResource(R.drawable.sel_play_pause);
		}
	}

	@Override
	protected void onDestroy() {

		// The connection fields are always set, so the binder check decides whether binding
		// completed before unbinding.
		if (mAdvertiseConnection != null && mAdvertiseBinder != null) {
			unbindService(mAdvertiseConnection);
		}

		if (mSwitchProgramConnection != null && mSwitchProgramBinder != null) {
			unbindService(mSwitchProgramConnection);
		}

		super.onDestroy();
	}

	/**
	 * 开始播放节目
	 */
	private void startPlayProgram() {

		// A media without a location is ignored.
		if (mCurrentMedia != null && !TextUtils.isEmpty(mCurrentMedia.getLocation())) {

			// 用户手动暂停时不自动播放
			if((IS_USER_PAUSED)){
				return ;
			}

			String shouldUrl = mCurrentMedia.getLocation();

			// 如果我们要播放的节目不是当前播放的节目，那么我们就播放显示的节目Media

			if (!shouldUrl.equals(mAudioController.getCurrentMediaLocation())) {

				// loadMedia runs in run(); play, the saved-progress seek and the icon change wait
				// for onPostExecute.
				new VLCCallbackTask(this) {
					@Override
					public void run() {

						ArrayList<Media> mediaList = new ArrayList<Media>();

						mediaList.add(mCurrentMedia);
						mAudioController.loadMedia(mediaList, 0, false);

					}

					@Override
					protected void onPostExecute(Void result) {
						mAudioController.play();

						// 播放节目的时候，将播放回听时保存的seekbar位置，跳转过来。
						int reviewPlayProgress = PreferenceManager.getDefaultSharedPreferences(PlayProgramActivity.this)
								.getInt(TAG_SAVE_PROGRESS, 0);
						if (reviewPlayProgress != 0) {
							mAudioController.setTime(reviewPlayProgress * 1000);

							// 用了一次后，就清空缓存数据
							SharedPreferences.Editor editor = PreferenceManager
									.getDefaultSharedPreferences(PlayProgramActivity.this).edit();
							editor.remove(TAG_SAVE_PROGRESS);
							editor.apply();
						}
						mPlayBtn.setImageResource(R.drawable.sel_play_play);
					}
				}.execute();

			} else if (!mAudioController.isPlaying()) {
				mAudioController.play();
			}

		}

	}

	@Override
	protected void onPause() {
		mAudioController.removeAudioPlayer(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_more:
			Toast.makeText(this, "暂时还没有功能哦，敬请期待~", Toast.LENGTH_LONG).show();
			break;
		case R.id.iv_icon:

			// Preview dialog shows the icon as a square as wide as the screen; tapping anywhere on
			// it closes it.
			mIconPreviewDialog = new Dialog(this, R.style.Translucent_Big);
			View view = LayoutInflater.from(this).inflate(R.layout.icon_big, null);
			ImageView iconView = (ImageView) view.findViewById(R.id.iv);

			{
				LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();

				iconLayoutParams.width = FileUtil.getScreenWidth(this);
				iconLayoutParams.height = FileUtil.getScreenWidth(this);
			}

			if (mIconBitmap != null) {
				iconView.setImageBitmap(mIconBitmap);
			} else {
				iconView.setImageResource(R.drawable.big_user_icon);
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mIconPreviewDialog.dismiss();
				}
			});

			mIconPreviewDialog.setContentView(view);
			mIconPreviewDialog.show();
			break;
		case R.id.btn_set_alarm:
			Toast.makeText(this, "定时", 0).show();
			startActivity(new Intent(this, ClockStopActivity.class));
			break;
		case R.id.btn_play_pause:

			// Pausing sets IS_USER_PAUSED so automatic restarts stay off; resuming clears it
			// first, since startPlayProgram would otherwise return at once.
			if (mAudioController.isPlaying()) {
				mAudioController.pause();
				IS_USER_PAUSED = true;
				mPlayBtn.setImageResource(R.drawable.sel_play_pause);
			} else {
				IS_USER_PAUSED = false;
				startPlayProgram();
				mPlayBtn.setImageResource(R.drawable.sel_play_play);
			}

			break;
		case R.id.btn_record:

			// Recording needs a logged-in user; LoginUtils.loginToDo decides.
			if (LoginUtils.loginToDo(this)) {

				// Tells onResume to rebuild and replay the saved media on return from the
				// recording page.
				mReturnFromRecord = true;

				{
					JSONObject jsonObject = null;
					try {
						// Current program id and media URL are added so Media.fromJSON in onResume
						// can rebuild the same playback.
						jsonObject = new JSONObject(mCurrentMedia.getJsonObject());

						jsonObject.put("CurrentProgramId", mCurrentMedia.getProgramId());
						jsonObject.put("MediaUrl", mCurrentMedia.getLocation());

					} catch (JSONException e) {
						e.printStackTrace();
					}

					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
					editor.putString(TAG_SAVE_MEDIA, "" + jsonObject);

					// 如果当前是回听界面
					if (TAG_TYPE_REVIEW.equals(mPageType)) {
						// 更新editor进度
						int reviewPlayedProgess = mSeekBar.getProgress();
						editor.putInt(TAG_SAVE_PROGRESS, reviewPlayedProgess);

						System.err.println("xxxxxxxxxxxxx" + reviewPlayedProgess);
					}

					// commit writes synchronously, so the values are stored before the next
					// activity starts.
					boolean saveProgess = editor.commit();

					System.err.println("xxxxxxxxxxxxx" + saveProgess);

				}
				startActivity(new Intent(this, PlayRecordActivity.class));
			}

			break;
		case R.id.iv_comment:

			if (mCurrentMedia != null) {
				RedirectActivity.re2PlayComment(this, mCurrentMedia.getAudioId(), "");
			} else {
				Toast.makeText(JNTVApplication.getAppContext(), "该频道中CurrentProgramId没有维护！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.iv_share:
			// Sharing needs both program details and the icon; the icon is cached through FileUtil
			// and the link is PLAYLIVE_BASEURL plus the media's RowKey.
			if(mCurrentProgram != null && mIconBitmap != null){
				FileUtil.saveIcon2Cache4Share(this, mIconBitmap);
				JSONObject audioObject = null;
				try {
					audioObject = new JSONObject(mCurrentMedia.getJsonObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String programIconUrl = Dynamic.getPhotoUrl(mCurrentMedia.getPictureUrl());
				ShareConstant.share2ThirdPlatformNoPlay(this, null, programIconUrl, mTitleView.getText().toString(), "", JNTV.PLAYLIVE_BASEURL + audioObject.optString("RowKey"));
			} else {
				Toast.makeText(JNTVApplication.getAppContext(), "该频道中CurrentProgramId没有维护！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.iv_advertisment:
			// Opens the advert the bound service currently reports, using its Name as title and
			// its Url as the page.
			JSONObject advertiseObject = mAdvertiseBinder.getAdvertiseOjbect();

			String redirectUrl = advertiseObject.optString("Url");

			RedirectActivity.re2WebPage(this, advertiseObject.optString("Name"), redirectUrl);

			break;
		case R.id.iv_phone:

			// DialogUtil returns null when the program has no hotline number, which shows the
			// toast instead.
			if (mCurrentProgram != null) {

				Dialog phoneDialog = DialogUtil.playCallDialog(this, mCurrentProgram);

				if (phoneDialog != null) {
					phoneDialog.show();
				} else {
					Toast.makeText(this, "无热线电话", Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(JNTVApplication.getAppContext(), "该频道中CurrentProgramId没有维护！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_menu:
			if (mCurrentMedia != null) {
				RedirectActivity.re2MenuActivity(this, mCurrentMedia);
			}

			break;
		}

	}

	@Override
	public void update() {

	}

	/**
	 * Waits until refreshUI has set the begin time. Live mode counts seconds from begin to now,
	 * e.g. begin 08:00 at 08:15 gives FileUtil.totalSeconds of 08:00:00 and 08:15:00; review mode
	 * uses media time in ms divided by 1000.
	 */
	@Override
	public void updateProgress() {

		// 更新seekbar在线观看的时候，以现在时间为当前进度，离线观看的时候，以当前播放到的媒体进度为seekbar进度
		if (!TextUtils.isEmpty(mStartTime.getText().toString())) {
			int progress;
			if (TAG_TYPE_LIVE.equals(mPageType)) {
				Date date = new Date();
				String playProgress = dateFormat.format(date);
				progress = FileUtil.totalSeconds(mStartTime.getText().toString().trim() + ":00", playProgress + ":00");
			} else {
				progress = (int) mAudioController.getTime() / 1000;
			}
			mSeekBar.setProgress(progress);
		}

	}

	/**
	 * A horizontal fling longer than 50 px and faster than 50 opens program details when swiping
	 * left and the menu when swiping right; every fling is consumed.
	 */
	OnGestureListener mFlingListener = new OnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			if ((e1 == null) || (e2 == null)) {
				return true;
			}

			if ((e1.getX() - e2.getX() > 50) && (Math.abs(velocityX) > 50)) {// 向左滑
				// 滑动到节目详情界面
				if (mCurrentProgram != null) {
					RedirectActivity.re2ProgramDetailActivity(PlayProgramActivity.this, mCurrentProgram);
				}

				return true;
			} else if ((e2.getX() - e1.getX() > 50) && (Math.abs(velocityX) > 50)) {// 向右滑
				if (mCurrentMedia != null) {
					RedirectActivity.re2MenuActivity(PlayProgramActivity.this, mCurrentMedia);
				}
				return true;
			}
			return true;
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// performClick is called so the header stays accessible while touches go to the gesture
		// detector.
		v.performClick();

		return mFlingDetector.onTouchEvent(event);
	}

	/**
	 * Static with a weak reference: a message arriving after the activity is collected is ignored.
	 */
	static class PlayHandler extends Handler {

		private WeakReference<PlayProgramActivity> weakReference;

		public PlayHandler(PlayProgramActivity activity) {
			weakReference = new WeakReference<PlayProgramActivity>(activity);
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			PlayProgramActivity playActivity = weakReference.get();

			if (playActivity != null) {
				switch (msg.what) {
				case MSG_UPDATE_BLUR:
					// Background is set with setBackground from API 16 and the deprecated
					// setBackgroundDrawable below it.
					playActivity.mProgramIcon.setDrawingCacheEnabled(false);
					if (Build.VERSION.SDK_INT >= 16) {// sdk版本不低于16
						playActivity.mBlurLayout.setBackground(new BitmapDrawable(playActivity.getResources(),
								playActivity.mBluredBitmap));
					} else {
						// 低版本使用旧接口
						playActivity.mBlurLayout.setBackgroundDrawable((new BitmapDrawable(playActivity.getResources(),
								playActivity.mBluredBitmap)));
					}

					if (playActivity.mAudioController != null || playActivity.mAudioController.isPlaying()) {
						playActivity.startPlayProgram();
					}

					break;
				}
			}
		}
	}

	/**
	 * Blurs the icon off the main thread; mPlayHandler was created on the main thread, so the view
	 * update it triggers runs there.
	 */
	class BlurThread extends Thread {

		private Bitmap srcBitmap;

		public BlurThread(Bitmap srcBitmap) {
			this.srcBitmap = srcBitmap;
		}

		@Override
		public void run() {

			mBluredBitmap = FileUtil.blur(srcBitmap);
			mPlayHandler.sendEmptyMessage(MSG_UPDATE_BLUR);
		}

	}

	/**
	 * GetAppendixMsg result holds "D_Program" and "D_Advert"; the advert array is replaced even
	 * when absent, but the UI refreshes only when a program is present. Failures are ignored.
	 */
	ModelCallback mLiveMsgCallback = new ModelCallback() {

		public void onGetCorrectResult(Object object) {

			try {
				JSONObject appendixObject = new JSONObject("" + object);
				mCurrentProgram = appendixObject.optJSONObject("D_Program");
				mAdvertiseArray = appendixObject.optJSONArray("D_Advert");

				if (mCurrentProgram != null) {
					refreshUI();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		};

		public void onFail(String failMsg) {

		};
	};

	/**
	 * Called by SwitchProgramTimeService when the end_time it was given is reached; in live mode
	 * it re-queries the channel to load the next program.
	 */
	SwitchProgramTimeService.TimeInterface mDueSwitchProgram = new SwitchProgramTimeService.TimeInterface() {

		@Override
		public void onTimeout() {
			// 时间到，切换新的节目

			if (TAG_TYPE_LIVE.equals(mPageType)) {

				Model12 queryPlayingProgram = new Model12(mQueryLiveProgramCallback, "D_Media",
						mCurrentMedia.getAudioId());
				queryPlayingProgram.execute();

			}
		}
	};

	/**
	 * Compares the channel's fresh CurrentProgramId with the RowKey of the shown program: a
	 * different id triggers queryUIData, while an equal id or an empty RowKey leaves the UI alone.
	 * With no program shown yet, the id is queried directly.
	 */
	ModelCallback mQueryLiveProgramCallback = new ModelCallback() {

		public void onGetCorrectResult(Object object) {
			try {
				JSONObject queryedMediaObject = null;
				queryedMediaObject = new JSONObject("" + object);
				String queryedProgramId = queryedMediaObject.optString("CurrentProgramId");

				// 如果当前拥有的节目为Null，则更新
				if (mCurrentProgram == null) {
					queryUIData(queryedProgramId);
				} else {

					String playingProgramId = mCurrentProgram.optString("RowKey");

					// 如果获取到的节目字段不为空,且不相同，则刷新UI。
					if (!TextUtils.isEmpty(playingProgramId) && !playingProgramId.equals(queryedProgramId)) {
						queryUIData(queryedProgramId);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		};

		public void onFail(String failMsg) {

		};
	};

	/**
	 * When the channel's MediaUrl differs from the playing location, a new Media is built from the
	 * record, played, and its program details queried; the same URL changes nothing.
	 */
	ModelCallback mQueryLiveCallback = new ModelCallback() {

		public void onGetCorrectResult(Object object) {
			try {
				JSONObject queryedMediaObject = null;
				queryedMediaObject = new JSONObject("" + object);
				String shouldLiveUrl = queryedMediaObject.optString("MediaUrl");

				String playingUrl = mCurrentMedia.getLocation();

				if (!shouldLiveUrl.equals(playingUrl)) {

					Media liveMedia = Media.fromJSON(queryedMediaObject, true);
					mCurrentMedia = liveMedia;
					startPlayProgram();

					queryUIData(queryedMediaObject.optString("CurrentProgramId"));

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		};

		public void onFail(String failMsg) {

		};
	};

	/**
	 * onTimeStart shows the advert icon only in live mode after an advert list has loaded; the tag
	 * records the URL being loaded, with default_icon as the listener's fallback bitmap.
	 */
	AdvertismentOnTimeService.OnTimeOutCallback mAdvertiseCallback = new AdvertismentOnTimeService.OnTimeOutCallback() {

		@Override
		public void onTimeStart(JSONObject advertiseObject) {

			// 只有直播的时候才显示广告
			if (mAdvertiseArray != null && TAG_TYPE_LIVE.equals(mPageType)) {
				mAdvertiseView.setVisibility(View.VISIBLE);

				String iconUrl = Dynamic.formURL(advertiseObject.optString("Icon"));
				mAdvertiseView.setTag(iconUrl);
				mImageLoader.loadImage(iconUrl, DisplayOptions.musicOpts(), new ImageLoadingListener(mAdvertiseView,
						FileUtil.drawableToBitmap(PlayProgramActivity.this, R.drawable.default_icon)));
			}

		}

		@Override
		public void onTimeOut() {
		}
	};

	/**
	 * 查询节目信息
	 * 
	 * @param programId
	 *            节目ID
	 */
	public void queryUIData(String programId) {

		// Without a current media nothing is queried; while an earlier query is unfinished the new
		// id is dropped, not queued.
		if (mCurrentMedia != null) {

			// 上一次查询任务未完成之前，不再提交查询任务
			if (null != mQueryProgramMsgTask) {
				if (!mQueryProgramMsgTask.isTaskOver()) {
					return;
				}
			}

			mQueryProgramMsgTask = new GetAppendixMsg(mLiveMsgCallback, programId);
			mQueryProgramMsgTask.execute();
		}

	}

	ServiceConnection mAdvertiseConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Keeps the binder for onDestroy and the advert click, and registers
			// mAdvertiseCallback with the service.
			mAdvertiseBinder = (AdvertismentOnTimeService.TimeBinder) service;
			mAdvertiseBinder.getService().setCallback(mAdvertiseCallback);
		}
	};

	ServiceConnection mSwitchProgramConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mSwitchProgramBinder = (com.landalin.jntv.activity.SwitchProgramTimeService.TimeBinder) service;
			mSwitchProgramBinder.getService().setTimeInterface(mDueSwitchProgram);
		}
	};

	void bindAdvertiseService() {
		Intent onTimeService = new Intent(this, AdvertismentOnTimeService.class);
		// BIND_AUTO_CREATE creates the service if it is not already running.
		bindService(onTimeService, mAdvertiseConnection, BIND_AUTO_CREATE);
	}

	void bindSwitchProgramService() {
		Intent onTimeService = new Intent(this, SwitchProgramTimeService.class);
		bindService(onTimeService, mSwitchProgramConnection, BIND_AUTO_CREATE);
	}

	private void startAdvertiseOnTimeService() {

		// Started only with a non-empty advert list, passed as a JSON string in
		// "object_advertise".
		if (mAdvertiseArray != null && mAdvertiseArray.length() > 0) {
			// 广告
			Intent intent = new Intent(PlayProgramActivity.this, AdvertismentOnTimeService.class);
			intent.putExtra("object_advertise", mAdvertiseArray + "");
			startService(intent);
		}
	}

	private void startSwitchProgramTimeService() {

		// The service gets the program's F_EndTime string to time the switch to the next program.
		Intent intent = new Intent(PlayProgramActivity.this, SwitchProgramTimeService.class);
		intent.putExtra("end_time", mCurrentProgram.optString("F_EndTime"));
		startService(intent);
	}

	/**
	 * 刷新UI
	 */
	private void refreshUI() {

		// Caller guarantees mCurrentProgram is non-null.
		mTitleView.setText(mCurrentProgram.optString("Name"));

		String iconUrl = Dynamic.formURL(mCurrentProgram.optString("Icon"));

		{// 拿到节目Icon
			// Volley request with max width and height 0, so the bitmap is not scaled down;
			// success stores the icon and starts the blur, failure shows default_icon.
			ImageRequest request = new ImageRequest(iconUrl, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					mProgramIcon.setImageBitmap(bitmap);
					mIconBitmap = bitmap;

					new BlurThread(bitmap).start(); // 后台线程计算高斯模糊的值，然后更新UI
				}
			}, 0, 0, null, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mProgramIcon.setImageResource(R.drawable.default_icon);
				}
			});
			VolleySingleton.getInstance(JNTVApplication.getAppContext()).getRequestQueue().add(request);
		}

		
		mPlayStatus.setText(mCurrentMedia.getFM());
		// In live mode both timing services are restarted on every refresh, so each new program
		// re-arms them.
		if (TAG_TYPE_LIVE.equals(mPageType)) {
			mPlayStatus.append("\t\t直播中...");

			startAdvertiseOnTimeService();
			startSwitchProgramTimeService();
		} else {
			mPlayStatus.append("\t\t回听中...");
		}

		String beginTime = mCurrentProgram.optString("F_BeginTime");

		String endTime = mCurrentProgram.optString("F_EndTime");

		mStartTime.setText(beginTime);
		mProgressView.setText(beginTime);

		mEndTime.setText(endTime);

		// E.g. 08:00 to 09:30 gives a max of 5400 seconds; if either time is empty the previous
		// max is kept.
		if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)) {
			mSeekbarMax = FileUtil.totalSeconds(beginTime.trim() + ":00", endTime.trim() + ":00");
		}

		mSeekBar.setMax((int) mSeekbarMax);

		// Anchor row is shown only when PlayUtil returns a list.
		ArrayList<PlayAnchor> anchorList = PlayUtil.assembleAnchorMsg(this, mCurrentProgram);

		if (anchorList != null) {
			mAnchorLayout.setVisibility(View.VISIBLE);
			mAnchorLayout.setData(anchorList);
		} else {
			mAnchorLayout.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Needs a known max to avoid dividing by zero. Example: bar width 440, thumb 40, text 30,
		// progress 2700 of 5400 gives 400 × 0.5 + (40 - 30) / 2 = 205 px.
		if (mSeekbarMax > 0) {
			// 更新seekbar小图标文字的位置
			{
				int paddingLeft = (int) (((double) (mSeekBar.getWidth() - mThmbIconWith)) * (progress / (double) mSeekbarMax))
						+ (mThmbIconWith - mThmbTextWidth) / 2;

				// Top centres the label over the thumb plus 8dp; right and bottom are just the
				// screen width.
				mProgressView.layout(paddingLeft, (mThmbIconHeght - mThmbTextHeight) / 2 + FileUtil.dip2px(this, 8), mScreenWidth, mScreenWidth);
			}

			// 根据拖动的位置更新seekbar的文字显示
			if (TAG_TYPE_LIVE.equals(mPageType)) {

				Date date = new Date();
				mProgressView.setText(dateFormat.format(date));

			} else {
				String startTime = mStartTime.getText().toString().trim();
				String endTime = mEndTime.getText().toString().trim();

				String playingTime = FileUtil.getCheckTimeByProgress((progress / (double) mSeekbarMax), startTime, endTime);

				mProgressView.setText(playingTime);
			}

		}

		// 只有回听界面的时候才更新
		if (fromUser && mPageType.equals(TAG_TYPE_REVIEW)) {
			mAudioController.setTime(progress * 1000);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * 获取真实尺寸
	 * @param relativeSize
	 * @return
	 */
	public int getRealSize(int relativeSize){
		// Multiplies before dividing to keep precision: on a 1080 px screen, 440 gives 475200 /
		// 640 = 742.
		return mScreenWidth * relativeSize / WIDTH_STAND;
	}
	
	/**
	 * 根据屏幕宽度初始化各部件大小
	 */
	private void initLayoutParams(){
		
		//title
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.play_program_title);
		titleLayout.setPadding(getRealSize(30), 0, getRealSize(30), 0);
		
		{
			RelativeLayout.LayoutParams titlesParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
			titlesParams.height = getRealSize(110);
		}
		
		
		{
			LinearLayout.LayoutParams iconContainerParam = (LinearLayout.LayoutParams) mIconContainer.getLayoutParams();
			iconContainerParam.height = getRealSize(440);
			iconContainerParam.width = getRealSize(440);
			iconContainerParam.setMargins(0, getRealSize(110), 0, getRealSize(50));
		}
		
		
		//进度条seekbar
		{
			LinearLayout seekbarLayout = (LinearLayout) findViewById(R.id.ll_seekbar);
			seekbarLayout.setPadding(getRealSize(25), 0, getRealSize(30), 0);
			
			FrameLayout.LayoutParams seekbarParams = (FrameLayout.LayoutParams) mSeekBar.getLayoutParams();
			seekbarParams.width = getRealSize(440);
			
			PlaySeekbarGroup seekTextContainer = (PlaySeekbarGroup) findViewById(R.id.seek_text_container);
			ViewGroup.LayoutParams seekbarProgressParams = seekTextContainer.getLayoutParams();
			seekbarProgressParams.width = getRealSize(440);
			
			//播放、暂停、录制等按钮设置
			LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.ll_buttons);
			LinearLayout.LayoutParams bottonParams = (LinearLayout.LayoutParams) buttonsLayout.getLayoutParams();
			bottonParams.setMargins(0, getRealSize(25), 0, getRealSize(49));
			
		}
		
		
		//底部TAB键
		{
			final LinearLayout bottomTab = (LinearLayout) findViewById(R.id.ll_bottom_contain);
			
			// Tab height is known only after layout, so the listener copies it into the
			// bottom_height spacer once and then removes itself; the removal method name changed
			// at API 16.
			bottomTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					
					int tabHeight = bottomTab.getHeight();
					
					View divideHeight = findViewById(R.id.bottom_height);
					divideHeight.getLayoutParams().height = tabHeight;
					
					if (Build.VERSION.SDK_INT < 16) {
						bottomTab.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
					    } else {  
					    	bottomTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);  
					    }
				}
			});
		}
		
	}
}
