/*
 * Camera operations: take pending DVR requests, flip, and set the notification-ignore flag.
 */
package dalladex.lib;

interface CameraControl {
    void onCalculatedSensorData(PendingDVRRequests requests);
    void flip();
    void setTGNotif(boolean ignoreNotifFlag);
}
