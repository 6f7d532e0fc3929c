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
	public String type, label;
	public double absentScoreSum, score, matchedMacs;
	public int knownMacs;
	public int[] linkTypes;
	public float[] linkLengths;
	public int[] links;
	public boolean valid = false;
	
}
