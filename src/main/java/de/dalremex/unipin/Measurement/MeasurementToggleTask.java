/*
 * Toggles a measurement off the UI thread. A running measurement is stopped by clearing running
 * and waking every waiter on stopLock; otherwise runMeasurement runs on this thread until it
 * returns.
 */
package de.dalremex.unipin.Measurement;

final class MeasurementToggleTask implements Runnable
{
	final StartClickListener listener;

	MeasurementToggleTask(StartClickListener _listener)
	{
		listener = _listener;
	}

	@Override
	public final void run()
	{
		if (listener.activity.running)
		{
			// Button currently active, set running to false and notify all;
			listener.activity.running = false;
			synchronized (WLANDataAssemblerActivity.stopLock)
			{
				WLANDataAssemblerActivity.stopLock.notifyAll();
			}

		}
		else
		{
			listener.activity.running = true;
			listener.activity.runMeasurement();
			// runMeasurement leaves running true only for a run that was neither cancelled nor
			// rejected for a bad scan count, so a completed run closes the activity.
			if (listener.activity.running == true)
			{
				listener.activity.running = false;
				listener.activity.finish();
			}
		}
	}

}
