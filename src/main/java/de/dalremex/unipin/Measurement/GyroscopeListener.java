package de.dalremex.unipin.Measurement;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class GyroscopeListener implements SensorEventListener {
	final WLANDataAssemblerActivity activity;
	final float threshold;
	// a long, as the event gives the nanoseconds: a float loses them once the device has run a while
	long lastTimestamp;
	float[] rotation;
	
	public GyroscopeListener(final WLANDataAssemblerActivity a) {
		activity = a;
		threshold = 1e-9f;
		// A negative start value marks that no event has arrived yet.
		lastTimestamp = -1;
		rotation = new float[] { 0, 0, 0 };
	}
	
	@Override
	public final void onAccuracyChanged(Sensor arg0, int arg1) {
		// pass
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		// Integrate angular speed only once a previous timestamp exists
		if (lastTimestamp > 0) {
			// Timestamps are in nanoseconds. Readings 20,000,000 ns apart give dT 0.02 s, so 1.5
			// rad/s adds 0.03 rad.
			final float dT = (event.timestamp - lastTimestamp) * 1e-9f;
			rotation[0] += event.values[0] * dT;
			rotation[1] += event.values[1] * dT;
			rotation[2] += event.values[2] * dT;
		}
		lastTimestamp = event.timestamp;
		activity.handler.post(new GyroscopeEventUpdater(this, event));
	}
}
