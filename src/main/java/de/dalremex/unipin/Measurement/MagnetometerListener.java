/*
 * Receives magnetic field events and posts each one, wrapped in a MagneticUpdateTask, to the
 * activity's handler; accuracy changes are ignored.
 */
package de.dalremex.unipin.Measurement;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class MagnetometerListener implements SensorEventListener {
	final MagnetometerThread thread;
	
	MagnetometerListener(final MagnetometerThread t) {
		thread = t;
	}
	
	@Override
	public final void onAccuracyChanged(Sensor arg0, int arg1) {
		// pass
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		thread.activity.handler.post(new MagneticUpdateTask(this, event));
	}
}
