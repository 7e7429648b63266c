/*
 * Sets up the application process. On creation it installs a global uncaught-exception handler,
 * gives GlobalState the application context, and starts the Insert SDK with a key read from the
 * app settings. Low-memory events are only logged.
 */
package com.milafen.encompassvideo;

import android.app.Application;
import android.util.Log;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Utility.CustomGlobalExceptionHandler;

import sdk.insert.io.Insert;

public class EncompassVideoApp extends Application {

    private static final String LOGGER_TAG = "[EncompassVideoApp]";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOGGER_TAG, "Created new application process");
        // Skips the install when a CustomGlobalExceptionHandler is already the default, so a
        // repeated call does not replace it.
        if (Thread.getDefaultUncaughtExceptionHandler() == null || !(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomGlobalExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomGlobalExceptionHandler(this));
        }
        // Set before the SDK start, which reads its key through GlobalState's app settings.
        GlobalState.getInstance().setAppContext(this);

        // Initialize the Pendo SDK
        try{
        // An IllegalStateException from the SDK start is logged and startup continues.
        Insert.initSDK(this, GlobalState.getInstance().getAppSettings().getPendoActivationKey(), "ExampleCompany", null);
        }catch (IllegalStateException e){
            com.milafen.encompassvideo.Utility.Log.e("Pendo",e.getMessage());
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        com.milafen.encompassvideo.Utility.Log.e(LOGGER_TAG, "On low memory detected");
    }


}
