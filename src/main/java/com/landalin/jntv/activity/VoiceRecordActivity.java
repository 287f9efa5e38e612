/*
 * Records one MP3 into a fixed temporary file, then lets the user play it back, discard it, or
 * pass its path to ReleaseVoiceActivity. Whether that file exists acts as the "already recorded"
 * state: recording can start only when the file is absent, so a take must be discarded before
 * another one. onCreate deletes any leftover file. mHandler drives the time label with a 500 ms
 * loop, message 0 while recording and message 1 during playback.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.jialan.guangdian.view.R;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.io.File;
import java.io.IOException;

import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.Util;

public class VoiceRecordActivity extends NoTitleActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {
	public static final String RECORD_DIR = JNTVApplication.ROOT_DIR + "record/";
	public static final String RECORD_NAME = "temp.mp3";
	public static final String RECORD_ABS_PATH = RECORD_DIR + RECORD_NAME;
	
	private MP3Recorder mRecorder = null;
	private MediaPlayer mPlayer;
	

	private ImageButton mRecordBtn;
	private ImageButton mTryListenBtn;
	private Button mReleaseBtn;
	private TextView mRecordLength;
	private long mRecordStart = 0;
	/**
	 * Recorded length in milliseconds. It is updated only while recording and is kept afterwards
	 * as the playback limit and the idle label value.
	 */
	private long mRecordDuration = 0;
	private long mReviewStart = 0;
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// Clearing pending messages before rescheduling keeps a single tick loop, even if
				// message 0 is sent again while one is queued.
				removeCallbacksAndMessages(null);
				refreshRecordLength();
				sendEmptyMessageDelayed(0, 500);
				break;
			case 1:
				// Elapsed playback time since mReviewStart; the loop ends once it reaches the
				// recorded length. With 3200 ms recorded, ticks at 0, 500 ... 3000 reschedule, and
				// the tick at about 3500 stops.
				long current = System.currentTimeMillis() - mReviewStart;
				mRecordLength.setText(Util.millisToString(current));
				
				removeCallbacksAndMessages(null);
				
				if(current < mRecordDuration){
					sendEmptyMessageDelayed(1, 500);
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_record);
		
		makeDirs();
		
		// Starts each screen with no recording, since an existing temp file would block recording.
		new File(RECORD_ABS_PATH).delete();
		mRecorder = new MP3Recorder(new File(RECORD_ABS_PATH));
		
		TextView title = (TextView) findViewById(R.id.tv_num1_title);
		title.setText("录制声音");
		mReleaseBtn = (Button) findViewById(R.id.btn_button);
		mReleaseBtn.setText("发布");
		mReleaseBtn.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mRecordBtn = (ImageButton) findViewById(R.id.btn_record);
		mRecordBtn.setOnClickListener(this);
		mRecordLength = (TextView) findViewById(R.id.tv_record_length);
		mTryListenBtn = (ImageButton) findViewById(R.id.btn_try_listen);
		mTryListenBtn.setOnClickListener(this);
		findViewById(R.id.btn_abandon).setOnClickListener(this);
		
		refreshRecordLength();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	private void makeDirs() {
		File f = new File(RECORD_DIR);
		// Creates the record directory with any missing parents so the recorder can write the temp
		// file; the result is not checked.
		f.mkdirs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pending ticks are dropped first so no handler message touches the views after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		releaseAll();
	}
	
	private void refreshRecordState(){
		if(mRecorder.isRecording()){
			mRecordBtn.setImageResource(R.drawable.btn_record_on2);
		}else{
			mRecordBtn.setImageResource(R.drawable.btn_record_off2);
		}
	}
	
	private void refreshPlayState(){
		if(mPlayer != null && mPlayer.isPlaying()){
			mTryListenBtn.setImageResource(R.drawable.btn_stop_listen);
		}else{
			mTryListenBtn.setImageResource(R.drawable.btn_try_listen);
		}
	}
	
	private void refreshRecordLength(){
		if(mRecorder.isRecording()){
			// Ticks come every 500 ms, so the duration kept after a stop is the value from the
			// last tick before it.
			mRecordDuration = System.currentTimeMillis() - mRecordStart;
		}
		
		mRecordLength.setText(Util.millisToString(mRecordDuration));
	}
	
	
	private void abandonRecord(){
		if(isRecordFileExists()){
			// Deleting the file is what re-enables recording. releaseAll then zeroes the counters,
			// so the label returns to zero.
			new File(RECORD_ABS_PATH).delete();
			
			releaseAll();
			
			refreshRecordLength();
			refreshRecordState();
			refreshPlayState();
		}else{
			Toast.makeText(this, "您还未录音", Toast.LENGTH_SHORT).show();
		}
		
		if(mPlayer != null && mPlayer.isPlaying()){
			mPlayer.release();
			mPlayer = null;
			
			mHandler.removeCallbacksAndMessages(null);
			mRecordLength.setText("0:00");
		}
	}
	
	private void releaseAll(){
		mRecordStart = 0;
		mRecordDuration = 0;
		
		if(mRecorder != null)
			mRecorder.stop();
		
		if(mPlayer != null){
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	private boolean isRecordFileExists(){
		if(mRecorder != null){
			return new File(RECORD_ABS_PATH).exists();
		}
		return false;
	}
	
	private void uploadRecord(){
		String path = RECORD_ABS_PATH;
		
		File f = new File(path);
		
		if(f.exists()){
			Intent intent = new Intent(this, ReleaseVoiceActivity.class);
			intent.putExtra("path", path);
			
			startActivity(intent);
			finish();
		}else{
			Toast.makeText(this, "您还未录音", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_try_listen:
			// Tapping listen during recording first stops the recording and its tick loop, then
			// goes on to the playback toggle.
			if(mRecorder != null && mRecorder.isRecording()){
				mRecorder.stop();
				mHandler.removeCallbacksAndMessages(null);
				refreshRecordState();
			}
			
			if(mPlayer != null && mPlayer.isPlaying()){
				mPlayer.release();
				mPlayer = null;
				
				mHandler.removeCallbacksAndMessages(null);
				mRecordLength.setText(Util.millisToString(mRecordDuration));
			}else{
				if(!isRecordFileExists()){
					Toast.makeText(this, "请先录音", Toast.LENGTH_SHORT).show();
					break;
				}else{
					// A player left over after completion is reused without another prepare. A new
					// one is prepared synchronously; if that fails, it is released and the break
					// skips refreshPlayState.
					if(mPlayer == null){
						mPlayer = new MediaPlayer();
						mPlayer.setOnCompletionListener(this);
						try {
							mPlayer.setDataSource(RECORD_ABS_PATH);
							mPlayer.prepare();
						} catch (Exception e) {
							e.printStackTrace();
							mPlayer.release();
							mPlayer = null;
							Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
							break;
						}
					}
					
					mPlayer.start();
					mReviewStart = System.currentTimeMillis();
					mHandler.sendEmptyMessage(1);
				}
			}
			
			refreshPlayState();
			break;
		case R.id.btn_record:
			final AudioServiceController mAudioController = AudioServiceController.getInstance();
			// Pauses any playback of the shared audio service before recording is toggled.
			if(mAudioController.isPlaying()){
				mAudioController.pause();
			}
			if(mRecorder.isRecording()){
				mRecorder.stop();
				mHandler.removeCallbacksAndMessages(null);
			}else{
				if(isRecordFileExists()){
					Toast.makeText(this, "请先点击重录按钮！", Toast.LENGTH_SHORT).show();
				}else{
					try {
						mRecorder.start();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
						break;
					}
					// The start time is taken only after a successful start, and message 0 begins
					// the 500 ms label loop.
					mRecordStart = System.currentTimeMillis();
					mHandler.sendEmptyMessage(0);
				}
			}
			refreshRecordState();
			break;
		case R.id.btn_abandon:
			// The confirm dialog appears only when there is a recording to discard.
			if(isRecordFileExists()){
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("重新录音");
				b.setMessage("确定放弃当前声音吗？");
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						abandonRecord();
					}
				});
				b.setNegativeButton("取消", null);
				b.setCancelable(true);
				b.show();
			}else{
				Toast.makeText(this, "您还未录音", Toast.LENGTH_SHORT).show();
			}
			break;
		// While recording, the user must confirm, and the recorder is stopped before uploadRecord
		// checks for the file.
		case R.id.btn_button:
			//停止录音
			if(mRecorder.isRecording()){
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("停止录音");
				b.setMessage("确定停止录制并使用当前录音吗？");
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mRecorder.stop();
						uploadRecord();
					}
				});
				b.setNegativeButton("取消", null);
				b.setCancelable(true);
				b.show();
			}else{
				uploadRecord();
			}
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only the icon is reset here; the message 1 loop ends on its own once the elapsed time
		// reaches mRecordDuration.
		mTryListenBtn.setImageResource(R.drawable.btn_try_listen);
	}
}
