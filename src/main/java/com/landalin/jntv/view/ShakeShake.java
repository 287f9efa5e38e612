/*
 * Watches the accelerometer and calls the listener when the acceleration's magnitude passes twice
 * Earth's gravity, at most once per second. register stores the listener and subscribes at game
 * rate, but only if the device has an accelerometer. unregister unsubscribes and drops the
 * listener. mLastShake changes only when a shake is reported, and it spaces the reports.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the phone is shaken: the accelerometer reads well above gravity, at most once a second.
 */
public class ShakeShake implements SensorEventListener {
	private static final float SHAKE_THRESHOLD = 2.0f * SensorManager.GRAVITY_EARTH;
	private static final long MIN_INTERVAL_MS = 1000;

	private SensorManager mSensorManager;
	private ShakeListener mListener;
	private long mLastShake;

	public interface ShakeListener {
		public void onShake();
	}

	public ShakeShake(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void register(ShakeListener listener) {
		mListener = listener;
		Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void unregister() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		mListener = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The magnitude includes gravity itself, so a phone at rest reads about 9.8 and must go
		// above about 19.6 m/s² to count.
		float x = event.values[0], y = event.values[1], z = event.values[2];
		long now = System.currentTimeMillis();
		// mLastShake starts at 0, so the first strong reading always passes the interval check.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - mLastShake > MIN_INTERVAL_MS) {
			mLastShake = now;
			// A reading that arrives after unregister still updates mLastShake but calls no one.
			if (mListener != null) {
				mListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
