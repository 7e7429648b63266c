/*
 * Declares the endpoints of the log-checker service, resolved under the service path ApiBuilder
 * appends. They cover authentication, password change, downloads of units and video settings since
 * a timestamp, server time, IoT hub settings, camera assignment, video-event download and
 * submission, a two-step file upload and asset activation. Clients built with a user add that
 * user's interceptor to every call.
 */
package com.milafen.encompassvideo.Api;

import com.milafen.encompassvideo.Data.Entity.Unit;
import com.milafen.encompassvideo.Data.Entity.VideoEvent;
import com.milafen.encompassvideo.Data.Entity.VideoSettings;
import com.milafen.encompassvideo.Models.AuthenticationInfo;
import com.milafen.encompassvideo.Models.CreateIoTHubSettingsCommand;
import com.milafen.encompassvideo.Models.IoTHubSettings;
import com.milafen.encompassvideo.Models.LightMetricApiResponse;
import com.milafen.encompassvideo.Models.LightMetricAsset;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface KmbLogCheckerApi {
    /**
     * The username goes in the path, while the credential travels in the UserAuthPW header instead
     * of the URL.
     */
    @GET("Authenticate/{username}")
    Call<AuthenticationInfo> isAuthenticated(@Path("username") String username, @Header("UserAuthPW") String authStr);

    /**
     * The new password is sent as a header on a body-less GET. Who is changing it comes only from
     * whatever the client's interceptor adds.
     */
    @GET("ChangePassword")
    Call<Void> changePassword(@Header("Newpassword") String authStr);

    /**
     * Retrofit drops a query parameter whose value is null, so a null timestamp requests the list
     * with no change filter.
     */
    @GET("DownloadUnits")
    Call<Unit[]> getActiveUnits(@Query("changeTimestampUTC") String updateId);

    @GET("DownloadUnitsWithChanges")
    Call<Unit[]> getUnitsWithChanges(@Query("changeTimestampUTC") String changeId);

    @GET("DownloadEncompassVideoSettings")
    Call<VideoSettings[]> getVideoSettings(@Query("changeTimestampUTC") String changeId);

    /**
     * With the Gson converter, the response must be a JSON string literal, quotes included.
     */
    @GET("DMOTime")
    Call<String> getDMOTime();

    @POST("CreateVideoServicesIoTHubSettings")
    @Headers({
            "Content-Type: application/json",
            "Accepts: application/json"
    })
    Call<IoTHubSettings> createVideoServicesIoTHubSettings(@Body CreateIoTHubSettingsCommand iotHubSettingsCommand);

    @POST("assigncameratounit/{unitId}/{cameraSerialNumber}")
    Call<Void> assignCameraToUnit(@Path("unitId") String unitId, @Path("cameraSerialNumber") String cameraSerialNumber);

    /**
     * The range and last-changed values are caller-formatted strings, because the Gson date
     * adapters apply only to bodies, not to query values.
     */
    @GET("DownloadVideoEventsByEmployee/company/{companyId}/employee/{employeeId}")
    @Headers({
            "Content-Type: application/json",
            "Accepts: application/json"
    })
    Call<VideoEvent[]> getVideoEventsForEmployeeInRange(@Path("companyId") String companyId,
                                                        @Path("employeeId") String employeeId,
                                                        @Query("startDateTimeUtc") String startDateTimeUtc,
                                                        @Query("endDateTimeUtc") String endDateTimeUtc,
                                                        @Query("lastChangedDateTimeUTC") String lastChangedDateTimeUtc);

    @POST("SubmitEncompassVideoEvents")
    Call<Void> submitVideoEvents(@Body VideoEvent[] events);

    /**
     * Call this first: the returned token is the uploadToken that uploadFile expects in its path.
     */
    @GET("fileupload/initiate")
    Call<String> initiateFileUpload();

    /**
     * The String body passes through Gson, so it is sent quoted and escaped as a JSON string,
     * matching the declared Content-Type. totalBytesToSend travels as a header.
     */
    @POST("uploadfile/{uploadToken}/{filename}")
    @Headers({
            "Content-Type: application/json",
            "Accepts: application/json"
    })
    Call<Void> uploadFile(
            @Path("uploadToken") String uploadToken,
            @Path("filename") String filename,
            @Header("totalBytesToSend") long totalBytesToSend,
            @Body String request);

    /**
     * The asset array is serialized as the JSON body, and fleetId selects the target in the path.
     */
    @POST("activateassets/{fleetId}")
    Call<LightMetricApiResponse> activateAssets(
            @Path("fleetId") String fleetId,
            @Body LightMetricAsset[] assetList);
}
