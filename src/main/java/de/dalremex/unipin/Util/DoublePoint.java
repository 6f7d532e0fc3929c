package de.dalremex.unipin.Util;

/**
 * Simple data holder class for a pair of double coordinates
 */
public final class DoublePoint {
	public double xCoord;
	public double yCoord;
	
	//initialization using invalid coordinates
	public DoublePoint() {
		// -1.0 in both coordinates marks a point that has not been set.
		xCoord = -1.0;
		yCoord = -1.0;
	}
	
	public DoublePoint(double xCoord, double yCoord) {
		this.xCoord = xCoord;
		this.yCoord = yCoord;
	}
}
