package de.dalremex.unipin.Localization;

/**
 * Contains a position estimate with its floor and label.
 */
public final class PositionInfo {
	/**
	 * GPS fixes store longitude in x and latitude in y.
	 */
	public double x, y;
	public int floor;
	public String name, label;
	public double extraValue, primaryValue, secondaryValue;
	public int count;
	public int[] ids;
	public float[] values;
	public int[] indices;
	public boolean flag = false;
	
}
