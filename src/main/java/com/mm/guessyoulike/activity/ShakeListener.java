/*
 * Turns accelerometer readings into shake callbacks: the constructor registers at game rate,
 * onSensorChanged keeps one reading per 70 ms and compares it with the last one kept, and a big
 * enough change per unit time calls the listener given to setOnShakeListener. The last kept
 * reading and its time are the only state between events; stop() unregisters.
 */
package com.mm.guessyoulike.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from when it is made until stop(), and calls onShake() when the
 * acceleration changes quickly and much.
 */
public class ShakeListener implements SensorEventListener {
	// change of acceleration per 10 seconds that counts as a shake
	private static final int SPEED_THRESHOLD = 3000;
	// readings closer than this (ms) are skipped
	private static final int UPDATE_INTERVAL_TIME = 70;

	private SensorManager mSensorManager;
	private OnShakeListener mOnShakeListener;
	private float mLastX;
	private float mLastY;
	private float mLastZ;
	private long mLastUpdateTime;

	public interface OnShakeListener {
		public void onShake();
	}

	/**
	 * Registration happens here, so events can arrive before a listener is set; until then they
	 * only update the baseline.
	 */
	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - mLastUpdateTime;
		// A skipped reading leaves the baseline alone, so the next delta spans from the last kept
		// reading.
		if (timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}
		// Since mLastUpdateTime starts at zero, the first interval is the whole clock value, and
		// in practice the first reading only sets the baseline.
		mLastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - mLastX;
		float deltaY = y - mLastY;
		float deltaZ = z - mLastZ;
		mLastX = x;
		mLastY = y;
		mLastZ = z;

		// Length of the change vector per millisecond, times 10000; e.g. a change of 30 over 100
		// ms gives 30 / 100 * 10000 = 3000, just enough to count.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
				/ timeInterval * 10000;
		if (speed >= SPEED_THRESHOLD && mOnShakeListener != null) {
			mOnShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
