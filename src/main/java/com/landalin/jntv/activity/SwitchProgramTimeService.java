/*
 * Runs as a bound service that fires a callback once a chosen wall-clock time of day has passed. A
 * start intent carries an "HH:mm" end time, and onStartCommand turns it into mDueTime: today at
 * that minute, or tomorrow if that minute has already gone. A receiver registered in onCreate
 * checks mDueTime against the clock on every minute tick and calls the TimeInterface once the time
 * is past. A client binds, reaches the service through TimeBinder.getService and calls
 * setTimeInterface. Because nothing clears mDueTime, onTimeout keeps firing on every later tick
 * until a new time is set.
 */
package com.landalin.jntv.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SwitchProgramTimeService extends Service{
	
	/**
	 * Stays null until onStartCommand parses a time; while it is null the tick receiver does
	 * nothing.
	 */
	public Date mDueTime;
	public TimeInterface mTimeInterface;
	public static final String TAG_END_TIME = "end_time";

	/**
	 * ACTION_TIME_TICK arrives once a minute, so a timeout is noticed up to about a minute after
	 * mDueTime.
	 */
	BroadcastReceiver mTimeReciver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Date nowDate = new Date();
			if (mDueTime != null && nowDate.after(mDueTime) && mTimeInterface != null) {
				mTimeInterface.onTimeout();
			}
		}
	};
	

	
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter timeFilter = new IntentFilter(); 
		timeFilter.addAction(Intent.ACTION_TIME_TICK);
		// Registered here and unregistered in onDestroy; the two must stay paired or the system
		// reports a leaked receiver.
		registerReceiver(mTimeReciver, timeFilter);
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(mTimeReciver);
		stopSelf();
		super.onDestroy();
	}
	
	public void setTimeInterface(TimeInterface timeInterface) {
		this.mTimeInterface = timeInterface;
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		return new TimeBinder();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Android calls onUnbind only after every bound client has disconnected, so the service
		// stops itself once the last client leaves.
		stopSelf();
		return super.onUnbind(intent);
	}
	
	public class TimeBinder extends Binder {
		public SwitchProgramTimeService getService(){
			return SwitchProgramTimeService.this;
		}
	}
	
	public interface TimeInterface{
		public void onTimeout();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// The extra must hold only "HH:mm", because it is appended to a "yyyy-MM-dd " prefix
			// and parsed with the full minute pattern.
			String timeInString = intent.getStringExtra(TAG_END_TIME);
			Date nowDate = new Date();
			// The trailing space in this pattern joins the date and time, so the combined text
			// matches "yyyy-MM-dd HH:mm".
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA);
			SimpleDateFormat minuateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			// 得到今天的日期
			String dayInstring= dayFormat.format(nowDate);
			// 得到停止播放的时间
			try {
				mDueTime = minuateFormat.parse(dayInstring + timeInString);
				// Example: at 21:30 with an extra of "07:00", today's 07:00 is already past, so
				// mDueTime moves to 07:00 on the next day.
				if (mDueTime.before(nowDate)) {
					Calendar calendar = Calendar.getInstance();
					// 得到第二天的日期
					calendar.add(Calendar.DAY_OF_YEAR, 1);
					dayInstring = dayFormat.format(calendar.getTime());
					mDueTime =  minuateFormat.parse(dayInstring + timeInString);
				}
			} catch (ParseException e) {
				// A missing extra is concatenated as the text "null" and fails to parse, so
				// mDueTime keeps any earlier value.
				e.printStackTrace();
			} 
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns the simple class name, which does not include the package.
	 */
	public String getServiceName() {
		return SwitchProgramTimeService.class.getSimpleName();
	}
}
