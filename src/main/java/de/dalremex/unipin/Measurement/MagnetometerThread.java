/*
 * Thread whose run looks up the default magnetic field sensor, registers a MagnetometerListener at
 * normal delay, and then returns; events keep arriving until interrupt unregisters the listener.
 */
package de.dalremex.unipin.Measurement;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class MagnetometerThread extends Thread {
	final WLANDataAssemblerActivity activity;
	SensorManager sensorManager = null;
	Sensor sensor = null;
	SensorEventListener listener = null;
	
	public MagnetometerThread(final WLANDataAssemblerActivity a) {
		super();
		activity = a;
	}
	
	@Override
	public final void interrupt() {
		// Call only after run has set sensorManager and listener; before that both are null.
		sensorManager.unregisterListener(listener);
		super.interrupt();
	}
	
	@Override
	public final void run() {
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		listener = new MagnetometerListener(this);
		sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
}
