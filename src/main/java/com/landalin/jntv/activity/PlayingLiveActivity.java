/*
 * Runs the live radio playing screen. It takes a media item from the launching intent or, failing
 * that, from the audio service, binds the shared audio controller, and starts or resumes playback
 * once the connection succeeds and the handler relays it. While resumed it listens to the
 * controller and to the once-a-minute time tick; both funnel into refreshUI, which fills in the
 * channel, program, time period, icon and anchor views. Program details come either from a JSON
 * intent extra (review mode) or from a background primary-key query whose result replaces
 * mNowProgram. Buttons lead to hotline dialing, comments, sharing, a timer screen and a "more"
 * menu dialog.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ImageLoadingListener;
import com.landalin.jntv.tool.ShareConstant;
import com.landalin.jntv.tool.ShareUtil;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.VLCCallbackTask;
import org.videolan.vlc.interfaces.IAudioPlayer;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 直播播放页面
 */
public class PlayingLiveActivity extends NoTitleFragmentActivity implements View.OnClickListener, IAudioPlayer {

	private static final String TAG = "PlayingLiveActivity";

	/**
	 * Message codes handled by mHandler: WHAT_UPDATE redraws the screen and WHAT_SERVICE_AVAILABLE
	 * calls startPlay.
	 */
	private static final int WHAT_UPDATE = 1;
	private static final int WHAT_SERVICE_AVAILABLE = 3;
	
	/**
	 * 当前真正播放的媒体
	 */
	private Media mMediaTemp;
	/**
	 * 当前项目的节目数据
	 */
	private JSONObject mNowProgram;
	/**
	 * 是否是回顾状态
	 */
	private boolean isReivew = false;
	/**
	 * Shared singleton controller, bound in onCreate; this activity is registered as its audio
	 * player only between onResume and onPause.
	 */
	private AudioServiceController mAudioController;
	private Dialog mMoreDialog;
	private Dialog mLoadingDialog;
	private ImageButton mPlayBtn;
	private ImageLoader mImageLoader;
	private TextView mPlayDate;			// 日期时间
	private LinearLayout mAnchorsArea;		// 主播区域
	private ImageView mProgramIcon;			// 节目图标
	private TextView mProgramName;			// 节目名称
	private TextView mChannelName;
	private ImageView mAnchorIcon0;
	private TextView mAnchorName0;
	private ImageView mAnchorIcon1;
	private TextView mAnchorName1;
	private RelativeLayout mRelativeLayout0;
	private RelativeLayout mRelativeLayout1;
	/**
	 * Intent extra key for a program given as a JSON string; a non-empty value switches the screen
	 * into review mode in onResume.
	 */
	public static final String programObject = "program_object";
	
