/*
 * Wraps the app's REST clients in blocking methods that return a payload, null or a success flag.
 * Each public method builds a Retrofit Call and passes it to ExecuteApiCall. That method runs the
 * call on one shared worker thread and waits for the result, so requests run one at a time in the
 * order they are submitted. Any failure, whether a non-2xx status, an I/O error or an interrupt,
 * becomes an ApiResponse whose isSuccessful is false. Callers therefore see null or false instead
 * of an exception. After dispose, the next getInstance builds a fresh instance with a new
 * executor.
 */
package com.milafen.encompassvideo.Services;

import android.content.Context;
import android.text.TextUtils;

import com.milafen.encompassvideo.Api.ApiBuilder;
import com.milafen.encompassvideo.Api.AppCenterApi;
import com.milafen.encompassvideo.Api.KmbActivationApi;
import com.milafen.encompassvideo.Api.KmbLogCheckerApi;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.Company;
import com.milafen.encompassvideo.Data.Entity.Unit;
import com.milafen.encompassvideo.Data.Entity.VideoEvent;
import com.milafen.encompassvideo.Data.Entity.VideoSettings;
import com.milafen.encompassvideo.Data.Entity.VideoTrip;
import com.milafen.encompassvideo.Models.AuthenticationInfo;
import com.milafen.encompassvideo.Models.CreateIoTHubSettingsCommand;
import com.milafen.encompassvideo.Models.IoTHubSettings;
import com.milafen.encompassvideo.Models.KmbUser;
import com.milafen.encompassvideo.Models.LightMetricApiResponse;
import com.milafen.encompassvideo.Models.LightMetricAssetList;
import com.milafen.encompassvideo.Models.ReleaseDetails;
import com.milafen.encompassvideo.Utility.Log;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Response;

public class NetworkDataService {
    private static final String LOGGER_TAG = "[NetworkDataService]";
    /**
     * A single thread means a slow request delays every later request from every caller until it
     * finishes.
     */
    private final ExecutorService _executorService = Executors.newSingleThreadExecutor();
    KmbActivationApi _activationClient = ApiBuilder.getActivationClient();
    KmbLogCheckerApi _logCheckerClient = ApiBuilder.getLogCheckerClient();
    AppCenterApi _appCenterClient =ApiBuilder.getAppCenterClient();

    /**
     * Double-checked locking only works because singleton is volatile, so a second thread never
     * sees a half-built instance.
     */
    public static NetworkDataService getInstance(){
        if (singleton == null) {
            synchronized (NetworkDataService.class) {
                if (singleton == null)
                    singleton = new NetworkDataService();
            }
        }
        return singleton;
    }
    private static volatile NetworkDataService singleton = null;

    private NetworkDataService(){ }

    /**
     * lastChangeDate must be non-null because the log line calls isEmpty on it; an empty date is
     * logged as null but passed to the request unchanged.
     */
    public VideoSettings[] downloadVideoSettings(String lastChangeDate) {
        Log.d(LOGGER_TAG,String.format("Downloading video settings for company %s with lastChangeDate of [%s]",
                GlobalState.getInstance().getCurrentKmbUser().CompanyId,
                lastChangeDate.isEmpty()?"null":lastChangeDate));

        ApiResponse<VideoSettings[]> response = ExecuteApiCall(_logCheckerClient.getVideoSettings(lastChangeDate));
        // A 404, for example, leaves isSuccessful false, so the caller gets null rather than an
        // empty array.
        return response.isSuccessful ? response.data:null;
    }

    public Unit[] downloadActiveUnits(String lastChangeDate) {
        ApiResponse<Unit[]> response = ExecuteApiCall(_logCheckerClient.getActiveUnits(lastChangeDate));
        return response.isSuccessful ? response.data:null;
    }

    public boolean pingApiServer() {
        ApiResponse<String> response = ExecuteApiCall(_logCheckerClient.getDMOTime());
        // Both checks must pass: a 200 response whose body is empty or null still counts as the
        // server being unreachable.
        return response.isSuccessful && !TextUtils.isEmpty(response.data);
    }

    public String initiateFileUpload() {
        ApiResponse<String> response = ExecuteApiCall(_logCheckerClient.initiateFileUpload());
        return response.isSuccessful ? response.data:null;
    }

