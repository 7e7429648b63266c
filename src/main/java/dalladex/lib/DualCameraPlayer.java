/*
 * Camera player that can also stream both cameras with metrics, sensor data and a per-frame
 * driver-camera listener, and stop live streaming.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

interface DualCameraPlayer extends CameraPlayer{
	void startDualCameraStreaming(@Nullable MetricsRecorder metricsRecorder,
								  @Nullable SensorFusion sensorFusion,
								  int sensorDataRate, RideMonitor.DriverCameraListener driverCameraListener);
	void stopLiveStreaming() throws InterruptedException;
}
