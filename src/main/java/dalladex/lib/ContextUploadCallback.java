/*
 * Base for upload callbacks that keep a Context for subclasses and route every success to
 * onFileUploaded; subclasses also implement dataSent and onFileNotFound. The constructor calls
 * AppDatabase.getDataAccessObject and discards the result.
 */
package dalladex.lib;

import android.content.Context;

abstract class ContextUploadCallback extends NetworkOperation {
    private final Context appContext;

    ContextUploadCallback(Context context) {
        this(context, (byte) 0);
    }

    ContextUploadCallback(Context context, byte marker) {
        this.appContext = context;
        AppDatabase.getDataAccessObject(context);
    }

    final Context getContext() {
        return appContext;
    }

    abstract void onFileUploaded(int statusCode, String responseStr);

    /**
     * Final, so every success passes its status code and body unchanged to onFileUploaded.
     */
    @Override
    final void onSuccess(int statusCode, String successContent) {
        onFileUploaded(statusCode, successContent);
    }

    abstract void dataSent(long timeStamp);

    abstract void onFileNotFound();
}
