/*
 * Turns the orientation sensor's readings into heading callbacks. start registers this object for
 * the default orientation sensor, and each reading goes to the listener given to
 * setOnOrientationListener. stop unregisters it. Each start must be paired with a stop, or the
 * sensor stays registered.
 */
package com.norberen.jiayu.activity.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device's heading (degrees clockwise from north) on the main thread while started.
 */
public class MyOrientationListener implements SensorEventListener {
	private final SensorManager sensorManager;
	private OnOrientationListener listener;

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}

	public MyOrientationListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnOrientationListener(OnOrientationListener listener) {
		this.listener = listener;
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// A device without the sensor gets no registration and so no callbacks, and no error is
		// raised.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener != null) {
			// values[0] of an orientation reading is the azimuth.
			listener.onOrientationChanged(event.values[0]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
