/*
 * Registers for gravity and accelerometer events at game rate as soon as it is built. Until
 * unregister is called, it passes gravity vectors and timestamped acceleration samples to the
 * SensorFusion.
 */
package dalladex.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Feeds the phone's accelerometer and gravity sensors to a SensorFusion until unregister.
 */
final class MotionSensorListener implements SensorEventListener {
    private final SensorFusion sensorFusion;
    private final SensorManager sensorManager;

    MotionSensorListener(SensorFusion sensorFusion, Context context) {
        this.sensorFusion = sensorFusion;
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor manager nothing is registered, and unregister then does nothing.
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Any other event is treated as an accelerometer sample. It is stamped with the adjusted
        // clock when handled, not with the event's own timestamp.
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            sensorFusion.setGravity(event.values);
        } else {
            sensorFusion.processSample(event.values, SystemUtil.getAdjustedTime());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    final void unregister() {
        if (sensorManager != null) {
            // One call removes the listener from both sensors.
            sensorManager.unregisterListener(this);
        }
    }
}
