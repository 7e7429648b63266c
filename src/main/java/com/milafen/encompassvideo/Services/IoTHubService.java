package com.milafen.encompassvideo.Services;

import android.content.Context;

import com.google.gson.Gson;
import com.milafen.encompassvideo.Api.ApiBuilder;
import com.milafen.encompassvideo.Api.AzureIoTHubApi;
import com.milafen.encompassvideo.Models.IoTHubSettings;
import com.milafen.encompassvideo.Utility.DeviceUtilities;
import com.milafen.encompassvideo.Utility.Log;

import org.joda.time.DateTime;

public class IoTHubService {
    private static final String LOGGER_TAG = "[IoTHubService]";

    private static volatile IoTHubService singleton;
    Gson _gson = new Gson();
    AzureIoTHubApi _azureIoTHubApi;
    /**
     * Static, so cached settings outlive dispose; only resetIoTHubSettings clears them.
     */
    private static IoTHubSettings iotHubSettings;

    /**
     * Private Constructor
     */
    private IoTHubService(){
        _azureIoTHubApi = ApiBuilder.getAzureIoTHubClient();
    }

    /**
     * Singleton getInstance.
     */
    public static IoTHubService getInstance(){
        // Double-checked locking on a volatile field, so the API client is built once per
        // instance.
        if (singleton == null) {
            synchronized (IoTHubService.class) {
                if (singleton == null) {
                    singleton = new IoTHubService();
                }

                return singleton;
            }
        }

        return singleton;
    }

    /**
     * Returns the cached settings until they expire. Otherwise it requests new ones for this
     * device's IMEI, and returns null if the result is missing or already expired.
     */
    public IoTHubSettings getIoTHubSettings() {
        // If old settings exist and aren't expired, simply return those.
        if (isIoTHubSettingsValid(iotHubSettings)) {
            return iotHubSettings;
        } else {
            String deviceIMEI = DeviceUtilities.getDeviceIMEI();

            // Recreate the iotHubSettings variable.
            iotHubSettings = NetworkDataService.getInstance().createIoTHubSettings(deviceIMEI);

            if (iotHubSettings != null) {
                Log.d(LOGGER_TAG, String.format("Created IoTHubSettings: %s", iotHubSettings.toString()));
            }

            // Return iotHubSettings if they exist and aren't expired.
            if (isIoTHubSettingsValid(iotHubSettings)) {
                return iotHubSettings;
            } else {
                return null;
            }
        }
    }

    public void resetIoTHubSettings() {
        iotHubSettings = null;
    }

    /**
     * Settings without an expiration are never returned. Settings count as valid only strictly
     * before their expiration instant.
     */
    private static boolean isIoTHubSettingsValid(IoTHubSettings iotHubSettings) {
        // If no settings exist, return false.
        if (iotHubSettings == null) {
            return false;
        }

        // If the settings do not have an expiration date, return false.
        if (iotHubSettings.getExpirationUtc() == null) {
            return false;
        }

        // Return whether the settings are expired.
        return DateTime.now().isBefore(iotHubSettings.getExpirationUtc());
    }

    public void teardown(Context context) {
        // Any activity level listeners may be torn down here
        Log.d(context, LOGGER_TAG, "Teardown");
    }

    /**
     * Drops the instance but keeps the static settings cache. The next getInstance builds a new
     * API client.
     */
    public static void dispose(Context context) {
        Log.d(context, LOGGER_TAG, "dispose");
        if (singleton != null) {
            singleton.teardown(context);
            singleton = null;
        }
    }

}
