/*
 * Thread whose run registers a GyroscopeListener on the default gyroscope at normal delay and then
 * returns; the listener integrates rotation and posts updates until interrupt unregisters it.
 */
package de.dalremex.unipin.Measurement;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public final class GyroscopeThread extends Thread {
	final WLANDataAssemblerActivity activity;
	SensorManager sensorManager = null;
	Sensor sensor = null;
	GyroscopeListener listener = null;
	
	public GyroscopeThread(final WLANDataAssemblerActivity a) {
		super();
		activity = a;
	}
	
	/**
	 * Unregisters the listener before interrupting. Before run there is no listener to remove,
	 * and run then registers none.
	 */
	@Override
	public final void interrupt() {
		if (sensorManager != null)
			sensorManager.unregisterListener(listener);
		super.interrupt();
	}
	
	@Override
	public final void run() {
		if (isInterrupted())
			return;
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		// Each run makes a fresh listener, so rotation starts again from zero and its first event
		// only records the timestamp.
		listener = new GyroscopeListener(activity);
		sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
}
