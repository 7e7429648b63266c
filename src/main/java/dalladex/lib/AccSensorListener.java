/*
 * Callback that receives acceleration model values, a nanosecond timestamp and two speeds.
 */
package dalladex.lib;

interface AccSensorListener {
    void updateAccSensorData(float[] accModel, long timestampNanos, float speed, float gyroBiasSubtractedSpeed);
}
