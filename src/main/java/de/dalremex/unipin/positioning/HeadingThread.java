/*
 * Consumes each sensor snapshot from the heading sensor thread and turns it into a filtered
 * heading. The loop waits on the shared lock, and after each notify it builds a rotation matrix
 * from the gravity and magnetic vectors. It then feeds the Kalman filter the azimuth together with
 * a combined turn value. The filtered heading goes into a ring buffer and the raw and filtered
 * azimuths go into a CSV log, all while the lock is held. setBuffers must run before start.
 */
package de.dalremex.unipin.positioning;

import android.hardware.SensorManager;
import android.util.Log;

import java.io.File;

import de.dalremex.unipin.Util.CsvWriter;

/**
 * Calculates the heading angle from the data available in the Buffers
 */

public final class HeadingThread extends Thread {
    private static String logTag;
    static {
        logTag = "HeadingOrientationThread";
    }
    Object lock;
    CsvWriter logger;
    int writeIndex;
    KalmanFilter kalmanFilter;
    double[] headingBuffer;
    double[] timeBuffer;
    float[] gravityValues;
    float[] geomagneticValues;
    float[] angleWeights;
    float[] magnitudeSamples;

    float[] rotationMatrix;
    float[] orientationAngles;

    public HeadingThread(KalmanFilter pKalmanFilter) {
        this.kalmanFilter = pKalmanFilter;
        this.rotationMatrix = new float[9];
        this.orientationAngles = new float[3];

        this.writeIndex = 0;

        this.logger = new CsvWriter("TR_LOG" + File.separator + "IndoorNavSim", "angle");
    }

    public final void setBuffers(Object pLock, double[] pAngleBuffer, double[] pTimeBuffer, float[] pGravityBuffer, float[] pMagneticBuffer, float[] pOrientationBuffer, float[] pAccelBuffer) {
        this.lock = pLock;
        this.headingBuffer = pAngleBuffer;
        this.timeBuffer = pTimeBuffer;
        this.gravityValues = pGravityBuffer;
        this.geomagneticValues = pMagneticBuffer;
        this.angleWeights = pOrientationBuffer;
        this.magnitudeSamples = pAccelBuffer;
    }

    @Override
    public final void interrupt() {
        super.interrupt();
    }


    @Override
    public final void run() {
        Log.d(logTag, "HeadingOrientationThread started");

        double[] linearOrientation = new double[2];
        for (; ; ) {
            if (this.isInterrupted()) {
                break;
            }
            synchronized (this.lock) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    Log.v(logTag, "AngleDetectorThread interrupted while waiting");
                    // Catching InterruptedException clears the interrupt flag, so the flag is set
                    // again here before the loop is left.
                    super.interrupt();
                    break;
                }
                SensorManager.getRotationMatrix(this.rotationMatrix, null, this.gravityValues, this.geomagneticValues);
                SensorManager.getOrientation(this.rotationMatrix, this.orientationAngles);
                linearOrientation[0] = orientationAngles[0];
                // This is a dot product of azimuth, pitch and roll with angleWeights, which
                // PositionEstimator wires to the gyroscope angle-change buffer.
                linearOrientation[1] = (orientationAngles[0] * angleWeights[0] + orientationAngles[1] * angleWeights[1] + orientationAngles[2] * angleWeights[2]);

                double[] k_output = this.kalmanFilter.update(linearOrientation);
                this.headingBuffer[this.writeIndex] = k_output[0];
                // PositionEstimator wires magnitudeSamples to the sensor timestamp buffer, so this
                // stores the mean of the three float timestamps.
                this.timeBuffer[this.writeIndex] = (this.magnitudeSamples[0] + this.magnitudeSamples[1] + this.magnitudeSamples[2]) / 3.0F;
                // The index wraps at timeBuffer.length, which is 192 as wired by
                // PositionEstimator, so slot 191 is followed by slot 0 in both buffers.
                this.writeIndex = (this.writeIndex + 1) % this.timeBuffer.length;

                double[] writeOut = new double[2];
                writeOut[0] = orientationAngles[0];
                writeOut[1] = k_output[0];
                logger.writeRow(writeOut);
            }
        }
    }
}