	/**
	 * Redraws on the system minute tick, so a program change on the live stream is noticed within
	 * about a minute; registered in onResume and unregistered in onPause.
	 */
	private BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Intent.ACTION_TIME_TICK.equals(action)){
				refreshUI();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		mImageLoader = ImageLoader.getInstance();
		Log.d(TAG, "onCreate");
		mAudioController = AudioServiceController.getInstance();
		// Media source order: the explicit "media" parcelable extra first, otherwise whatever the
		// audio service currently holds.
		mMediaTemp = getIntent().getParcelableExtra("media");
		if(mMediaTemp == null){
			mMediaTemp = mAudioController.getCurrentMedia();
		}
		setContentView(R.layout.activity_playing);

		mPlayDate = (TextView) findViewById(R.id.tv_play_date);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.include_title).setBackgroundResource(R.drawable.bg_live_light);
		mChannelName = (TextView) findViewById(R.id.tv_num1_title);
		ImageView clockicon = (ImageView) findViewById(R.id.tv_broadcast);
		clockicon.setImageResource(R.drawable.ic_clock);
		// The title bar's broadcast icon is reused as the timer button, with new padding and a
		// transparent background.
		clockicon.setPadding(FileUtil.dip2px(this,32), 0, FileUtil.dip2px(this,8), 0);
		clockicon.setBackgroundColor(0);
		clockicon.setOnClickListener(this);
		mAnchorsArea = (LinearLayout) findViewById(R.id.ll_anchors);
		mProgramIcon = (ImageView) findViewById(R.id.iv_media);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mProgramIcon.getLayoutParams();
		// The program icon is sized to a square of half the screen width, e.g. a 1080 px wide
		// screen gives 540 by 540.
		params.height = FileUtil.getScreenWidth(this) / 2;
		params.width = FileUtil.getScreenWidth(this) / 2;
		mProgramIcon.setLayoutParams(params);
		mProgramName = (TextView) findViewById(R.id.tv_fm);
		mPlayBtn = (ImageButton) findViewById(R.id.btn_play_pause);
		mPlayBtn.setOnClickListener(this);
		findViewById(R.id.btn_hotline).setOnClickListener(this);
		findViewById(R.id.btn_comment).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Playback cannot start before the service is bound; the success callback posts
		// WHAT_SERVICE_AVAILABLE so startPlay runs through mHandler's queue. A failed connection
		// does nothing, so no playback is started.
		mAudioController.bindAudioService(this, new AudioServiceController.AudioServiceConnectionListener() {
			
			@Override
			public void onConnectionSuccess() {
				mHandler.sendEmptyMessage(WHAT_SERVICE_AVAILABLE);
			}
			
			@Override
			public void onConnectionFailed() {
				
			}
		});
		
		mRelativeLayout0 = (RelativeLayout) findViewById(R.id.rl_anchor0);
		mAnchorIcon0 = (ImageView) findViewById(R.id.iv_anchor0);
		mAnchorName0 = (TextView) findViewById(R.id.tv_anchor0);
		mRelativeLayout1 = (RelativeLayout) findViewById(R.id.rl_anchor1);
		mAnchorIcon1 = (ImageView) findViewById(R.id.iv_anchor1);
		mAnchorName1 = (TextView) findViewById(R.id.tv_anchor1);
		// Anchor slots start invisible but still take layout space; setAnchorMsg reveals a slot
		// only when the program has an id for it.
		mRelativeLayout0.setVisibility(View.INVISIBLE);
		mRelativeLayout1.setVisibility(View.INVISIBLE);
		findViewById(R.id.rl_anchor0).setOnClickListener(this);
		findViewById(R.id.rl_anchor1).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		 // A non-empty program extra turns on review mode, and its parsed JSON becomes
		 // mNowProgram; this is re-read on every resume.
		 String programString = getIntent().getStringExtra(programObject);
		 try {
		 if(!TextUtils.isEmpty(programString)){
		 isReivew = true;
		 mNowProgram = new JSONObject(programString);
		 }
		 } catch (JSONException e) {
		 e.printStackTrace();
		 }
		// Once registered, the controller can call update(), which re-renders through the handler.
		mAudioController.addAudioPlayer(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(mTimeTickReceiver, filter);
		
		refreshUI();
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_UPDATE:
					refreshUI();
					break;
				case WHAT_SERVICE_AVAILABLE:
					startPlay();
					break;
			}
		}
		
	};
	
	/**
	 * Compares stream locations: a different stream is loaded as a one-item list starting at index
	 * 0 inside a VLCCallbackTask, the same stream when not playing is resumed with play(), and the
	 * same stream already playing is left alone. With no media nothing happens.
	 */
	private void startPlay(){
		Log.d(TAG, "startPlay");
		if(mMediaTemp != null){
			if(!mMediaTemp.getLocation().equals(mAudioController.getCurrentMediaLocation())){
				Log.d(TAG, "startPlay -> new play");
				mHandler.post(new Runnable(){
					public void run() {
						new VLCCallbackTask(PlayingLiveActivity.this){
							@Override
							public void run() {
								List<Media> listMedia = new ArrayList<Media>();
								listMedia.add(mMediaTemp);
								mAudioController.loadMedia(listMedia, 0, false);
							}
						}.execute();
					}
				});
			}else if(mMediaTemp.getLocation().equals(mAudioController.getCurrentMediaLocation()) && !mAudioController.isPlaying()){
				Log.d(TAG, "startPlay -> resume play");
				mAudioController.play();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes both onResume registrations; they must stay paired, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(mTimeTickReceiver);
		mAudioController.removeAudioPlayer(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_broadcast:
				Toast.makeText(this, "定时", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(this,ClockStopActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_play_pause:
				// Toggles on the controller's current state; the button icon is not changed here
				// but by refreshUI from isPlaying().
				if(mAudioController.isPlaying()){
					mAudioController.pause();
				}else{
					mAudioController.play();
				}
				break;
			case R.id.rl_anchor0:
				// Each anchor slot opens the profile for its matching director id; without a
				// loaded program or id, a toast reports incomplete data.
				if(mNowProgram != null && !TextUtils.isEmpty(mNowProgram.optString("Director1Id"))){
					Intent anchorIntent = new Intent(this, AnchorActivity.class);
					anchorIntent.putExtra("userId", mNowProgram.optString("Director1Id"));
					startActivity(anchorIntent);
				}else{
					Toast.makeText(JNTVApplication.getAppContext(), "该频道中数据维护不全",
							android.widget.Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.rl_anchor1:
				if(mNowProgram != null && !TextUtils.isEmpty(mNowProgram.optString("Director2Id"))){
					Intent anchorIntent = new Intent(this, AnchorActivity.class);
					anchorIntent.putExtra("userId", mNowProgram.optString("Director2Id"));
					startActivity(anchorIntent);
				}else{
					Toast.makeText(JNTVApplication.getAppContext(), "该频道中数据维护不全",
							android.widget.Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.btn_hotline:
				if(mNowProgram != null){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					ArrayList<String> hotLines = new ArrayList<String>();
					// Collects up to two numbers from HotLinePhone1 and HotLinePhone2, dropping
					// blank ones after trimming (optString gives "" for a missing key); e.g. only
					// HotLinePhone2 set gives a one-entry list.
					for (int i = 1; i <= 2; i++) {
						String key = "HotLinePhone"+i;
						String hotLine = mNowProgram.optString(key).trim();
						if(!TextUtils.isEmpty(hotLine)){
							hotLines.add(hotLine);
						}
					}
					if(hotLines.size() > 0){
						final String[] hotLineArray=hotLines.toArray(new String[hotLines.size()]);
						builder.setTitle("热线电话").setItems(hotLineArray, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// The tapped index selects the number, and ACTION_DIAL opens the
								// dialer with it prefilled instead of placing the call directly.
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ hotLineArray[id]));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
								
								PlayingLiveActivity.this.startActivity(intent);
							}
						}).setCancelable(true).setNegativeButton(R.string.cancel, null).show();
					}else {
						Toast.makeText(this, "无热线电话", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(JNTVApplication.getAppContext(), "该频道中CurrentProgramId没有维护！", android.widget.Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.btn_comment:
				if(mNowProgram != null){
					Intent commentIntent = new Intent(this, CommentActivity.class);
					// The comment subject is the media's audio id with comment type 3, even though
					// the button is gated on mNowProgram being loaded.
					commentIntent.putExtra("subject_id", mMediaTemp.getAudioId());
					commentIntent.putExtra("comment_type", 3);
					startActivity(commentIntent);
				}else{
					Toast.makeText(JNTVApplication.getAppContext(), "该频道中CurrentProgramId没有维护！", android.widget.Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.btn_share:
				if(mNowProgram != null){
					String contentString = mNowProgram.optString("Name") + "节目很好听，快来听听吧！";
					// The share thumbnail is the bitmap of the icon currently on screen, sent with
					// the program name, channel name, stream location and first director name.
					byte[] bitmapByte = ShareUtil.bmpToByteArray(ShareUtil.drawableToBitmap(mProgramIcon.getDrawable()), false);
					ShareConstant.share2ThirdPlatformPlaying(this, bitmapByte, Dynamic.getPhotoUrl(mMediaTemp.getPictureUrl()), mProgramName.getText().toString(),
							contentString, "http://www.radio-share.example/", 
							mMediaTemp.getLocation(),mChannelName.getText().toString(),mNowProgram.optString("Director1Name"),"",ShareConstant.SHARE_MEDIA_BROADCAST);
				}else{
					Toast.makeText(JNTVApplication.getAppContext(), "该频道中CurrentProgramId没有维护！", android.widget.Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.btn_more:
				// The dialog is rebuilt on every tap, replacing the previous instance.
				initMoreDialog();
				mMoreDialog.show();
				break;
		}
	}

	/**
	 * Prefers the loaded program's F_BeginTime and F_EndTime, e.g. "08:00" and "09:00" give
	 * "08:00-09:00". Without a program it reads ProgramTimePeriod from the media's JSON string.
	 * With neither, or on any exception, the text is set to empty.
	 */
	private void setPlayDate() {
		String playPeroid = "";
		try {
			if(mNowProgram != null){
				String beginTime = mNowProgram.optString("F_BeginTime");
				String endTime = mNowProgram.optString("F_EndTime");
				playPeroid = beginTime + "-" + endTime;
			}else if(mMediaTemp != null){
				JSONObject object = new JSONObject(mMediaTemp.getJsonObject());
				playPeroid = object.optString("ProgramTimePeriod");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPlayDate.setText(playPeroid);
	}
	
	/**
	 * In review mode everything comes from mNowProgram, including the anchors and an icon loaded
	 * through formURL with a default-icon listener. In live mode titles come from mMediaTemp, the
	 * icon uses getPanURL, and the anchors are filled later by the query result rather than here.
	 * The play button icon is refreshed in both modes.
	 */
	private void refreshUI() {
		Log.d(TAG, "refreshUI");
		if(isReivew){
			if(mMediaTemp != null){
				mChannelName.setText(mMediaTemp.getFM());
			}
			mProgramName.setText(mNowProgram.optString("Name"));
			setPlayDate();
			mProgramIcon.setTag(mNowProgram.optString("Icon"));
			mImageLoader.displayImage(Dynamic.formURL(mNowProgram.optString("Icon")), mProgramIcon,
					DisplayOptions.imageOpts(),
					new ImageLoadingListener(this, mProgramIcon, R.drawable.default_icon));
			
			setAnchorMsg();
			
		}else{
			if(mNowProgram != null){
				mImageLoader.displayImage(Dynamic.getPanURL(mNowProgram.optString("Icon")),
						mProgramIcon, DisplayOptions.imageOpts());
			}
			if(mMediaTemp != null){
				mChannelName.setText(mMediaTemp.getFM());
				mProgramName.setText(mMediaTemp.getTitle());
				setPlayDate();
				String curProgramId = mMediaTemp.getProgramId();
				// 当前节目变化时重新查询节目详情
				if((mNowProgram == null || !mNowProgram.optString("RowKey", "").equals(curProgramId)) && !TextUtils.isEmpty(curProgramId)){
					new QueryCurrentProgramT(this).execute(mMediaTemp.getProgramId());
				}
				
			}
		}
		
		// The icon shows pause while the controller is playing and play otherwise, so it matches
		// state after each update or minute tick.
		if (mAudioController.isPlaying()) {
			mPlayBtn.setImageResource(R.drawable.ic_btn_pause);
		} else {
			mPlayBtn.setImageResource(R.drawable.ic_btn_play);
		}
	}
	
	/**
	 * Builds a translucent menu whose report button is hidden. Menu list opens MenuActivity with
	 * the media and finishes this screen. Channel detail passes title "0" with the media's picture
	 * and notes. Program detail passes title "1" with the program's icon and notes, or shows a
	 * toast when no program is loaded. Every button dismisses the dialog.
	 */
	public void  initMoreDialog() {
		mMoreDialog = new Dialog(this,R.style.Translucent_NoTitle);
		View view = getLayoutInflater().inflate(R.layout.layout_play_live_more, null);
		mMoreDialog.setContentView(view);
		mMoreDialog.setCancelable(true);
		mMoreDialog.setCanceledOnTouchOutside(true);
		
		View bt1 = view.findViewById(R.id.btn_menu_list);
		View bt2 = view.findViewById(R.id.btn_channel_detail);
		View bt3 = view.findViewById(R.id.btn_program_detail);
		View bt4 = view.findViewById(R.id.btn_report);
		
		bt4.setVisibility(View.GONE);
		
		View bt5 = view.findViewById(R.id.btn_cancel);
		bt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayingLiveActivity.this,MenuActivity.class);
				intent.putExtra("mediaId",mMediaTemp.getAudioId());
				intent.putExtra("media", mMediaTemp);
				startActivity(intent);
				finish();
				mMoreDialog.dismiss();
			}
		});
		
		bt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayingLiveActivity.this,ChannelDetailActivity.class);
				String url = mMediaTemp.getPictureUrl();
				String introMsg = mMediaTemp.getNotes();
				intent.putExtra("iconurl",url);
				intent.putExtra("introMsg",introMsg);
				intent.putExtra("title","0");
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				mMoreDialog.dismiss();
			}
		});
		
		bt3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayingLiveActivity.this,ChannelDetailActivity.class);
				if(mNowProgram != null){
					intent.putExtra("iconurl", mNowProgram.optString("Icon"));
					intent.putExtra("title","1");
					intent.putExtra("introMsg",mNowProgram.optString("Notes"));
					startActivity(intent);
					overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				}else{
					Toast.makeText(PlayingLiveActivity.this, "暂时没有相关信息!", Toast.LENGTH_SHORT).show();
				}
				
				mMoreDialog.dismiss();
			}
		});
		
		bt4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mMediaTemp != null){
					Intent intent = new Intent(PlayingLiveActivity.this, ReportActivity.class);
					intent.putExtra("media",mMediaTemp);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				}
				mMoreDialog.dismiss();
			}
		});
		
		bt5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMoreDialog.dismiss();
			}
		});
	}
	
	public void setAnchorMsg(){
		// Expects mNowProgram to be set. An anchor slot becomes visible only when its id is
		// non-empty; otherwise it is hidden.
		String anchor0 = mNowProgram.optString("Director1Id");
		if(!TextUtils.isEmpty(anchor0)) {
			mRelativeLayout0.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(Dynamic.getPhotoUrl(mNowProgram.optString("Director1Icon")), mAnchorIcon0, DisplayOptions.photoOpts());
			mAnchorName0.setText(mNowProgram.optString("Director1Name"));
		} else {
			mRelativeLayout0.setVisibility(View.INVISIBLE);
		}
		
		String anchor1 = mNowProgram.optString("Director2Id");
		if(!TextUtils.isEmpty(anchor1)) {
			mRelativeLayout1.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(Dynamic.getPhotoUrl(mNowProgram.optString("Director2Icon")), mAnchorIcon1, DisplayOptions.photoOpts());
			mAnchorName1.setText(mNowProgram.optString("Director2Name"));
		} else {
			mRelativeLayout1.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The controller's state callback is routed through mHandler, so refreshUI runs from the main
	 * thread's message queue; any visible loading dialog is closed at the same time.
	 */
	@Override
	public void update() {
		mHandler.sendEmptyMessage(WHAT_UPDATE);
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.cancel();
		}
	}

	/**
	 * Progress callbacks are ignored; this screen shows no playback position.
	 */
	@Override
	public void updateProgress() {
		
	}

	/**
	 * Fetches one D_Program record by primary key. parseResultJSON pulls ResponseObject.D_Program
	 * out of the response, and handleParsedResult stores it as mNowProgram and fills the anchor
	 * slots. A missing object parses to null and leaves the previous program in place.
	 */
	private class QueryCurrentProgramT extends AsyncT {

		public QueryCurrentProgramT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.queryByPrimarykey("D_Program", (String) params[0]);
		}

		@Override
		public void handleParsedResult(Object r) {
			if(r != null && r instanceof JSONObject){
				mNowProgram = (JSONObject) r;
				setAnchorMsg();
			}
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject resObj = r.optJSONObject("ResponseObject");
			return resObj != null?resObj.optJSONObject("D_Program"):null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {}
		
	}
}
