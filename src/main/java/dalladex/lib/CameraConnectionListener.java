/*
 * Notifies a listener when a camera connects, with its device info, or loses its connection.
 */
package dalladex.lib;

/*package*/ interface CameraConnectionListener {
   void onCameraConnected(DeviceInfoSet info);
   void onCameraConnectionLost();
}
