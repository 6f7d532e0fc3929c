/*
 * Holds one fingerprint sample: a scan's readings, one orientation value and the air pressure,
 * taken from a much wider constructor.
 */
package de.dalremex.unipin.Measurement;

import java.util.List;

/**
 * One fingerprint sample: the WLAN readings of one scan with the orientation (azimuth) and
 * air pressure at that moment, as exported by FingerprintExporter.
 */
public final class MeasurementPoint
{
	public List readings;
	public float orientation;
	public float pressure;

	public MeasurementPoint(WLANDataAssemblerActivity activity, String name, List readings, float orientationX, float orientationY, float orientationZ,
			float linearX, float linearY, float linearZ, float magneticX, float magneticY, float magneticZ,
			float positionX, float positionY, float positionZ, float pressure)
	{
		this.readings = readings;
		// Of the three orientation arguments, only orientationX is stored, as the azimuth.
		this.orientation = orientationX;
		this.pressure = pressure;
	}
}
