package de.dalremex.unipin.positioning;

import android.util.Log;

import de.dalremex.unipin.Util.CsvWriter;

import java.io.File;
import java.util.Vector;

/**
 * This class implements step detection. It is a Threat, must be started and 
 * executet.
 * 
 * It is waiting for new sensor values and processes the existing values, to find steps.
 * After that it is calling the updatePosition Method that is using the found
 * steps to update the current position.
 * 
 * The samples are first run through a Butterworth low-pass filter. After the
 * preprocessing, the local maxima of the filtered values are found (peak detection). Moreover 
 * a threshold is set at 60% of the average of these maxima. Every second crossing of the
 * threshold is counted as a step and its index gets stored in a vector.
 * 
 */

public final class StepDetector2 extends Thread {
	/**
	 * A buffered array of step values.
	 * see @link PositionEstimator
	 */
	private double[] stepValues;
	
	private double[] sampleValues;
	private double[] angles;
	
	/**
	 * The current position of the user.
	 */
	private double[] position = null;
	/**
	 * Vector containing all step indices found in one update step.
	 */
	Vector stepIndices ;

	/**
	 * The current sensor data.
	 */
	private double[] samples;


	/**
	 * Buffer containing the first two filtered samples of the last iteration, prepended to the current buffer.
	 * see: PositionEstimator
	 */
	private double[] history;

	/**
	 * Sample rate and cutoff frequency of the Butterworth filter.
	 */
	private double sampleRate = 50, cutoffFrequency = 5;

	/**
	 * The Order of the Butterworth filter in use.
	 */
	private int filterOrder = 20;

	/**
	 * 
	 * Data needed for the butterworth Filter.
	 */
	private ButterworthFilter filter;
	
	/**
	 * Size of the used sampling buffer.
	 * see: PositionEstimator
	 */
	private int windowSize;

	/**
	 * Parity of the threshold crossings counted up to the last iteration.
	 */
	private int stepState = 0;

	/**
	 * A single step gets detected when the step value crosses a threshold.
	 * The threshold is this factor times the average of the local maxima in the current buffer.
	 */
	private double thresholdFactor = 0.6;

	/**
	 * Hard coded minimum threshold for movement. A too low threshold results
	 * in very noisy data and a false position update. A to high threshold
	 * results in detection steps that will not change the position at all.
	 */
	private double minThreshold = 0.5;

	/**
	 * Log TAG.
	 */
	private static String logTag = "StepDetector";

	/**
	 * Reference to the PositionEstimator.
	 */
	private PositionEstimator config;

	/**
	 * Threads inherent lock.
	 */
	private Object lock;
	
	CsvWriter dataLogger;

	/**
	 * Constructor initializing the Butterworth Filter.
	 * @param config
	 */
	public StepDetector2(PositionEstimator config) {
		// The filter parameters are fixed constants here; windowSize 64 must equal the length of
		// every buffer handed in through setData.
		this.config = config;
		
		history = new double[2];
		position = new double[2];
		
		position[0] = 0.0;
		position[1] = 0.0;

		Log.v(logTag, "setting default values");
		this.sampleRate = 50;
		this.cutoffFrequency = 5;
		this.filterOrder = 20;

		this.windowSize = 64;

		history[0] = 0;
		history[1] = 0;


		stepState = 0;

		this.thresholdFactor = 0.6;
		this.minThreshold = 0.5;
		
		
		// A filter value that is not positive is only reported; the fields keep their values.
		if (filterOrder <= 0 || cutoffFrequency <= 0.0
				|| sampleRate <= 0.0) {
			Log.w(logTag,
					"initBtterworthFilter() : one ore more input values are wrong");
			Log.d(logTag, "initBtterworthFilter() : using default values");
		}

		// The cutoff is normalised to the Nyquist frequency, e.g. 5 / (50 / 2) = 0.2.
		double cutoff = this.cutoffFrequency / (this.sampleRate / 2.0);
		Log.d(logTag, "initBtterworthFilter() : creating Butterworthfilter");
		filter = new ButterworthFilter(windowSize, filterOrder, cutoff);
		dataLogger = new CsvWriter("TR_LOG" + File.separator + "IndoorNavSim", "stepdata");
	}

