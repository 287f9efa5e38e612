package com.landalin.jntv.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.DBUserSetting;
import com.landalin.jntv.db.SettingBean;
import com.landalin.jntv.receiver.ScreenOnReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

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
		setPushAlias();
		// 播放服务的连接，各界面直接使用AudioServiceController.getInstance()
		AudioServiceController.getInstance().bindAudioService(this);
		// 亮屏时刷新播放通知
		registerReceiver(new ScreenOnReceiver(this), new IntentFilter(Intent.ACTION_SCREEN_ON));
		Thread.setDefaultUncaughtExceptionHandler(new CrashLog(Thread.getDefaultUncaughtExceptionHandler()));
	}

	/**
	 * 程序崩溃时把异常写入外部缓存的crash目录并做标记，下次启动时MainActivity提示上传错误日志
	 */
	private class CrashLog implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler mNext;

		CrashLog(Thread.UncaughtExceptionHandler next) {
			mNext = next instanceof CrashLog ? ((CrashLog) next).mNext : next;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			File dir = new File(getExternalCacheDir(), MainActivity.Error_DIR_NAME);
			dir.mkdirs();
			try {
				PrintWriter out = new PrintWriter(new File(dir, System.currentTimeMillis() + ".log"), "UTF-8");
				ex.printStackTrace(out);
				out.close();
				PreferenceManager.getDefaultSharedPreferences(JNTVApplication.this).edit()
						.putBoolean(MainActivity.TAG_OCCURRED_ERROR, true).commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mNext != null) {
				mNext.uncaughtException(thread, ex);
			} else {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 推送别名为登录用户的id；用户在设置中关闭了推送(非0)时不设置
	 */
	private void setPushAlias() {
		String userId = mLoginUser.getUserId();
		if (!TextUtils.isEmpty(userId)) {
			SettingBean setting = new DBUserSetting(this, userId).queryUserSetting(userId);
			if (setting == null || setting.getPushCondition() == 0) {
				JPushInterface.setAlias(this, userId, null);
			}
		}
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
		if (TextUtils.isEmpty(mLoginUser.getUserId())) {
			JPushInterface.setAlias(this, "", null);
		}
		setPushAlias();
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
