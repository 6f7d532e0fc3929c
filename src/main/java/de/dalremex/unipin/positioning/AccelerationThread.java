/*
 * Turns accelerometer events into fixed-length frames of gravity-removed acceleration magnitudes
 * for a consumer thread. run registers this object with the sensor service and returns;
 * onSensorChanged then handles each event, clamps spikes, and stores the magnitude and event
 * timestamp in private arrays. Once PositionEstimator.bufferLength samples are collected, it
 * copies both arrays into the arrays given to setBuffers and notifies the shared lock. setBuffers
 * must be called before the first full frame, and PositionEstimator.bufferLength must be set
 * before construction because it sizes the private arrays.
 */
package de.dalremex.unipin.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * AccelerationThread.java
 * <p>
 * Collects data from the accelerometer and writes the magnitudes to the shared buffer
 */

public final class AccelerationThread extends Thread implements SensorEventListener {
    private static String logTag = "AccelerationThread";
    /**
     * Subtracted from every magnitude, so a device at rest, at about 9.8 m/s² in total, yields
     * roughly -0.1 rather than 0.
     */
    private static float G = 9.9F;

    private Context context;
    private int samplingDelay;

    private double[] magnitudeBuffer;

    private int bufferIndex;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private float[] filteredValues;
    private float[] previousValues;
    private double[] magnitudeOut;
    private double[] timestampOut;
    private double[] timestampBuffer;
    private Object lock;

    public AccelerationThread(Context pContext, int pSamplingDelay) {
        this.context = pContext;
        this.samplingDelay = pSamplingDelay;
        this.sensorManager = null;
        this.accelerometer = null;
        this.filteredValues = new float[3];
        this.bufferIndex = 0;
        // Sized from PositionEstimator.bufferLength at construction; a later change to that static
        // field does not resize these arrays but does change the frame test in onSensorChanged.
        this.magnitudeBuffer = new double[PositionEstimator.bufferLength];
        this.timestampBuffer = new double[PositionEstimator.bufferLength];
        this.previousValues = new float[4];
        Log.v(logTag, "init done");
    }

    /**
     * Only values above 50 are replaced, and large negative readings pass unchanged. Example: 60
     * with fallback 3.2 returns 3.2, while -60 returns -60.
     */
    private static float clampSpike(float newValue, float fallback) {
        return (newValue > 50.0F) ? fallback : newValue;
    }

    public final void setBuffers(double[] pAccelBuffer, double[] pTimestampBuffer, Object pLock) {
        this.magnitudeOut = pAccelBuffer;
        this.lock = pLock;
        this.timestampOut = pTimestampBuffer;
    }

    @Override
    public final void interrupt() {
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }
        super.interrupt();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            this.filteredValues[0] = clampSpike(event.values[0], this.previousValues[0]);
            this.filteredValues[1] = clampSpike(event.values[1], this.previousValues[1]);
            this.filteredValues[2] = clampSpike(event.values[2], this.previousValues[2]);

            // The raw reading, not the clamped one, becomes the next fallback. Example: a previous
            // value of 3.2 and then spikes of 60 and 70 give 3.2 and then 60.
            this.previousValues[0] = event.values[0];
            this.previousValues[1] = event.values[1];
            this.previousValues[2] = event.values[2];
            this.previousValues[3] = event.timestamp;


            double[] acceleration = new double[4];
            acceleration[0] = this.filteredValues[0];
            acceleration[1] = this.filteredValues[1];
            acceleration[2] = this.filteredValues[2];
            acceleration[3] = event.timestamp;

            // Example: filtered (3, 4, 0) gives 5 - 9.9 = -4.9, and (0, 0, 9.9) gives 0.
            double magnitude = Math.sqrt(this.filteredValues[0] * this.filteredValues[0] + this.filteredValues[1] * this.filteredValues[1] + this.filteredValues[2] * this.filteredValues[2]) - G;
            this.magnitudeBuffer[this.bufferIndex] = magnitude;
            this.timestampBuffer[this.bufferIndex] = event.timestamp;

            this.bufferIndex += 1;

            // a full frame is handed over to the waiting consumer
            if (this.bufferIndex == PositionEstimator.bufferLength) {
                // Copying under the lock hands the consumer a complete frame. Object.notify wakes
                // only a thread already waiting, so a frame finished before the consumer waits is
                // copied but not signalled.
                synchronized (this.lock) {
                    System.arraycopy(this.magnitudeBuffer, 0, this.magnitudeOut, 0, PositionEstimator.bufferLength);
                    System.arraycopy(this.timestampBuffer, 0, this.timestampOut, 0, PositionEstimator.bufferLength);
                    this.lock.notify();
                }
                this.bufferIndex = 0;
            }
        }
    }

    @Override
    public final void run() {
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.sensorManager.registerListener(this, this.accelerometer, this.samplingDelay);
        Log.d(logTag, "StepDetectorSensorThread started");
    }
}
