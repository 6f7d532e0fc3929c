package de.dalremex.unipin.Util;

/**
 * Simple class to store information about an access point including 
 * location, network name and the last RSSI measurement
 */
public final class AccessPoint { 
	public double positionX;
	public double positionY;
	public String name;
	public int rssi;
	
	public AccessPoint() {
		name = "";
		positionX = -1.0;
		positionY = -1.0;
		rssi = -100;
	}
	
	/**
	 * Unlike the default constructor, positions and RSSI start at zero here, not at -1 and -100.
	 */
	public AccessPoint(String name) {
		this.name = name;
		positionX = 0.0;
		positionY = 0.0;
		rssi = 0;
	}
	
	@Override
	public final String toString() {
		return name;
	}
}
