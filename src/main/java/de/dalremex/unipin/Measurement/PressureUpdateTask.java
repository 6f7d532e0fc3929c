/*
 * Copies the first value of a pressure event into the activity's pressure field on the handler's
 * thread; events of any other sensor type are ignored.
 */
package de.dalremex.unipin.Measurement;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

final class PressureUpdateTask implements Runnable {

		final PressureListener	listener;
		private final SensorEvent event;

		PressureUpdateTask(PressureListener _listener, SensorEvent _event)
		{
			listener = _listener;
			event = _event;
		}

		@Override
		public final void run()
		{
			if (event.sensor.getType() == Sensor.TYPE_PRESSURE)
			{
				listener.thread.activity.pressure = event.values[0];
			}
		}
	}
