package de.dalremex.unipin.Localization;

import android.content.Intent;
import android.location.Location;

/**
 * Broadcasts a SensorInformation object to the event handler
 * and dispatches the location information.
 */
final class LocationUpdateThread extends Thread {
	
	private final Location location;
	final GpsListener listener;
	
	LocationUpdateThread(GpsListener dispatcher, Location location) {
		this.listener = dispatcher;
		this.location = location;
	}
	
	/**
	 * Pushes the data into a sensor information object and
	 * broadcasts the data to the application.
	 */
	@Override
	public final void run() {
		// publish data to the other app components
		SensorInformation info = new SensorInformation(this.location);
		// Uses the same action and extra key as the BLE and step-tracker sources, so
		// LocalizationReceiver routes it into handleSensorInformation.
		Intent locationChanged = new Intent("de.dalremex.unipin.SensorInformation");
		locationChanged.putExtra("de.dalremex.unipin.SensorInformation.Data", info);
		
		this.listener.manager.context.sendBroadcast(locationChanged);
	}
	
}
