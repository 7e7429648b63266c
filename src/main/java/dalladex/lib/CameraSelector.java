/*
 * Camera id lookup helpers, plus a holder for one TileInfo. The Camera1 helpers scan indexes 0 to
 * n-1 and return the first with the requested facing, or -1 if none matches or the query throws.
 * The Camera2 helpers scan the CameraManager id list for a matching LENS_FACING and return "0"
 * when nothing matches. The constructor wraps a tile id and two corner coordinates into the
 * TileInfo that getTileInfo returns.
 */
package dalladex.lib;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.annotation.RequiresApi;

import co.dalladex.locee.Boundary;
import co.dalladex.locee.TileInfo;

import java.util.Objects;

final class CameraSelector {
    private TileInfo tileInfo;

    CameraSelector(final int tileId, final double lat1, final double lon1, final double lat2, final double lon2) {
        // The two latitude and longitude pairs are handed to Boundary in the order given.
        this.tileInfo = new TileInfo(tileId, new Boundary(lat1, lon1, lat2, lon2));
    }

    static int findBackCameraId() {
        int cameraId = -1;
        try {
            final int numberOfCameras = Camera.getNumberOfCameras();
            final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int index = 0;
            while (true) {
                if (index >= numberOfCameras) {
                    break;
                }
                Camera.getCameraInfo(index, cameraInfo);
                // Facing 0 is Camera.CameraInfo.CAMERA_FACING_BACK.
                if (cameraInfo.facing == 0) {
                    cameraId = index;
                    break;
                }
                ++index;
            }
        }
        catch (RuntimeException ex) {
            // If a query throws before a match is found, the result stays -1.
            ex.printStackTrace();
        }
        return cameraId;
    }

    static int findFrontCameraId() {
        int cameraId = -1;
        try {
            final int numberOfCameras = Camera.getNumberOfCameras();
            final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int index = 0;
            while (true) {
                if (index >= numberOfCameras) {
                    break;
                }
                Camera.getCameraInfo(index, cameraInfo);
                // Facing 1 is Camera.CameraInfo.CAMERA_FACING_FRONT.
                if (cameraInfo.facing == 1) {
                    cameraId = index;
                    break;
                }
                ++index;
            }
        }
        catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        return cameraId;
    }

    @RequiresApi(api = 21)
    static String getBackCamera2Id(final Context context) {
        // 1 is CameraCharacteristics.LENS_FACING_BACK.
        return findCamera2Id(context, 1);
    }

    @RequiresApi(api = 21)
    static String getFrontCamera2Id(final Context context) {
        // 0 is CameraCharacteristics.LENS_FACING_FRONT.
        return findCamera2Id(context, 0);
    }

    @RequiresApi(api = 21)
    private static String findCamera2Id(final Context context, final int lensFacing) {
        // "0" is returned when no id matches or when the lookup throws.
        String cameraId = "0";
        try {
            final CameraManager cameraManager = (CameraManager)context.getSystemService("camera");
            final String[] cameraIdList = cameraManager.getCameraIdList();
            // A single-camera device is only logged; the search still runs and may match that one
            // id.
            if (cameraIdList.length == 1) {
                AppLogger.getInstance(context).logErrorToFile("DeviceCameraIdSelector", "getCamera2Id", "DualCameraImpl2 class is initialized on a device with single camera!");
            }
            // The loop breaks on the first matching id, as in the Camera1 search.
            for (final String id : cameraIdList) {
                // Objects.equals compares the boxed characteristic value with the boxed
                // lensFacing, so a camera that reports no facing never matches.
                if (Objects.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING), lensFacing)) {
                    cameraId = id;
                    break;
                }
            }
        }
        catch (Exception ex) {
            AppLogger.getInstance(context).logErrorToFile("DeviceCameraIdSelector", "getCamera2Id", "Unable to get cameraId, stacktrace=" + SystemUtil.getStackTrace(ex));
        }
        // The chosen id is logged on every call, including the fallback.
        AppLogger.getInstance(context).logToFile("DeviceCameraIdSelector", "getCamera2Id", "CamerId for : " + lensFacing + ", is: " + cameraId);
        return cameraId;
    }

    final TileInfo getTileInfo() {
        return this.tileInfo;
    }
}
