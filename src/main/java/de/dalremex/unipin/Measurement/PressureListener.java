/*
 * Forwards each pressure sensor event to the activity's handler as a PressureUpdateTask, so the
 * pressure field is written on the handler's thread; accuracy changes are ignored.
 */
package de.dalremex.unipin.Measurement;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class PressureListener implements SensorEventListener {

        final PressureSensorThread	thread;

        PressureListener(PressureSensorThread _thread)
        {
        	thread = _thread;
        }

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public final void onSensorChanged(SensorEvent event) {
                 thread.activity.handler.post(new PressureUpdateTask(this, event));
        }

}
