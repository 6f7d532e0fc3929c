/*
 * Runnable posted to the activity's handler that copies one accelerometer event's three axis
 * values into the activity's linearX, linearY and linearZ fields.
 */
package de.dalremex.unipin.Measurement;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

final class AccelerometerEventUpdater implements Runnable {
	final AccelerometerListener listener;
	private final SensorEvent event;
	
	AccelerometerEventUpdater(final AccelerometerListener l, final SensorEvent e) {
		listener = l;
		event = e;
	}
	
	@Override
	public final void run() {
		// Events from any other sensor type leave the fields unchanged.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			listener.thread.activity.linearX = event.values[0];
			listener.thread.activity.linearY = event.values[1];
			listener.thread.activity.linearZ = event.values[2];
		}
	}
}
