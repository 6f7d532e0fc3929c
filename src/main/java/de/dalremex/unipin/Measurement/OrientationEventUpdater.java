/*
 * Runnable posted to the activity's handler that copies one orientation event's three values into
 * the activity's orientationX, orientationY and orientationZ fields.
 */
package de.dalremex.unipin.Measurement;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

final class OrientationEventUpdater implements Runnable {
	final OrientationListener listener;
	private final SensorEvent event;
	
	OrientationEventUpdater(final OrientationListener l, final SensorEvent e) {
		listener = l;
		event = e;
	}
	
	@Override
	public final void run() {
		// Events from any other sensor type leave the fields unchanged.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			listener.thread.activity.orientationX = event.values[0];
			listener.thread.activity.orientationY = event.values[1];
			listener.thread.activity.orientationZ = event.values[2];
		}
	}
}