    public boolean uploadFile(String uploadId,
                              String filename,
                              long localFileId,
                              String mimeType) {
        ApiResponse<Void> response =
                ExecuteApiCall(_logCheckerClient.uploadFile(uploadId, filename, localFileId, mimeType));
        // Void endpoints report only the status, and data stays null even on success.
        return response.isSuccessful;
    }

    public ReleaseDetails downloadReleaseDetails() {
        // Both keys are read from app settings on every call, so changed settings take effect on
        // the next download without rebuilding the client.
        final String appCenterApplicationKey = GlobalState.getInstance().getAppSettings().getAppCenterApplicationKey();
        final String distributionGroupKey = GlobalState.getInstance().getAppSettings().getDistributionGroupKey();
        ApiResponse<ReleaseDetails> response = ExecuteApiCall(_appCenterClient.getReleaseDetails(appCenterApplicationKey, distributionGroupKey));
        return response.isSuccessful ? response.data:null;
    }

    public LightMetricApiResponse uploadAssetsForActivation(String companyId, LightMetricAssetList assets) {
        // Only the inner assets collection is sent, not the wrapper object.
        ApiResponse<LightMetricApiResponse> response =
                ExecuteApiCall(_logCheckerClient.activateAssets(companyId, assets.assets));
        return response.isSuccessful ? response.data:null;
    }

    public boolean assignCameraToUnit(String Unit, String CameraDeviceId){
        ApiResponse<Void> response = ExecuteApiCall(_logCheckerClient.assignCameraToUnit(Unit, CameraDeviceId));
        return response.isSuccessful;
    }

    public boolean submitVideoEvent(VideoEvent event){
      // Wrapping the single event in a one-element array reuses the batch endpoint, so single and
      // batch submissions share one request path.
      return submitAllVideoEvents(new VideoEvent[]{event});
    }
    public boolean submitAllVideoEvents(VideoEvent[] events){
        ApiResponse<Void> response = ExecuteApiCall(_logCheckerClient.submitVideoEvents(events));
        return response.isSuccessful;
    }

    public Company getCompanyConfig(String companyId) {
        ApiResponse<Company> response = ExecuteApiCall(_activationClient.getCompanyConfig(companyId));
        return response.isSuccessful ? response.data:null;
    }

    public AuthenticationInfo isAuthenticated(Company company, String username, String password) {
        // Unlike the other calls, this builds a client from the given company through
        // KmbUser.fromCompany instead of using the cached _logCheckerClient field.
        ApiResponse<AuthenticationInfo> response = ExecuteApiCall(
            ApiBuilder.getLogCheckerClient(
                KmbUser.fromCompany(company)).isAuthenticated(username, password));

        return response.isSuccessful ? response.data : null;
    }

    public boolean submitVideoTripToIoTHub(VideoTrip videoTrip) {
        // With no settings, the method returns false without any request; with settings, the
        // events URI and token from them address the hub.
        IoTHubSettings settings = IoTHubService.getInstance().getIoTHubSettings();
        if(settings != null) {
            // The qualified NetworkDataService.this call behaves the same as the plain
            // ExecuteApiCall calls elsewhere; the event is tagged with the literal type
            // videotripdata.
            ApiResponse<Object> response = NetworkDataService.this.ExecuteApiCall(
                    ApiBuilder.getAzureIoTHubClient().submitEventData(settings.getEventsUri(), settings.getToken(),"videotripdata",videoTrip));
            return response.isSuccessful;
        }
        Log.d(LOGGER_TAG,"Unable to submit video trips to IoTHub. IoTHubSettings are invalid.");
        return false;
    }

    public VideoEvent[] downloadVideoEvents(
            String employeeKey,
            String startDateStr,
            String endDateStr,
            String startTimeStr,
            String endTimeStr){
        ApiResponse<VideoEvent[]> response = ExecuteApiCall(
                _logCheckerClient.getVideoEventsForEmployeeInRange(
                                employeeKey,
                                startDateStr,
                                endDateStr,
                                startTimeStr,
                                endTimeStr));
        return response.isSuccessful ? response.data:null;
    }

