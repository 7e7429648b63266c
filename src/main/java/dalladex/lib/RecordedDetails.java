/*
 * Static helpers that build the URLs and JSON bodies for fleet API calls and hand them to
 * SensorFusion's request wrappers. The calls cover signed upload URLs, asset configuration, trip
 * details, adding a camera and firmware lookup. Each Async variant only moves the same call onto
 * BackgroundExecutor. The synchronous ones build the request and pass the caller's listener
 * through to receive the response. Instances just carry a recording's event row ids and file
 * names, which toString prints.
 */
package dalladex.lib;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecordedDetails {

  long[] eventRowIds;
  String primaryVideoFileName;
  String secondaryVideoFileName;
  String accFileName;

  static void requestSignedUrlsAsync(final ResponseHandler callback) {
    BackgroundExecutor.execute(() -> requestSignedUrls(callback));
  }

  /**
   * The file list comes from the callback itself. If the JSON body cannot be built, no request is
   * sent and the callback gets status 0 with a fixed message instead.
   */
  static void requestSignedUrls(final ResponseHandler callback) {
    Context context = callback.getContext();
    try {
        SensorFusion.postRequest(context,
                SensorFusion.getApiBaseUrl(context) + "s3-signed-urls/generate",
                buildSignedUrlsBody(callback.getRequests()),
                callback);
    } catch (JSONException e) {
      e.printStackTrace();
      callback.onResponse(context, 0, "unable to build request");
    }
  }

  static void fetchAssetConfigurationAsync(final Context context,
                                           final String fleetID,
                                           final String assetID,
                                           final AssetConfigCallback listener,
                                           final boolean encrypt) {
    AppLogger.logInfoLine("Fetching asset configuration, fleetId:" + fleetID + " assetId:" + assetID);
    BackgroundExecutor.execute(() -> fetchAssetConfiguration(context, fleetID, assetID, listener, encrypt));
  }

  static void fetchAssetConfiguration(final Context context,
                                      final String fleetID,
                                      final String assetID,
                                      final AssetConfigCallback listener,
                                      final boolean encrypt) {
      // The query always asks for hidden settings too, and the encrypt flag is passed on to the
      // RequestBuilder unchanged.
      SensorFusion.sendRequestWithFlag(context,
              String.format(Locale.US, SensorFusion.getApiBaseUrl(context) + "fleets/%s/configuration/%s?includeHidden=true", fleetID, assetID),
              listener,
              encrypt);
  }

  static void postTripDetails(final Context context,
                              final Trip trip,
                              final JSONObject data,
                              final NetworkTimeoutOperation listener) {
      // This is sent as a PUT with the caller's JSON as body; the trip's fleet, driver and trip
      // ids form the path.
      SensorFusion.putRequest(context,
              String.format(SensorFusion.getApiBaseUrl(context) + "fleets/%s/drivers/%s/trips/%s", trip.fleetId, trip.driverId, trip.tripId),
              data.toString(),
              listener);
  }

  static void addCameraToFleetAsync(final Context context,
                                    final String fleetId,
                                    final String serialNumber,
                                    final ResponseListener callback) {
    BackgroundExecutor.execute(() -> addCameraToFleet(context, fleetId, serialNumber, callback));
  }

  private static void addCameraToFleet(final Context context,
                              final String fleetId,
                              final String serialNumber,
                              final ResponseListener callback) {
    // The body is {"cameras":[serialNumber]}, one serial wrapped in an array.
    final String endPoint = String.format(Locale.US, SensorFusion.getApiBaseUrl(context) + "fleets/%s/cameras/add", fleetId);
    JSONObject jsonObject = new JSONObject();
    JSONArray camArray = new JSONArray();
    camArray.put(serialNumber);
    try {
      jsonObject.put("cameras", camArray);
    } catch (JSONException e) {
      e.printStackTrace();
      // On a JSON failure the callback gets status 0 with the exception message, and the method
      // returns before any request is sent.
      callback.onResponse(context, 0, e.getMessage());
      return;
    }
    SensorFusion.postRequest(context, endPoint, jsonObject.toString(), callback);
  }

  static void fetchFirmwareVersionAsync(final Context context,
                                        final String deviceType,
                                        final FirmwareCallback callback) {
    BackgroundExecutor.execute(() -> fetchFirmwareVersion(context, deviceType, callback));

  }

  private static void fetchFirmwareVersion(final Context context,
                                  final String deviceType,
                                  final FirmwareCallback callback) {
    // This is sent with encrypt false and no body; deviceType is appended to the path as given.
    SensorFusion.sendRequestWithFlag(context, SensorFusion.getApiBaseUrl(context) + "firmwareVersion/" + deviceType, callback, false);
  }

  /**
   * Each file becomes one entry with action putObject and a public-read ACL, next to its own
   * fileName, category, contentType and regionId. All entries sit under an "objects" array.
   * Metadata is attached only when the string is non-empty and parses as a JSON object.
   */
  private static String buildSignedUrlsBody(List<LMFileInfo> files) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    JSONArray jsonArray = new JSONArray();

    for (LMFileInfo fileInfo : files) {
      JSONObject item = new JSONObject();
      item.put("fileName", fileInfo.fileName);
      item.put("action", "putObject");
      item.put("category", fileInfo.category);
      item.put("contentType", fileInfo.contentType);
      item.put("regionId", fileInfo.regionId);
      item.put("x-amz-acl", "public-read");

      if (!SystemUtil.isNullOrEmpty(fileInfo.metadata)) {
        try {
          final JSONObject metadata = new JSONObject(fileInfo.metadata);
          item.put("metadata", metadata);
        } catch (JSONException e) {
          // ignore, metadata json is invalid
          e.printStackTrace();
        }
      }

      // The entry is added whether or not metadata parsed, so bad metadata drops only that one
      // field.
      jsonArray.put(item);
    }

    jsonObject.put("objects", jsonArray);
    return jsonObject.toString();
  }

  @Override
  public String toString() {
    return "RecordedDetails{" +
        "eventRowIds=" + Arrays.toString(eventRowIds) +
        ", primaryVideoFileName='" + primaryVideoFileName + '\'' +
        ", secondaryVideoFileName='" + secondaryVideoFileName + '\'' +
        ", accFileName='" + accFileName + '\'' +
        '}';
  }

  /**
   * Parses a successful response into a CameraFirmware for subclasses. An unparseable body is
   * reported through onFailure with status 200, and handleFirmware is then not called.
   */
  abstract static class FirmwareCallback extends NetworkTimeoutOperation {

    @Override
    void onSuccess(int statusCode, String responseJson) {
      try {
        CameraFirmware firmware = new CameraFirmware(responseJson);
        handleFirmware(firmware);
      } catch (JSONException e) {
        e.printStackTrace();
        onFailure(200, "Unable to parse json");
      }
    }

    abstract void handleFirmware(CameraFirmware firmware);
  }

}
