/*
 * Gathers magnetic-field, gyroscope and gravity events. Once each of the three sensors has
 * reported, every later event publishes a snapshot to four arrays shared with a consumer. Gravity
 * and magnetic readings are shifted so that the published values are the readings before the
 * latest ones. Gyroscope rates are multiplied by the time since the previous gyroscope event,
 * giving per-axis angle changes. setOutputs must run before the first event, since the handover
 * writes those arrays and locks on the given object; run only registers listeners, and interrupt
 * unregisters them.
 */
package de.dalremex.unipin.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Collects data from the sensors and writes them to the shared buffers
 */

public final class HeadingSensorThread extends Thread implements SensorEventListener {

    private static String logTag = "HeadingOrientationSensorThread";
    /**
     * Converts nanosecond event timestamps to seconds.
     */
    private static float nanosToSeconds = 1.0E-9F;

    private Sensor magneticSensor;
    private Sensor gyroscopeSensor;
    private Sensor gravitySensor;
    private boolean gyroReady;
    private boolean gravityReady;
    private boolean magneticReady;
    private float[] previousGravity;
    private float[] magneticValues;
    private float[] gravityValues;
    private float[] lastGyroAngles;
    // the last gyroscope timestamp in full: as a float it loses the milliseconds
    private long lastGyroTime;
    private float[] gyroDelta;
    private float previousGravityTime;
    private float previousMagneticTime;
    private float pendingTimestamp;
    private float[] previousMagnetic;

    private Context context;
    private int samplingDelay;
    private SensorManager sensorManager;

    private float[] timestampsOut;
    private float[] magneticOut;
    private float[] gravityOut;
    private float[] headingOut;

    private Object lock;

    public HeadingSensorThread(Context pContext, int pSamplingDelay) {
        this.context = pContext;
        this.samplingDelay = pSamplingDelay;
        // The sensors are resolved here, but run fetches the sensor manager again before
        // registering them.
        this.sensorManager = ((SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE));
        this.magneticSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.gyroscopeSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        this.gravitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        this.gravityReady = false;
        this.gyroReady = false;
        this.magneticReady = false;

        this.gravityValues = new float[4];
        this.magneticValues = new float[4];
        this.lastGyroAngles = new float[4];
        this.gyroDelta = new float[3];
        this.previousMagnetic = new float[3];
        this.previousGravity = new float[3];

    }

    /**
     * Same rule as in the acceleration thread: only values above 50 are replaced by the fallback.
     */
    private static float clampSpike(float newValue, float fallback) {
        return (newValue > 50.0F) ? fallback : newValue;
    }

    public final void setOutputs(Object pLock, float[] pGravityBuffer, float[] pMagneticBuffer, float[] pGyroscopeBuffer, float[] pTimestampBuffer) {
        this.lock = pLock;
        this.gravityOut = pGravityBuffer;
        this.magneticOut = pMagneticBuffer;
        this.headingOut = pGyroscopeBuffer;
        this.timestampsOut = pTimestampBuffer;
    }


    @Override
    public final void interrupt() {
        this.sensorManager.unregisterListener(this);
        super.interrupt();
    }


    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(logTag, "onAccuracyChanged()");
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                // The current reading is shifted into the previous slots before it is overwritten,
                // so the first magnetic event leaves previousMagnetic at zeros.
                this.previousMagnetic[0] = this.magneticValues[0];
                this.previousMagnetic[1] = this.magneticValues[1];
                this.previousMagnetic[2] = this.magneticValues[2];
                this.previousMagneticTime = this.magneticValues[3];

                this.magneticValues[0] = event.values[0];
                this.magneticValues[1] = event.values[1];
                this.magneticValues[2] = event.values[2];
                this.magneticValues[3] = event.timestamp;
                this.magneticReady = true;
                break;
            case Sensor.TYPE_GYROSCOPE:
                // This step is skipped on the first gyroscope event, which has no earlier time, so
                // gyroDelta stays at zero. Example: events 20 ms apart give 20,000,000 ns, or 0.02
                // s, and at 0.5 rad/s that makes a change of 0.01 rad.
                if (this.lastGyroTime != 0L) {
                    float time_duration = (event.timestamp - this.lastGyroTime) * nanosToSeconds;

                    this.gyroDelta[0] = (event.values[0] * time_duration);
                    this.gyroDelta[1] = (event.values[1] * time_duration);
                    this.gyroDelta[2] = (event.values[2] * time_duration);
                }

                // headingOut is the shared output array, and it is written here outside the lock.
                // The clamped values also become the next fallbacks. The handover below then
                // overwrites headingOut with the unclamped gyroDelta.
                this.headingOut[0] = clampSpike(this.gyroDelta[0], this.lastGyroAngles[0]);
                this.headingOut[1] = clampSpike(this.gyroDelta[1], this.lastGyroAngles[1]);
                this.headingOut[2] = clampSpike(this.gyroDelta[2], this.lastGyroAngles[2]);

                this.lastGyroAngles[0] = this.headingOut[0];
                this.lastGyroAngles[1] = this.headingOut[1];
                this.lastGyroAngles[2] = this.headingOut[2];
                this.lastGyroAngles[3] = event.timestamp;
                this.lastGyroTime = event.timestamp;

                this.gyroReady = true;
                break;
            case Sensor.TYPE_GRAVITY:
                this.previousGravity[0] = this.gravityValues[0];
                this.previousGravity[1] = this.gravityValues[1];
                this.previousGravity[2] = this.gravityValues[2];
                this.previousGravityTime = this.gravityValues[3];

                this.gravityValues[0] = event.values[0];
                this.gravityValues[1] = event.values[1];
                this.gravityValues[2] = event.values[2];
                this.gravityValues[3] = event.timestamp;
                this.gravityReady = true;
                break;
        }

        // hand the values over once every sensor has delivered data
        if ((this.gravityReady) && (this.gyroReady) && (this.magneticReady))
            synchronized (this.lock) {
                // The published timestamps belong to the previous gravity and magnetic readings
                // and to the latest gyroscope event, matching the vectors copied below.
                this.timestampsOut[0] = this.previousGravityTime;
                this.timestampsOut[1] = this.previousMagneticTime;
                this.timestampsOut[2] = this.lastGyroAngles[3];
                System.arraycopy(this.previousGravity, 0, this.gravityOut, 0, 3);
                System.arraycopy(this.gyroDelta, 0, this.headingOut, 0, 3);
                System.arraycopy(this.previousMagnetic, 0, this.magneticOut, 0, 3);
                // A consumer that holds this lock while it computes blocks the next handover at
                // the synchronized block.
                this.lock.notify();
            }
    }


    @Override
    public final void run() {
        // All three sensors are registered with the same sampling delay; run then ends while the
        // registered callbacks keep arriving.
        this.sensorManager = ((SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE));
        this.sensorManager.registerListener(this, this.magneticSensor, this.samplingDelay);
        this.sensorManager.registerListener(this, this.gyroscopeSensor, this.samplingDelay);
        this.sensorManager.registerListener(this, this.gravitySensor, this.samplingDelay);
        Log.d(logTag, "HeadingOrientationSensorThread started");
    }
}
