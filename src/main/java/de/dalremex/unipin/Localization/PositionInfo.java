package de.dalremex.unipin.Localization;

/**
 * Contains a position estimate with its floor and label.
 */
public final class PositionInfo {
	/**
	 * The first coordinate (longitude in degrees, also for GPS fixes) is kept in latitude and the
	 * second (latitude in degrees) in longitude.
	 */
	public double latitude, longitude;
	public int floor;
	public String sourceTag, label;
	public double horizontalError, altitude, bearing;
	public int satelliteCount;
	public int[] beaconIds;
	public float[] signalStrengths;
	public int[] wlanIndices;
	public boolean valid = false;
	
}
