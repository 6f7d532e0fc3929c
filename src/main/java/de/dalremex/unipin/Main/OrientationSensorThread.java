/*
 * Thread whose run() only registers a SensorEventForwarder for the device's pressure sensor and
 * then ends; the sensor callbacks, not this thread, carry each value on to the map through the UI
 * handler. interrupt() unregisters the listener, so it is also the stop call, and run() skips
 * registration when the thread was interrupted before it started.
 */
package de.dalremex.unipin.Main;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * {@link Thread} Sensoraktualisierungseinrichtung
 */
public final class OrientationSensorThread extends Thread
{
	/**
	 * Bezugskartenfenster
	 */
	final IndoorNavMap map;
	
	/**
	 * Verwaltete Sensoren des Geräts
	 */
	SensorManager sensorManager = null;
	/**
	 * Aktuelle Sensoreinheit
	 */
	Sensor sensor = null;
	/**
	 * Aktuelle Sensorereignisverwaltungseinrichtung
	 */
	SensorEventListener sensorListener = null;

	/**
	 * Standardkonstruktor
	 * @param map Bezugskartenfenster
	 */
	public OrientationSensorThread (IndoorNavMap map)
	{
		super();
		
		this.map = map;
	}

	/**
	 * Bricht die Sensoraktualisierungseinrichtung ab
	 */
	@Override public final void interrupt ()
	{
		// before run() there is no listener to remove, and run() then registers none
		if (sensorManager != null)
			sensorManager.unregisterListener(sensorListener);
		
		super.interrupt ();
	}

	/**
	 * Initialisiert den Sensoraktualisierungsdienst
	 */
	@Override public final void run ()
	{
		if (isInterrupted())
			return;
		sensorManager = (SensorManager)map.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		sensorListener = new SensorEventForwarder(this);
		
		// SENSOR_DELAY_NORMAL sets the requested event rate; every event goes to
		// SensorEventForwarder, which posts it to the UI thread.
		sensorManager.registerListener
			(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
}
