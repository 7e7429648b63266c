package com.milafen.encompassvideo.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.SplashActivity;

import org.apache.commons.lang3.StringUtils;

public class DeviceUtilities {

    private static String LOGGER_TAG = "{DeviceUtilities}";

    // ****************************************************
    // Method: convertDpToPixel
    //  Summary: Helper method to convert DP to pixels
    // ****************************************************
    public static float convertDpToPixel(float dp){
        // Get Density Pixels
        float px = dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
        // round px because onClick is not working properly with a float
        px = Math.round(px);

        // Uses the system display metrics, not an app context. 160 dpi is the baseline, so 10 dp
        // at 480 dpi gives 30 px, returned as a whole number in a float.
        return px;
    }

    // ****************************************************
    // Method: getDeviceOrientation
    //  Summary: Get Device Orientation
    // ****************************************************
    public static int getDeviceOrientation(Context context) {
        // Returns one of the Configuration.ORIENTATION_ constants for the given context's current
        // configuration.
        return context.getResources().getConfiguration().orientation;
    }

    // *****************************
    // Method: bringAppToForeground
    //  Summary: Bring App to Foreground
    // *****************************
    public static void bringAppToForeground(Context context) {
        Log.d(LOGGER_TAG, "bringAppToForeground");
        // Start the splash activity in a new task.
        Intent intent = new Intent(context, SplashActivity.class);
        // Starting an activity from a non-activity context requires a new task flag, or
        // startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The main action and launcher category match the launcher's own intent for the splash
        // activity.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        context.startActivity(intent);
    }

    // ****************************************************
    // Method: getDeviceIMEI
    //  Summary: Grabs a unique device id value for the device
    // ****************************************************
    @SuppressLint("MissingPermission")
    public static String getDeviceIMEI() {
        // Holder for the unique 15 char IMEI
        String deviceImei = "";

        // Grab an instance of our global state object.
        GlobalState globalState = GlobalState.getInstance();

        // Grab app context reference.
        Context appContext = globalState.getContext();

        // Check if context object is null.
        if (appContext == null) {
            // Log message and return.
            Log.e(LOGGER_TAG, "No application context found");
            // An empty string, not null, signals that no context is available.
            return deviceImei;
        }

        // Check to see if we have permission to read the device IMEI
        if (ActivityCompat.checkSelfPermission(GlobalState.getInstance().getContext(), android.Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Without READ_PHONE_STATE this returns an empty string even on API 29 and above,
            // where only ANDROID_ID would be read.
            Log.d(LOGGER_TAG, "Missing required permission to generate DeviceId");
            return deviceImei;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) GlobalState.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);

            // API version: 28 or below should grab the actual DeviceIMEI.
            // API version: 29 or above will get a DeviceID that instead takes the android_id.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Below API 29 the hardware ID is preferred. ANDROID_ID is the fallback when there
                // is no telephony service or it reports no ID.
                if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
                    // Set our return value to actual DeviceIMEI value.
                    deviceImei = telephonyManager.getDeviceId();
                } else {
                    deviceImei = Settings.Secure.getString(GlobalState.getInstance().getContext().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } else {
                // From API 29 the device identifier calls are restricted for ordinary apps, so
                // ANDROID_ID is used instead.
                deviceImei = Settings.Secure.getString(GlobalState.getInstance().getContext().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        return deviceImei;
    }

    // ****************************************************
    // Method: GetSDKVersion
    //  Summary: Gets the SDK version
    // ****************************************************
    public static String GetSDKVersion() {
        // The API level as a decimal string, for example "29" on Android 10.
        return Integer.toString(android.os.Build.VERSION.SDK_INT);
    }

    // *************************************************************************
    // Method: GetDeviceName
    //  Summary: Gets the device friendly name from the manufacturer and model
    // *************************************************************************
    public static String GetDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The case-insensitive prefix test avoids repeating the maker's name. Maker "maker" with
        // model "Maker Z3" gives "Maker Z3", and with model "Z3" also gives "Maker Z3".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return StringUtils.capitalize(model);
        } else {
            return StringUtils.capitalize(manufacturer) + " " + model;
        }
    }
}
