package com.milafen.encompassvideo.Utility;

import android.content.Context;

import com.milafen.encompassvideo.Configuration.GlobalState;

// Our custom exception handler that allows us to control the handling of any exceptions thrown by our app.
public class CustomGlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String LOGGER_TAG = "[GlobalException]";

    private Thread.UncaughtExceptionHandler defaultUEH;

    // Constructor
    public CustomGlobalExceptionHandler(Context context) {
        // Captures whichever default handler is installed at construction time; every crash is
        // forwarded to it after logging.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        Log.e(GlobalState.getInstance().getContext(), LOGGER_TAG, "Unhandled exception has occurred, abort the app", throwable);

        // Forwarding after logging keeps the previous handler's crash behaviour in place.
        defaultUEH.uncaughtException(thread, throwable);
    }
}
