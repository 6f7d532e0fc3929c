package de.dalremex.unipin.Main;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * This SensorEventListener is used to update the rotation of the map view
 * from the orientation sensor
 */
public final class OrientationListener implements SensorEventListener {
    /** A reference to the Activity */
    final IndoorNavMap map;
    /** The current sensor values */
    float[] values = null;

    /**
     * Standard Constructor
     *
     * @param master A reference to the activity
     */
    public OrientationListener(IndoorNavMap master) {
        map = master;

    }

    /**
     * Called when the sensor accuracy changes. Ignored in this class.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Called when the sensor values change.
     * Update the rotation of the map view.
     *
     * @param event The new sensor event
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Only orientation events replace the stored reading. Events from other sensors reuse the
        // last orientation values, if there are any.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            values = event.values;
        }
        // Nothing is applied until a first orientation reading has arrived and the map view
        // exists.
        if ((values != null) && (map.mapView != null)) {
            // values[0] is the azimuth in degrees. It is negated so the map turns against the
            // device heading: a heading of 90 gives a rotation of -90.
            float rotation = -values[0];
            map.mapView.applyRotation(rotation);
        }
    }

}
