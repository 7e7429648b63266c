/*
 * Picks and starts a camera player from the connect parameters. The camera type selects between
 * two pairs of implementations, and a Camera2 check on the first listed camera chooses within each
 * pair.
 */
package dalladex.lib;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import androidx.annotation.Nullable;

import co.dalladex.locee.Tile;

final class CameraPlayerFactory {

	String deviceSerial;
	Tile tile;
	String deviceType;
	int type;

	@Nullable
	static CameraDevice2 createPlayer(SdkInstance sdk, DeviceCameraConnectParameters connectParams) {
		CameraDevice2 player = null;
		switch (connectParams.getCameraType()) {
			case 0:
				player = isCamera2Supported(sdk.getContext())
						? new Camera2Device(sdk)
						: new CameraDevice2(sdk);
				player.startPlayer();
				break;
			case 2:
				if (isCamera2Supported(sdk.getContext())) {
					player = new DualCameraTripSource(sdk);
				} else {
					player = new DriverCameraSource(sdk);
				}
				player.startPlayer();
				break;
		}
		return player;
	}

	private static boolean isCamera2Supported(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
				String[] cameraIds = manager.getCameraIdList();
				CameraCharacteristics characteristics = cameraIds.length > 0 ? manager.getCameraCharacteristics(cameraIds[0]) : null;
				// A legacy hardware level rules out Camera2 unless the device profile allows
				// limited cameras, and any exception while querying reports false.
				boolean isLimited =  (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
				if (isLimited && !SystemUtil.getDeviceProfile().isLimitedCameraAllowed()) {
					return false;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}
}
