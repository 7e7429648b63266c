/*
 * Builds Retrofit service proxies for the remote endpoints declared in this package. Each public
 * factory reads a base URL from the app settings held by GlobalState, may append a service path,
 * and passes it to a private getAPIClient overload. That overload creates a Gson instance with the
 * custom date and trip-status adapters, plus an OkHttp client from getRequestHeader.
 * getRequestHeader sets the timeouts and adds an authorization interceptor only when it is given
 * credentials. The class keeps no state, so every call builds a new Gson, OkHttpClient and
 * Retrofit.
 */
package com.milafen.encompassvideo.Api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milafen.encompassvideo.Api.Converters.DateTimeJsonConverter;
import com.milafen.encompassvideo.Api.Converters.DateTimeWireFormatJsonConverter;
import com.milafen.encompassvideo.Api.Converters.TripStatusJsonConverter;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Models.KmbUser;
import com.milafen.encompassvideo.Utility.Enums;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.joda.time.DateTime;
import org.joda.time.Instant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiBuilder {
    /**
     * Service paths end in "/" because Retrofit resolves relative endpoint paths under the base
     * URL's last segment. For example, settings URL + "ActivationService.svc/" +
     * "activate/{activationCode}" gives the full request path, which needs the settings URL to end
     * in "/" as well.
     */
    private static final String LOGCHECKER_SERVICE_NAME = "LogCheckerService.svc/";
    private static final String ACTIVATION_SERVICE_NAME = "ActivationService.svc/";

    public static KmbActivationApi getActivationClient() {
        String url = GlobalState.getInstance().getAppSettings().getKmbRestServicesUrl() + ACTIVATION_SERVICE_NAME;
        return ApiBuilder.getAPIClient(url, KmbActivationApi.class);
    }

    public static KmbLogCheckerApi getLogCheckerClient() {
        // The current user is read from GlobalState once, when the client is built, so a client
        // made before the user changes keeps the earlier user.
        return getLogCheckerClient(GlobalState.getInstance().getCurrentKmbUser());
    }

    public static AzureIoTHubApi getAzureIoTHubClient() {
        String iotHubUrl = GlobalState.getInstance().getAppSettings().getKmbRestServicesUrl();
        return ApiBuilder.getAPIClient(iotHubUrl, AzureIoTHubApi.class);
    }

    /**
     * If kmbUser is null, getRequestHeader adds no interceptor and the client sends
     * unauthenticated requests.
     */
    public static KmbLogCheckerApi getLogCheckerClient(KmbUser kmbUser) {
        String url = GlobalState.getInstance().getAppSettings().getKmbRestServicesUrl() + LOGCHECKER_SERVICE_NAME;
        return getAPIClient(url, KmbLogCheckerApi.class, kmbUser);
    }

    public static AppCenterApi getAppCenterClient() {
        // Uses its own base URL setting, not the REST services URL, and carries no authorization.
        String appCenterApiUrl = GlobalState.getInstance().getAppSettings().getAppCenterApiUrl();
        return ApiBuilder.getAPIClient(appCenterApiUrl, AppCenterApi.class);
    }

    /**
     * Unauthenticated overload. In the Gson instance, DateTime is both read and written, Instant
     * is only read, and TripStatus is only written, matching what each converter implements.
     */
    private static <T> T getAPIClient(String baseUrl, Class<T> apiInterfaceClass) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeJsonConverter())
                .registerTypeAdapter(Instant.class, new DateTimeWireFormatJsonConverter())
                .registerTypeAdapter(Enums.TripStatus.class, new TripStatusJsonConverter())
                .create();


        // Passing null for both arguments yields a client with only the timeouts set.
        OkHttpClient client = getRequestHeader(null, null);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // Retrofit returns a dynamic proxy implementing the interface, and each annotated method
        // becomes an HTTP call against baseUrl.
        return retrofit.create(apiInterfaceClass);
    }

    /**
     * Differs from the other overloads only in the credentials it hands to getRequestHeader. A
     * null or empty authStr gives the same client as the unauthenticated overload.
     */
    private static <T> T getAPIClient(String baseUrl, Class<T> apiInterfaceClass, String authStr) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeJsonConverter())
                .registerTypeAdapter(Instant.class, new DateTimeWireFormatJsonConverter())
                .registerTypeAdapter(Enums.TripStatus.class, new TripStatusJsonConverter())
                .create();

        OkHttpClient client = getRequestHeader(authStr, null);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(apiInterfaceClass);
    }

    private static <T> T getAPIClient(String baseUrl, Class<T> apiInterfaceClass, KmbUser kmbUser) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeJsonConverter())
                .registerTypeAdapter(Instant.class, new DateTimeWireFormatJsonConverter())
                .registerTypeAdapter(Enums.TripStatus.class, new TripStatusJsonConverter())
                .create();

        OkHttpClient client = getRequestHeader(null, kmbUser);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(apiInterfaceClass);
    }

    /**
     * Builds the whole client, not just headers. Read, connect and write each time out after 20
     * seconds. When both arguments are given, the basic-auth interceptor is added first, so it
     * runs before the user interceptor on each request.
     */
    private static OkHttpClient getRequestHeader(String authStr, KmbUser kmbUser) {
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS);
        // Only a non-empty string adds the basic-auth interceptor.
        if (authStr != null && !TextUtils.isEmpty(authStr)) {
            BasicAuthorizationInterceptor basicAuthorizationInterceptor = new BasicAuthorizationInterceptor(authStr);
            if (!httpClient.interceptors().contains(basicAuthorizationInterceptor))
                httpClient.interceptors().add(basicAuthorizationInterceptor);
        }
        // The user interceptor is added for any non-null user, whatever that user's contents.
        if (kmbUser != null) {
            KmbAuthorizationInterceptor kmbAuthorizationInterceptor = new KmbAuthorizationInterceptor(kmbUser);
            if(!httpClient.interceptors().contains(kmbAuthorizationInterceptor))
                httpClient.interceptors().add(kmbAuthorizationInterceptor);
        }

        return httpClient.build();
    }
}
