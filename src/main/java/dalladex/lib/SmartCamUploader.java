/*
 * Adds RPC dispatch and file upload to the HTTP link. invokeRpc forwards a request to send with
 * the optional failure listener. uploadFiles posts a multipart form to the camera's
 * "/lmFileUpload" endpoint and reports either the status code and body, or 0 and an error text, to
 * an UploadCallback. UploadCallback routes failures, missing files and timeouts to
 * onUploadFinished, forwarding failures to the owner's listener first.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

abstract class SmartCamUploader extends AbstractHttpLink implements SocketFactory2 {
    final Context context4;
    @Nullable
    FailureListener uploadCallback;

    SmartCamUploader(Context context, List<FaceDetectionInput> interceptors, int numRetry,
                     boolean killConnection, @Nullable FailureListener uploadCallback) {
        // The 2000 passed here is the same value that uploadFiles sends as the server-api-version
        // header.
        super(context, 2000, numRetry, killConnection, interceptors);

        this.context4 = context;
        this.uploadCallback = uploadCallback;
        AppDatabase.getLMFileDao(context);
    }

    final <T> T invokeRpc(String path, Object request) {
        return send(path, request, uploadCallback);
    }

    final void uploadFiles(List<LMFileInfo> lmFileInfos, SmartCamUploader.UploadCallback callback) {
        // An empty list reports code 0 with "no file" and sends nothing.
        if (lmFileInfos.size() <= 0) {
            callback.onResponse(callback.getContext(), 0, "no file");
            return;
        }

        String fileName = lmFileInfos.get(0).fileName;
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        // All infos go into the JSON "data" part, but only the first file's bytes are attached; an
        // unknown extension gives a null media type.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", SystemUtil.toJson(lmFileInfos))
                .addFormDataPart("file", lmFileInfos.get(0).fileName,
                        okhttp3.RequestBody
                                .create(contentType == null ? null : MediaType.parse(contentType),
                                        new File(lmFileInfos.get(0).filePath)))
                .build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(getBaseUrl() + "/lmFileUpload")
                .addHeader("server-api-version", "2000")
                .addHeader("device-id", SystemUtil.getDeviceId(context4))
                .post(requestBody)
                .build();

        String tag = "SmartCamLink";
        AppLogger.logError(tag, "uploadLMFile", "Upload file-" +
                (lmFileInfos.get(0).fileName));

        try {
            // execute runs the call synchronously, so this method blocks its caller until the
            // response arrives or the call fails.
            okhttp3.Response response = client.newCall(request).execute();

            int code = response.code();
            ResponseBody body = response.body();
            // A missing body is reported as an empty string.
            String responseData = body == null ? "" : body.string();
            AppLogger.logError(tag, "uploadLMFile", "File upload complete code=" + code +
                    ", body=" + responseData);
            callback.onResponse(context4, code, responseData);
        } catch (Exception e) {
            logger.logErrorToFile(tag, "uploadLMFile", "exception, stacktrace=" +
                    SystemUtil.getStackTrace(e));
            String error = e.getMessage();
            if (error == null) {
                error = "no error message";
            }

            // Exceptions are reported as code 0, the same code used for an empty list, together
            // with the message or a fallback text.
            callback.onResponse(context4, 0, error);
        }
    }

    abstract class UploadCallback extends ContextUploadCallback {
        private SmartCamUploader owner;

        UploadCallback(Context context) {
            super(context);
            // Keeps the outer uploader so onFailure can reach its listener.
            owner = SmartCamUploader.this;
        }

        @Override
        void dataSent(long numBytesRead) { }

        @Override
        final void onFailure(int code, String error) {
            if (owner.uploadCallback != null) {
                owner.uploadCallback.failed(code, error);
            }
            onUploadFinished();
        }

        @Override
        void onFileNotFound() {
            onUploadFinished();
        }

        @Override
        void onConnectionTimeout(Context context) {
            // Subclasses that override these without calling onUploadFinished skip that final
            // step, as FirmwareManager does for timeouts.
            onUploadFinished();
        }

        abstract void onUploadFinished();
    }
}
