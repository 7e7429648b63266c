/*
 * Callback interface reporting, through one boolean, whether the driver camera is attached.
 */
package dalladex.lib;

interface CameraAttachmentListener {
	void isDriverCameraAttached(boolean isAttach);
}
