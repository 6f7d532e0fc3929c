/*
 * Receives GPS fixes from the platform location service and hands each one to a new
 * LocationUpdateThread, which wraps it as sensor information and broadcasts it through the
 * manager's context; provider status events are ignored.
 */
package de.dalremex.unipin.Localization;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Dispatches GPS sensor information.
 */
public final class GpsListener implements LocationListener {
	
	final LocalizationManager manager;
	
	public GpsListener(LocalizationManager m) {
		this.manager = m;
	}
	
	@Override
	public final void onLocationChanged(Location location) {
		new LocationUpdateThread(this, location).start();
	}

	@Override
	public final void onProviderDisabled(String provider) { }

	@Override
	public final void onProviderEnabled(String provider) { }

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) { }

}
