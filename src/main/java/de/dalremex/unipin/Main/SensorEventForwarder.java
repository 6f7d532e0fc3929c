/*
 * Listener registered by OrientationSensorThread; each sensor change is wrapped in a
 * SensorValueRunnable and posted to the map's UI handler, while accuracy changes are ignored.
 */
package de.dalremex.unipin.Main;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Leitet Sensorereignisse an das Hauptfenster weiter
 */
final class SensorEventForwarder implements SensorEventListener
{
	/**
	 * Sensoraktualisierungseinrichtung
	 */
	final OrientationSensorThread thread;

	/**
	 * Standardkonstruktor
	 * @param thread Sensoraktualisierungseinrichtung
	 */
	SensorEventForwarder (OrientationSensorThread thread)
	{
		super();
		
		this.thread = thread;
	}

	@Override public final void onAccuracyChanged (Sensor sensor, int accuracy)
	{
		//stay passive
	}

	/**
	 * Übergibt das Sensorereignis an den UI-Thread
	 * @param event Sensorereignis
	 */
	@Override public final void onSensorChanged (SensorEvent event)
	{
		// The runnable copies the value when it is built, so the event object may be reused once
		// this returns.
		thread.map.uiHandler.post(new SensorValueRunnable(this, event));
	}
}
