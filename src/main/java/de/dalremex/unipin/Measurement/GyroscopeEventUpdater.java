/*
 * Runnable that copies the listener's integrated rotation angles, not the raw event values, into
 * the activity's positionX, positionY and positionZ fields.
 */
package de.dalremex.unipin.Measurement;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

final class GyroscopeEventUpdater implements Runnable {
	final GyroscopeListener listener;
	private final SensorEvent event;
	
	GyroscopeEventUpdater(final GyroscopeListener l, final SensorEvent e) {
		listener = l;
		event = e;
	}
	
	@Override
	public final void run() {
		// The event itself is only used to check that it came from the gyroscope.
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			listener.activity.positionX = listener.rotation[0];
			listener.activity.positionY = listener.rotation[1];
			listener.activity.positionZ = listener.rotation[2];
		}
	}
}
