/*
 * Registers a PressureListener for the default pressure sensor when the thread runs, and
 * unregisters it when the thread is interrupted. run returns right after registering, and events
 * then come through the sensor manager rather than this thread.
 */
package de.dalremex.unipin.Measurement;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class PressureSensorThread extends Thread {

	final WLANDataAssemblerActivity	activity;
	SensorManager sensorManager = null;
	Sensor sensor = null;
	SensorEventListener listener = null;

	public PressureSensorThread(WLANDataAssemblerActivity _activity)
	{
		super();
		activity = _activity;
	}
	
	/**
	 * Overridden so that stopping the thread also stops sensor callbacks, since the listener
	 * outlives run.
	 */
	@Override
	public final void interrupt() {
		sensorManager.unregisterListener(listener);
		super.interrupt();
	}

	@Override
	public final void run()
	{
		sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		listener = new PressureListener(this);
		sensorManager.registerListener(listener, sensor,SensorManager.SENSOR_DELAY_NORMAL);
		
	}
}
