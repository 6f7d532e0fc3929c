/*
 * Carries one pressure reading from SensorEventForwarder to the UI thread, where it is handed to
 * the map's addPressureSample.
 */
package de.dalremex.unipin.Main;

import android.hardware.SensorEvent;

/**
 * Aktualisiert die Kompasswerte im Hauptfenster
 */
final class SensorValueRunnable implements Runnable
{
	/**
	 * Sensoraktualisierungseinrichtung
	 */
	final SensorEventForwarder listener;
	/**
	 * Erster Wert des empfangenen Sensorereignisses, beim Empfang kopiert: das System verwendet
	 * Ereignisobjekte wieder
	 */
	private final float value;

	/**
	 * Standardkonstruktor
	 * @param listener Verwalteter Ereignisempfänger
	 * @param event Vom Sensor empfangenes Sensorereignis
	 */
	SensorValueRunnable (SensorEventForwarder listener, SensorEvent event)
	{
		super();
		
		this.listener = listener;
		// Only values[0] is kept; for the pressure sensor registered here that is the single
		// reported value.
		this.value = event.values[0];
	}

	/**
	 * Übergibt den ersten Sensorwert an das Hauptfenster
	 */
	@Override public final void run ()
	{
		// Runs on the UI thread through uiHandler, so samples reach addPressureSample in the order
		// they were posted.
		listener.thread.map.addPressureSample(value);

	}
}
