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
	 * Empfangenes Sensorereignis
	 */
	private final SensorEvent event;

	/**
	 * Standardkonstruktor
	 * @param listener Verwalteter Ereignisempfänger
	 * @param event Vom Sensor empfangenes Sensorereignis
	 */
	SensorValueRunnable (SensorEventForwarder listener, SensorEvent event)
	{
		super();
		
		this.listener = listener;
		this.event = event;
	}

	/**
	 * Übergibt den ersten Sensorwert an das Hauptfenster
	 */
	@Override public final void run ()
	{
		listener.thread.map.addPressureSample(event.values[0]);

	}
}
