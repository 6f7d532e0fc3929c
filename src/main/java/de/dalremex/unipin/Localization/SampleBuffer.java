package de.dalremex.unipin.Localization;

/**
 * Holds a labelled set of sample values.
 */
final class SampleBuffer {
	
	/**
	 * Holder without behavior; all fields are package-visible and start as null.
	 */
	double[] means, variances, thirdDoubles, logNorms, absentScores;
	int[] nodeIds;
	String label;
	
}
