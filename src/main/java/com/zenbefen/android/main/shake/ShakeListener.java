/*
 * Wraps the accelerometer: start registers this object, onSensorChanged turns sampled readings
 * into a speed and calls the OnShakeListener, and stop unregisters it; the last values carry state
 * between readings.
 */
package com.zenbefen.android.main.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer between start and stop and reports a shake: a change of speed
 * above SPEED_THRESHOLD between two readings at least UPDATE_INTERVAL ms apart.
 */
public class ShakeListener implements SensorEventListener {
	private static final int SPEED_THRESHOLD = 3000;
	private static final int UPDATE_INTERVAL = 70;

	public interface OnShakeListener {
		void onShake();
	}

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		if (sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// Zero marks the next reading as the first, which only seeds the last values, so a
			// position from before stop is never compared.
			lastUpdateTime = 0;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Readings under 70 ms apart are dropped without updating the last values, which also
		// keeps the divisor below at 70 or more.
		if (timeInterval < UPDATE_INTERVAL) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		boolean first = lastUpdateTime == 0;
		lastUpdateTime = currentUpdateTime;
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (first) {
			return;
		}
		// Change per ms scaled by 10000: deltas (15, 20, 0) over 80 ms give 25 / 80 * 10000 =
		// 3125, a shake; (3, 4, 0) over 100 ms give 500.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		// Nothing suppresses repeats, so one long shake can call onShake on several successive
		// readings.
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
