/*
 * Keeps an ImageView in step with the shared AudioServiceController: it shows a running frame
 * animation while audio plays and a still pause icon otherwise, and a click opens a playback
 * screen chosen from the current media location. bind hooks the click listener, registers this
 * object with the controller, and draws the current state. After that, the controller's update
 * callbacks re-run the same play/pause check. unbind and finalize both deregister from the
 * controller, and set swaps the two resources and redraws at once.
 */
package com.landalin.jntv.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.activity.PlayProgramActivity;

import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

/**
 * 广播音频组件
 */
public class AudioServiceViewAgency implements IAudioPlayer, View.OnClickListener{

	private static final String TAG = "AudioServiceViewAgency";
	
	private ImageView mImageView;
	
	/* 播放动画 */
	private int mPlayingAnimation = R.anim.play_icon_animation;
	
	/* 停止播放的时候，显示的图片 */
	private int mPauseIcon = R.drawable.topbar_musicplayer_pause;
	
	/**
	 * Fetched once in the constructor; isPlaying and finalize look the singleton up again instead
	 * of reading this field.
	 */
	private AudioServiceController mController;
	
	public AudioServiceViewAgency(){
		mController = AudioServiceController.getInstance();
	}
	
	@Override
	protected void finalize() throws Throwable {
		AudioServiceController.getInstance().removeAudioPlayer(this);
		super.finalize();
	}
	
	/**
	 * 
	 * 设置动画和图片的资源
	 * @param anim　播放动画
	 * @param icon　暂停的时候　显示的图片
	 */
	public void set(int anim, int icon){
		// Safe to call before bind: with no view bound, both state setters skip drawing and only
		// the resources are stored.
		mPlayingAnimation = anim;
		mPauseIcon = icon;
		judgePlayState();
	}
	
	public void bind(ImageView imgView){
		mImageView = imgView;
		if(mImageView != null){
			mImageView.setOnClickListener(this);
			// Registration happens only for a non-null view, so a null bind never receives
			// controller updates.
			mController.addAudioPlayer(this);
			// Draws the state right away so the icon is correct before the first controller
			// callback arrives.
			judgePlayState();
		}else{
			Log.e(TAG, "ImageView is null");
		}
	}
	
	public void unbind(){
		// Runs whether or not a view was bound, so unbind is harmless after a null bind.
		mController.removeAudioPlayer(this);
		if(mImageView != null){
			mImageView.setOnClickListener(null);
		}
		mImageView = null;
	}
	
	private void judgePlayState(){
		if(isPlaying()){
			setPlayingState();
		}else {
			setPauseState();
		}
	}
	
	private void setPlayingState(){
		if(mImageView != null){
			mImageView.setBackgroundColor(Color.TRANSPARENT);
			// The cast below requires the playing resource to be an animation-list drawable; any
			// other drawable type throws ClassCastException.
			mImageView.setImageResource(mPlayingAnimation);
			((AnimationDrawable) mImageView.getDrawable()).start();
		}
	}
	
	private void setPauseState(){
		if(mImageView != null){
			mImageView.clearAnimation();
			mImageView.setBackgroundColor(Color.TRANSPARENT);
			// Replacing the drawable with the still icon is what takes the frame animation off
			// screen.
			mImageView.setImageResource(mPauseIcon);
		}
	}

	/**
	 * Picks the screen from the current media location's suffix: ".m3u8" opens live, ".mp3" opens
	 * review, anything else opens PlayingNoLiveActivity. A null location does nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v == mImageView){
			Intent intent = new Intent();
			String location = mController.getCurrentMediaLocation();
			if(location != null){
				if(location.endsWith(".m3u8")){
					intent.putExtra("program_type", "type_live");
					intent.setClass(JNTVApplication.getAppContext(), PlayProgramActivity.class);
				}else if(location.endsWith(".mp3")){
					intent.putExtra("program_type", "type_review");
					intent.setClass(JNTVApplication.getAppContext(), PlayProgramActivity.class);
				}else {
					intent.setClass(JNTVApplication.getAppContext(), PlayingNoLiveActivity.class);
				}
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				JNTVApplication.getAppContext().startActivity(intent);
			}
		}
	}

	@Override
	public void update() {
		// Each controller state change re-picks animation or pause icon.
		judgePlayState();
	}

	/**
	 * Progress ticks are ignored; the icon reflects only play versus pause.
	 */
	@Override
	public void updateProgress() {
		
	}
	
	@SuppressWarnings("deprecation")
	public boolean isPlaying(){
		return AudioServiceController.getInstance().isPlaying();
	}

}
