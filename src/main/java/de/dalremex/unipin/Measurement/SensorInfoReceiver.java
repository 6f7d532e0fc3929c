package de.dalremex.unipin.Measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dalremex.unipin.Localization.SensorInformation;

/**
 * Receives sensor information and wakes up the waiting measurement.
 */
final class SensorInfoReceiver extends BroadcastReceiver {
		
	final WLANDataAssemblerActivity activity;
	
	SensorInfoReceiver(WLANDataAssemblerActivity _activity)
	{
		activity = _activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		SensorInformation info = (SensorInformation) intent.getParcelableExtra("de.dalremex.unipin.SensorInformation.Data");
		// GPS, BLE and step broadcasts and empty scans carry no WLAN list and are not samples.
		if (action.equals("de.dalremex.unipin.SensorInformation") && info.hasWifi)
		{
			// Stored before notifying, so the woken measurement loop reads the new data.
			activity.sensorInfo = info;
			synchronized (activity.waitLock)
			{
				// notify wakes one waiter, which is the measurement loop in runMeasurement.
				activity.waitLock.notify();
			}
		}
	}

}
