/*
 * Builds the sensing pipeline from two producer/consumer pairs, each sharing a lock and its
 * buffers. Accelerometer frames pass from an AccelerationThread to a StepDetector2 under
 * lockAccel. Sensor snapshots pass from a HeadingSensorThread to a HeadingThread under
 * lockHeading. The HeadingThread writes into stepOutput and timeOutput, which the step thread also
 * receives. The constructor prepares buffers and filters, run starts the four threads and returns,
 * getPosition asks the step thread for a position, and interrupt signals each child still held.
 */
package de.dalremex.unipin.positioning;

import android.content.Context;
import android.util.Log;

/**
 * PositionEstimator.java
 *
 * A PositionEstimator can be started by a Thread with the start() call. Initialize the class with a context.
 *
 */

public final class PositionEstimator extends Thread {
    private static String logTag = "PositionEstimator";
    /**
     * This static field is set to 64 by the constructor. The acceleration thread reads it at
     * creation and on each event, so a PositionEstimator must be constructed first.
     */
    public static int bufferLength;
    private static int channelCount = 1;

    public double stepLength;
    int stepCount = 0;

    private Context context;
    private double[] accelBuffer;
    private double[] accelTimestamps;
    private Object lockAccel;
    private float[] gravityBuffer;
    private float[] headingBuffer;
    private float[] magneticBuffer;
    private float[] angleBuffer;
    private Object lockHeading;
    private double[] stepOutput;
    private double[] timeOutput;
    private KalmanFilter kalmanFilter;
    private StepDetector stepDetector;

    private AccelerationThread accelerationThread;
    private StepDetector2 stepThread;
    private HeadingSensorThread headingSensorThread;
    private HeadingThread headingThread;

    public PositionEstimator(Context pContext) {
        Log.i(logTag, "constructor()");
        this.context = pContext;

        bufferLength = 64;
        this.lockAccel = new Object();
        this.accelBuffer = new double[bufferLength];
        this.accelTimestamps = new double[bufferLength];
        this.gravityBuffer = new float[3];
        this.headingBuffer = new float[3];
        this.magneticBuffer = new float[3];
        this.angleBuffer = new float[3];
        this.lockHeading = new Object();

        // These buffers are three frames long, 192 entries; the heading thread uses their length
        // as its ring-buffer size.
        this.stepOutput = new double[bufferLength * 3];
        this.timeOutput = new double[bufferLength * 3];
        this.accelTimestamps = new double[bufferLength];

        this.stepLength = 0.73D;

        // With a zero covariance and an identity measurement model, initialize's predicted
        // covariance equals the matrix in the constructor's fourth slot.
        double[] initialState = {0.0D, 0.0D};
        double[][] initialCovariance = {
                {0.0D, 0.0D},
                {0.0D, 0.0D}};
        double[][] transitionModel = {
                {0.999D, 0.01D},
                {0.0D, 1D}};
        double[][] controlModel = {
                {0.99D, 0.01D},
                {0.0D, 1D}};
        double[][] measurementModel = {
                {1D, 0.0D},
                {0.0D, 1D}};
        double[][] measurementNoise = {
                {0.00001D, 0.0D},
                {0.0D, 0.0006D}};
        double[][] processNoise = {
                {0.00006D, 0.0D},
                {0.0D, 0.0000001D}};

        // The arguments are positional. The fourth, stored as processNoise, is the array named
        // measurementNoise here, and the fifth, stored as measurementNoise, is the array named
        // processNoise.
        this.kalmanFilter = new KalmanFilter(transitionModel, controlModel, measurementModel, measurementNoise, processNoise);
        this.kalmanFilter.setParam(true);
        this.kalmanFilter.initialize(initialState, initialCovariance);

        this.stepDetector = new StepDetector();
        // bufferLength autoboxes to Integer for id 0, while ids 1 and 2 accept only Doubles, hence
        // 0.6D and 0.5D.
        this.stepDetector.setParam(0, bufferLength);
        this.stepDetector.setParam(1, 0.6D);
        this.stepDetector.setParam(2, 0.5D);
        this.stepDetector.initButterworthFilter();
    }

    private boolean startThreads() {
        try {
            Log.d(logTag, "starting threads ... ");

            // channelCount, 1, is passed as the sampling delay, and in Android's SensorManager
            // that value is SENSOR_DELAY_GAME.
            this.accelerationThread = new AccelerationThread(this.context, channelCount);
            this.stepThread = new StepDetector2(this);

            this.accelerationThread.setBuffers(this.accelBuffer, this.accelTimestamps, this.lockAccel);
            this.stepThread.setData(this.accelBuffer, this.accelTimestamps, this.timeOutput, this.stepOutput, this.lockAccel);

            this.headingSensorThread = new HeadingSensorThread(this.context, channelCount);
            this.headingThread = new HeadingThread(this.kalmanFilter);

            this.headingSensorThread.setOutputs(this.lockHeading, this.gravityBuffer, this.magneticBuffer, this.headingBuffer, this.angleBuffer);
            this.headingThread.setBuffers(this.lockHeading, this.stepOutput, this.timeOutput, this.gravityBuffer, this.magneticBuffer, this.headingBuffer, this.angleBuffer);

            this.accelerationThread.start();
            this.stepThread.start();

            this.headingSensorThread.start();
            this.headingThread.start();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    public final void setStepLength(double pStepLength) {
        this.stepLength = pStepLength;
    }

    public final double[] getPosition() {
        // Returns zeros before run has created the step thread and after interrupt has cleared it.
        synchronized (this) {
            double[] position = new double[2];
            if (this.stepThread != null) {
                position = this.stepThread.getPosition();
            } else {
                position[0] = 0.0D;
                position[1] = 0.0D;
            }
            return position;
        }
    }

    @Override
    public final void interrupt() {
        // Each child reference is cleared before it is interrupted, so getPosition and a repeated
        // interrupt see null rather than a stopped thread.
        if ((this.accelerationThread != null) && (!this.accelerationThread.isInterrupted())) {
            AccelerationThread tempRef = this.accelerationThread;
            this.accelerationThread = null;
            tempRef.interrupt();
        }
        if ((this.stepThread != null) && (!this.stepThread.isInterrupted())) {
            StepDetector2 tempRef = this.stepThread;
            this.stepThread = null;
            tempRef.interrupt();
        }
        if ((this.headingSensorThread != null) && (!this.headingSensorThread.isInterrupted())) {
            HeadingSensorThread tempRef = this.headingSensorThread;
            this.headingSensorThread = null;
            tempRef.interrupt();
        }
        if ((this.headingThread != null) && (!this.headingThread.isInterrupted())) {
            HeadingThread tempRef = this.headingThread;
            this.headingThread = null;
            tempRef.interrupt();
        }

        super.interrupt();
    }

    @Override
    public final void run() {
        startThreads();
    }
}
