/*
 * Bound service that cycles through a list of advertisements while a time window is open. Binding
 * creates the shared static handler, and onStartCommand does nothing until that handler exists.
 * onStartCommand parses the JSON array extra and takes BeginTime, EndTime and Cycle from its first
 * element; if the window is valid it starts the handler. While inside the window, each tick gives
 * the next ad to the static callback through onTimeStart, then calls onTimeOut and starts over
 * after the last ad, with ticks every mDurationInMillSec. Unbinding stops the service, and
 * onDestroy clears pending ticks and the callback.
 */
package com.landalin.jntv.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启启动的时候，若广告时间已经开始，将一直循环显示广告
 */
public class AdvertismentOnTimeService extends Service {
	
	/**
	 * Fixed interval between ticks: 10000 ms, which is 10 s.
	 */
	private static int mDurationInMillSec = 10000;
	/**
	 * Static so that the static handler class can reschedule itself through it.
	 */
	private static OnTimeHandler mhHandler = null;

	public static final String TAG_CONTENT = "object_advertise";

	private JSONArray mAdvertiseArray;
	public static final String TAG_END_TIME = "end_time";
	public static final String TAG_BEGIN_TIME = "begin_time";
	public static final String TAG_DURATION = "advertise_duration";
	private Date mStartDate;
	private Date mEndDate;
	/**
	 * Index of the next ad to show; reaching the array length triggers onTimeOut and a reset to 0.
	 */
	private int mIndexAdvertise = 0;

	public void setCallback(OnTimeOutCallback callback) {
		mTimeoutCallback = callback;
	}

	private static OnTimeOutCallback mTimeoutCallback;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		mhHandler = new OnTimeHandler(this);
		return new TimeBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		stopSelf();//确保解绑时停止服务
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && mhHandler != null) {
			// Clears any pending ticks so that starting again does not run two cycles at once.
			mhHandler.removeCallbacksAndMessages(null);
			String contentInstring = intent.getStringExtra(TAG_CONTENT);
			try {
				mAdvertiseArray = new JSONArray(contentInstring);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject advertiseObject = mAdvertiseArray.optJSONObject(0);
			String startInString = advertiseObject.optString("BeginTime");
			String endInString = advertiseObject.optString("EndTime");
			String durationString = advertiseObject.optString("Cycle");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			try {
				Date startDate = df.parse(startInString);
				Date endDate = df.parse(endInString);
				// Cycle is read as seconds, so "5" gives 5000; it is only checked to be positive,
				// because the tick period is mDurationInMillSec.
				long duration = Long.valueOf(durationString) * 1000;
				// A window that has not started yet is accepted; the handler then keeps polling
				// until it begins.
				if (startDate.before(endDate)&& new Date().before(endDate)&&duration>0) {
					mStartDate = startDate;
					mEndDate = endDate;
					mhHandler.sendEmptyMessage(mDurationInMillSec);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (mhHandler != null) {
			mhHandler.removeCallbacksAndMessages(null);
		}
		mTimeoutCallback = null;
		super.onDestroy();
	}

	static class OnTimeHandler extends Handler {

		private final WeakReference<AdvertismentOnTimeService> mMySReference;

		public OnTimeHandler(AdvertismentOnTimeService service) {
			mMySReference = new WeakReference<AdvertismentOnTimeService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			AdvertismentOnTimeService service = mMySReference.get();
			if (service != null) {
				// Before the window opens, ticks keep polling every 10 s; once the end time has
				// passed, no further tick is scheduled.
				if(new Date().after(service.mStartDate)
						&&new Date().before(service.mEndDate)){
					if (mTimeoutCallback != null && service.mAdvertiseArray!=null) {
						// Example with 3 ads: ticks show ads 0, 1 and 2, the fourth tick calls
						// onTimeOut and resets, and the fifth shows ad 0 again.
						if(service.mIndexAdvertise<service.mAdvertiseArray.length()){
							mTimeoutCallback.onTimeStart(service.mAdvertiseArray.optJSONObject(service.mIndexAdvertise));
							service.mIndexAdvertise++;
						}else{
							service.mIndexAdvertise = 0;
							mTimeoutCallback.onTimeOut();
						}
						mhHandler.sendEmptyMessageDelayed(0, mDurationInMillSec);
					}
				}else{
					if(new Date().after(service.mEndDate)){
						mhHandler.removeMessages(0);
					}else{
						mhHandler.sendEmptyMessageDelayed(0, mDurationInMillSec);
					}
				}
			}
		}
	}

	public interface OnTimeOutCallback {
		public void onTimeOut();
		public void onTimeStart(JSONObject advertise);
	}
	
	public class TimeBinder extends Binder{
		public AdvertismentOnTimeService getService(){
			return AdvertismentOnTimeService.this;
		}
		
		public JSONObject getAdvertiseOjbect(){
			// Returns the ad passed to onTimeStart most recently, or the first ad when none has
			// been shown since the last reset.
			return mIndexAdvertise>0?mAdvertiseArray.optJSONObject(mIndexAdvertise-1):
					mAdvertiseArray.optJSONObject(mIndexAdvertise);
		}
		
	}

}
