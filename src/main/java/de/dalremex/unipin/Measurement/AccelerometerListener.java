/*
 * Receives accelerometer events and posts each one, wrapped in an AccelerometerEventUpdater, to
 * the activity's handler, so the activity fields are written on the handler's thread.
 */
package de.dalremex.unipin.Measurement;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener implements SensorEventListener {
	final AccelerometerThread thread;

	AccelerometerListener (final AccelerometerThread t) {
		thread = t;
	}
	
	@Override
	public final void onAccuracyChanged(Sensor arg0, int arg1) {
		// pass
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		thread.activity.handler.post(new AccelerometerEventUpdater(this, event));
	}
}