	/**
	 * Updates the position by one step length per detected step, in the direction
	 * of the angle whose value is closest to the step's value.
	 */
	private void updatePosition() {
		double theta = 0;
		
		if (stepIndices == null || stepIndices.size() == 0) {
			return; //no steps detected, the position does not need to be updated
		}
		
		for (int i = 0; i < stepIndices.size(); i++) {
			// Indices come from the crossing loop as i - 1, so they range over 0..windowSize-1 and
			// stepValues needs at least windowSize entries.
			int step = (Integer) stepIndices.elementAt(i);
			
			double[] angles = this.angles;
			double[] values = this.sampleValues;
			// values and angles are paired by index and must each hold at least bufferLength * 3
			// entries. On equal distances the earliest index wins.
			int size = PositionEstimator.bufferLength * 3;
			double sample = stepValues[step];
			double minDistance = Math.abs(values[0] - sample);//distance between first element of values to detected step
			theta = angles[0];//set theta = to the first element of angles
			
			for (int j = 1; j < size; j++) {
				double distance = Math.abs(values[j] - sample);
				if (distance < minDistance) { //check distance between every element inside the values array to detected step value
					minDistance = distance;//if the distance between detected step and a values array element is lower than min distance set min distance to the distance	
					theta = angles[j];//set theta = to the corresponding element of angles for the distance
				}
			}
			
			double[] line = {config.stepLength, theta, stepValues[step] };
			dataLogger.writeRow(line);
			// theta is measured from the position[1] axis, e.g. theta = 0 moves one step length
			// along position[1] only.
			position[0] += Math.sin(theta) * config.stepLength;
			position[1] += Math.cos(theta) * config.stepLength;

			
			Log.v("UNIPIN", "Detected Steps: Lon: " + position[0] + " Lat: "+ position[1]);

		}

		
		// Only the angle of the last step in this batch is logged.
		String msg = "Position Updated | steps: " + stepIndices.size() + " | angle: "
				+ Math.toDegrees(theta);
		Log.d(logTag, msg);

	}

	/**
	 * Sets the data a StepDetector2 need.
	 * @param data_reference Buffer of current sensor data.
	 * @param location_reference Buffer of step values.
	 * @param time_reference Buffer of values compared against the step values to pick an angle.
	 * @param angles Buffer of angles.
	 * @param lock_reference Reference to the threats inherent lock.
	 */
	public final void setData(double[] data_reference, double[] location_reference, double[] time_reference, double[] angles, Object lock_reference) {
		samples = data_reference;
		stepValues = location_reference;
		lock = lock_reference;
		
		sampleValues = time_reference;
		this.angles = angles;
	}
	
	/**
	 * Returns the displacement accumulated since the previous call and resets it, so each step is
	 * reported once.
	 */
	public final synchronized double[] getPosition() {
		double[] result = {position[0], position[1]};
		position[0] = 0.0;
		position[1] = 0.0;
		return result;
	}

	/**
	 * Run method of the threat. Does the step detection, and the position update.
	 */
	@Override
	public final void run() {
		Log.d(logTag, "StepDetectorThread started");
		
		
		while (!isInterrupted()) {
			// Waits until the producer notifies on the shared lock. setData must have supplied the
			// lock before start().
			synchronized(lock) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the loop condition also sees the stop.
					super.interrupt();
					break;
				}
				
				
				// On a length mismatch no steps are counted, and history and stepState stay
				// unchanged.
				if (samples.length != windowSize) {
					Log.e(logTag, "detectSteps() : length ouf input data do not match");
					stepIndices = null;
					updatePosition();
					continue;
				}
				

				double threshold;
				// state carries the crossing parity from the previous buffer, so a step whose two
				// crossings span two buffers is still counted.
				int state = stepState;

				stepIndices = new Vector();

				// filter the raw input data					
				double[] filtered_data = filter.processData(samples);
				
				// extend datavector by history
				double temp_data[] = new double[filtered_data.length
				                                + history.length];
				// temp_data holds 2 history samples plus 64 filtered samples, giving 66 entries.
				System.arraycopy(history, 0, temp_data, 0, history.length);
				System.arraycopy(filtered_data, 0, temp_data, history.length,
						filtered_data.length);
				
				// here the local maxima will be detected simply looking for
				// negative slopes
				int maximaCount = 0;
				double average = 0;
				// i runs 1..64, so i + 1 reaches the last index, 65. A maximum needs a strict rise
				// followed by a strict fall, so plateaus are not counted.
				for (int i = 1; i < filtered_data.length + 1; i++) {
					double slope = temp_data[i + 1] - temp_data[i];
					double slopeBefore = temp_data[i] - temp_data[i - 1];
					if ((slope < 0.0) && (slopeBefore > 0.0)) {
						maximaCount++;
						average += temp_data[i];
					}
					
				}
				
				// Without maxima there is no threshold, so no crossings are counted and the parity
				// carries over unchanged.
				if (maximaCount != 0) {
					average /= maximaCount;
					// compute threshold
					threshold = thresholdFactor * average;
					
					// A crossing is a sign change around the threshold or landing exactly on it. A
					// sample after one exactly on it is not counted again. Below minThreshold
					// nothing counts.
					for (int i = 1; i < filtered_data.length + 1; i++) {
						// check whether the data crosses the threshold (possible even multiple times)
						if ((threshold > minThreshold)
								&& (((temp_data[i] - threshold) == 0.0d) || ((temp_data[i]
										- threshold) * (temp_data[i - 1] - threshold) < 0.0d))
										&& ((temp_data[i - 1] - threshold) != 0.0d)) {
							// Every second crossing is a step, i.e. rising and then falling
							// through the threshold.
							state++;
							if (state % 2 == 0) {
								if (state != 0) {
									Log.v(logTag, "Step detected");
									stepIndices.add(i - 1);
								}

							}
						}
					}
				} 
					
				// Only the parity is kept between buffers.
				stepState = state % 2;

				// History keeps the last two filtered samples of this buffer, and they are
				// prepended next time.
				System.arraycopy(filtered_data, filtered_data.length - history.length, history, 0, history.length);
				updatePosition();
			}
		}
	}
}
