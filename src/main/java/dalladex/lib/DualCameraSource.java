/*
 * Camera2-based device that builds a DualCameraStreamer from its own camera id and the front
 * camera id looked up at construction. It returns that one player both as its concrete type and as
 * a DualCameraPlayer.
 */
package dalladex.lib;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class DualCameraSource extends Camera2Device implements DualCameraProvider {

	/**
	 * The constructor replaces this "0" default with the lookup result.
	 */
	private String cameraId2 = "0";

	DualCameraSource(SdkInstance sdkInstance){
		super(sdkInstance);
		cameraId2 = CameraSelector.getFrontCamera2Id(context);
	}

	@Override
	public int numberOfSources() {
		return SystemUtil.getDeviceProfile().getCameraCount();
	}


	@Override
	void createPlayer() {
		player = new DualCameraStreamer(environment,cameraId, cameraId2, locationTracker);
		player.setUp();
	}

	@Override
	public DualCameraStreamer getPlayer(){
		return (DualCameraStreamer)player;
	}

	@Override
	public DualCameraPlayer getDualCameraPlayer() {
		return (DualCameraPlayer)player;
	}
}