    public IoTHubSettings createIoTHubSettings(String deviceId)
    {
        Log.d(LOGGER_TAG,String.format("Creating IoT hub Settings for device %s",deviceId));
        // The device id is the only field this method sets on the command before sending it.
        CreateIoTHubSettingsCommand command = new CreateIoTHubSettingsCommand();
        command.setDeviceId(deviceId);

        ApiResponse<IoTHubSettings> response = ExecuteApiCall(_logCheckerClient.createVideoServicesIoTHubSettings(command));
        return response.isSuccessful?response.data:null;
    }

    public boolean changePassword(String temporaryPassword) {
        ApiResponse<java.lang.Void> response = ExecuteApiCall(_logCheckerClient.changePassword(temporaryPassword));
        return response.isSuccessful;
    }

    public Unit[] downloadUnitsWithChanges(String lastChangeDate) {

        ApiResponse<Unit[]> response = ExecuteApiCall(_logCheckerClient.getUnitsWithChanges(lastChangeDate));
        return response.isSuccessful ? response.data:null;
    }

    /**
     * Once the executor is shut down, this instance can't serve further requests, which is why
     * dispose also drops the singleton reference.
     */
    public void teardown(android.content.Context context){
        Log.d(context, LOGGER_TAG, "Teardown");
        this._executorService.shutdown();
        _logCheckerClient = null;
        _appCenterClient = null;
    }

    public static void dispose(Context context) {
        Log.d(context, LOGGER_TAG, "dispose");

        // Nulling singleton after teardown makes the next getInstance create a new service with a
        // new executor and new clients.
        if(singleton!=null) {
            singleton.teardown(context);
            singleton = null;
        }
    }

    // Runs the call on the single worker thread and blocks until it completes.
    private <T> ApiResponse<T> ExecuteApiCall(Call<T> call){
        // This default, with a null response and null data, is what callers get on any caught
        // exception, so isSuccessful is false.
        ApiResponse<T> response = new ApiResponse<T>(null,null);
        try {
            ApiCallableWithResponse<T> callingTask = new ApiCallableWithResponse<T>(call);

            Future<ApiResponse<T>> futureResponse =
                    this._executorService.submit(callingTask);

            // get blocks the calling thread until the worker finishes; an IOException thrown by
            // execute comes back wrapped in ExecutionException.
            response = futureResponse.get();

        } catch (ExecutionException e) {
            // Calling request on the Call does not send it again, so the log can name the HTTP
            // method of the failed call.
            Log.e(LOGGER_TAG, String.format("Error executing or constructing Api Call: %s %s",call.request().method(), e.getMessage()));
        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Api thread interrupted: %s", e);
        }

        return response;
    }

    /**
     * Collapses a Retrofit Response into a payload and a success flag, and keeps the raw response
     * for callers who need status details.
     */
    private class ApiResponse <T> {
        private Response<T> _apiResponse;

        T data;
        boolean isSuccessful;

        public ApiResponse(Response<T> apiResponse, T data)
        {
            _apiResponse = apiResponse;
            this.data = data;
            // A null Response, as in ExecuteApiCall's default, counts as failure, so isSuccessful
            // is true only for a real 2xx reply.
            this.isSuccessful = apiResponse!=null ? apiResponse.isSuccessful():false;
        }
        public Response<T> getApiResponse(){
            return _apiResponse;
        }
    }

    /**
     * A new instance is made for each call, so its fields hold the state of one request only and
     * are never shared between threads.
     */
    private class ApiCallableWithResponse <T> implements Callable<ApiResponse<T>>
    {
        Call<T> _apiCall;
        Response<T> _apiResponse;
        T _data;

        public ApiCallableWithResponse(Call<T> apiCall) { _apiCall = apiCall; }

        @Override
        public ApiResponse<T> call() throws IOException {
            Log.d(LOGGER_TAG , String.format("About to call api: %s ", _apiCall.request().url()));

            // execute runs synchronously on the worker thread; I/O failures escape as IOException
            // and are caught in ExecuteApiCall.
            _apiResponse = _apiCall.execute();

            Log.d(LOGGER_TAG , String.format("Executed api: %s result: %s : %s",_apiCall.request().url(), _apiResponse.code(), _apiResponse.message()));

            // The body is read only for 2xx responses, so error replies yield null data; a
            // successful Void call also leaves data null.
            if(_apiResponse.isSuccessful()){
                _data = _apiResponse.body();
            }

            return new ApiResponse<T>(_apiResponse,_data);
        }
    }


}
