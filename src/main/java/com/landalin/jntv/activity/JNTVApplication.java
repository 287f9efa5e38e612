package com.landalin.jntv.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.receiver.ScreenOnReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import org.videolan.vlc.AudioServiceController;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用程序<br>
 * 1、全局Context、应用目录<br>
 * 2、登录用户(从"login"配置恢复，未登录时userId为空)<br>
 * 3、定时停止播放
 */
public class JNTVApplication extends Application {

	private static JNTVApplication sInstance;

	/** 应用的文件目录，以"/"结尾 **/
	public static String ROOT_DIR;

	private LoginUser mLoginUser;

	private final Handler mClockHandler = new Handler(Looper.getMainLooper());
	private boolean mClockRunning;
	private long mClockStart;
	private long mClockDistance;

	/** 定时到了就暂停播放 **/
	private final Runnable mStopPlaying = new Runnable() {
		@Override
		public void run() {
			mClockRunning = false;
			AudioServiceController controller = AudioServiceController.getInstance();
			if (controller.isPlaying()) {
				controller.pause();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		ROOT_DIR = dir.getAbsolutePath() + File.separator;

		mLoginUser = LoginUser.readFromLocal(getSharedPreferences("login", MODE_PRIVATE));

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
		// 亮屏时刷新播放通知
		registerReceiver(new ScreenOnReceiver(this), new IntentFilter(Intent.ACTION_SCREEN_ON));
	}

	public static Context getAppContext() {
		return sInstance;
	}

	/**
	 * 当前登录的用户，不会为null；未登录时userId为空
	 */
	public LoginUser getLoginUser() {
		return mLoginUser;
	}

	/**
	 * 登录或退出后设置；null表示退出登录
	 */
	public void setLoginUser(LoginUser user) {
		mLoginUser = user == null ? new LoginUser() : user;
	}

	public boolean isClockRunning() {
		return mClockRunning;
	}

	public long getClockStart() {
		return mClockStart;
	}

	/** 定时的时长，毫秒 **/
	public long getClockDistance() {
		return mClockDistance;
	}

	/**
	 * 从现在起ms毫秒后停止播放
	 */
	public void setStopTime(int ms) {
		mClockHandler.removeCallbacks(mStopPlaying);
		mClockStart = System.currentTimeMillis();
		mClockDistance = ms;
		mClockRunning = true;
		mClockHandler.postDelayed(mStopPlaying, ms);
	}

	public void closeStopTime() {
		mClockHandler.removeCallbacks(mStopPlaying);
		mClockRunning = false;
	}
}
