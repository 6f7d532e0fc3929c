package de.dalremex.unipin.Main;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * This Thread is responsible for processing the android orientation sensor.
 * The main use is rotating the map view based on the device orientation.
 */
public final class OrientationThread extends Thread {
    /** The activity reference */
    final IndoorNavMap map;
    /** The sensor manager */
    SensorManager sensorManager = null;
    /** A reference to the orientation sensor */
    Sensor sensor = null;
    /** A reference to the orientation sensor event listener */
    OrientationListener listener = null;

    /**
     * Standard Constructor.
     *
     * @param master A reference to the activity
     */
    public OrientationThread(IndoorNavMap master) {
        map = master;
    }

    /**
     * Interrupt the current Thread and unregister the current orientation
     * sensor listener.
     */
    @Override
    public final void interrupt() {
        // sensorManager stays null until run() has started, so interrupting before that skips
        // unregistering.
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
        super.interrupt();
    }

    /**
     * Initialize the sensor and register the orientation listener.
     */
    @Override
    public final void run() {
        // Initialize the sensor
        sensorManager = (SensorManager) map.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without an orientation sensor.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        listener = new OrientationListener(map);
        // run() returns right after registering. The listener keeps receiving events after this
        // thread has ended, until interrupt() unregisters it.
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }
}
