package de.dalremex.unipin.Measurement;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Updates the magnetic field values of the assembler activity
 * of the WLAN Data Assembler after a sensor event.
 */
final class MagneticUpdateTask implements Runnable
{
	final MagnetometerListener	listener;
	private final SensorEvent event;

	MagneticUpdateTask(MagnetometerListener _listener, SensorEvent _event)
	{
		listener = _listener;
		event = _event;
	}

	@Override
	public final void run()
	{
		// Runs on the activity's handler. Events from other sensor types are ignored, and
		// values[0..2] are the X, Y and Z field components.
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
		{
			listener.thread.activity.magneticX = event.values[0];
			listener.thread.activity.magneticY = event.values[1];
			listener.thread.activity.magneticZ = event.values[2];
		}
	}

}
