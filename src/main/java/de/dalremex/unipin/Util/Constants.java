package de.dalremex.unipin.Util;

import android.graphics.Color;

/**
 * Abstract with only static members, so it is used without creating an instance.
 */
public abstract class Constants {

	//define colors for map view information in developer mode
	//color used for beacons and interface text/icon elements
	public static final int RED = Color.argb(255, 255, 0, 0);
	
    //experimental fingerprint constants
	public static float rssiAtOneMeter = -59.0f;
	public static float distanceLimit = 5.0f;
	public static float weightFactor = 0.5f;
	public static float pathLossFactor = (float) 0.9065;
	public static float minFraction = 0.5f;

	//scaling factor for probabilities
	public static float scaleFactor = 2.0f;

	//numbers of samples
	public static int maxSamples = 150;
	public static int minSamples = 50;

	//duration in ms
	public static int timeoutMs = 3000;

	//switch on and off
	public static boolean useCachedData = false;
	public static boolean dataLoaded = false;

	//file name for rssi data storage/retrieval
	public static String rssiFileName = "RSSI.txt";

	//mac address for debug mode
	public static String defaultMacAddress = "12:34:56:78:90:00";
	
	//default delay in ms
	public static final Long defaultDelayMs = 5000L;
	
	//default center coordinates
	public static final double[] defaultCenter = new double[] {8.7, 51.7};
	
	//constants for confidence interval computation
	public static final double standardErrorX = 
		Math.abs(-4e-05)*2.0/Math.sqrt(100.0);
	/**
	 * Both errors are |value| * 2 / sqrt(100), which is the value divided by 5: 6.1e-05 gives
	 * 1.22e-05.
	 */
	public static final double standardErrorY = 
		Math.abs(-6.1e-05)*2.0/Math.sqrt(100.0);
	
	/**
	 * log(1/sqrt(50π)). 50π is about 157.08, its root is about 12.53, so the value is about -2.53.
	 */
	public static final double logNormConstant = Math.log(1.0/Math.sqrt(50.0*Math.PI));
	public static final double baseExponent = 0.5*Math.exp(-20/Math.sqrt(50));
	public static final double logBaseExponent = Math.log(baseExponent);
	public static final double logMinProbability = Math.log(4.999999873689376e-05);

}
