/*
 * Wraps android.util.Log so that each debug, info and error message is written to logcat and also
 * recorded through ErrorLogHelper. Debug and info calls record a message tagged with its
 * Enums.LogLevel, while error calls go to RecordException, with or without a Throwable. The
 * overloads that take a Context pass it on to the matching ErrorLogHelper method.
 */
package com.milafen.encompassvideo.Utility;

import android.content.Context;

public class Log {

    public static void d(String TAG, String message) {
        android.util.Log.d(TAG, message);
        ErrorLogHelper.RecordMessage(Enums.LogLevel.Debug, TAG, message);
    }

    public static void d(Context context, String TAG, String message) {
        android.util.Log.d(TAG, message);
        ErrorLogHelper.RecordMessage(context, Enums.LogLevel.Debug, TAG, message);
    }

    public static void i(String TAG, String message) {
        android.util.Log.i(TAG, message);
        ErrorLogHelper.RecordMessage(Enums.LogLevel.Info, TAG, message);
    }

    public static void i(Context context, String TAG, String message) {
        android.util.Log.i(TAG, message);
        ErrorLogHelper.RecordMessage(context, Enums.LogLevel.Info, TAG, message);
    }

    /**
     * Errors go to RecordException rather than RecordMessage, even when no Throwable is supplied.
     */
    public static void e(String TAG, String message) {
        android.util.Log.e(TAG, message);
        ErrorLogHelper.RecordException(TAG, message);
    }

    public static void e(Context context, String TAG, String message) {
        android.util.Log.e(TAG, message);
        ErrorLogHelper.RecordException(context, TAG, message);
    }

    public static void e(String TAG, String message, Throwable error) {
        android.util.Log.e(TAG, message, error);
        ErrorLogHelper.RecordException(TAG, message, error);
    }

    public static void e(Context context, String TAG, String message, Throwable throwable) {
        android.util.Log.e(TAG, message, throwable);
        ErrorLogHelper.RecordException(context, TAG, message, throwable);
    }

    /**
     * Only formats the trace with the platform helper; nothing is recorded through ErrorLogHelper.
     */
    public static String getStackTraceString(Throwable t) {
        return android.util.Log.getStackTraceString(t);
    }
}
