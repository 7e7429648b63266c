/*
 * Uploads a diagnostic pack to the web service in the background while a progress dialog shows the
 * current step. An AsyncTask checks the connection, opens an upload transaction, copies the pack
 * into a backup folder, posts the copy in base64 chunks under that transaction id, then deletes
 * the copy and the pack. A background exception is kept in a field and reported on the UI thread
 * through a log line and a failure toast; success shows a success toast.
 */
package com.milafen.encompassvideo.Services;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Base64;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.R;
import com.milafen.encompassvideo.Utility.ErrorLogHelper;
import com.milafen.encompassvideo.Utility.FileUtility;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.Utility.NetworkUtilities;
import com.milafen.encompassvideo.Utility.NotificationUtilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DiagnosticsService {

    private static final String LOGGER_TAG = "[DiagnosticsService]";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DiagnosticsService singleton;

    /**
     * Singleton getInstance.
     */
    public static DiagnosticsService getInstance(){
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (singleton == null) {
            synchronized (DiagnosticsService.class) {
                if (singleton == null) {
                    singleton = new DiagnosticsService();
                }

                return singleton;
            }
        }

        return singleton;
    }

    /**
     * Starts the task and returns at once; AsyncTask needs this call on the main thread, and the
     * dialog must be non-null because onPreExecute uses it directly.
     */
    public void UploadDiagnostics(ProgressDialog loadingDialog) {
        Log.d(LOGGER_TAG, "Starting upload diagnostics task");
        new UploadDiagnosticsTask(loadingDialog).execute();
    }

    private class UploadDiagnosticsTask extends AsyncTask<Void, String, Boolean> {
        ProgressDialog progressDialog;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work completes.
         */
        Exception _exception;

        public UploadDiagnosticsTask(ProgressDialog loadingDialog){
            progressDialog = loadingDialog;
        }

        protected void onPreExecute() {
            progressDialog.setMessage("Preparing to upload");
            progressDialog.show();
        }

        protected Boolean doInBackground(Void... voids) {
            Boolean filesUploaded = false;
            try {
                // Don't continue if connection to the api is not established
                if(!NetworkUtilities.VerifyWebServiceConnection(GlobalState.getInstance().getContext())) {
                    // With no connection the task ends with false and no exception, which
                    // onPostExecute reports as the unreachable-services failure.
                    return filesUploaded;
                }

                // Make an upload transaction request
                publishProgress("Uploading Diagnostics");
                // One transaction id is shared by every chunk posted for this pack.
                String uploadTransactionId = NetworkDataService.getInstance().initiateFileUpload();

                // Upload the diagnostic pack
                File diagnosticPackToUpload = ErrorLogHelper.GetDiagnosticPack(GlobalState.getInstance().getContext());
                if (diagnosticPackToUpload != null && diagnosticPackToUpload.exists()) {
                    // The parent path gets a trailing separator because prepareFileForUpload joins
                    // it to the name by plain concatenation.
                    doFileUpload(uploadTransactionId, diagnosticPackToUpload.getParent() + File.separator, diagnosticPackToUpload.getName());
                    filesUploaded = true;
                    // The pack is deleted only after doFileUpload returns; an exception skips both
                    // this and the true result.
                    diagnosticPackToUpload.delete();
                }

            } catch (Exception ex) {
                _exception = ex;
            }

            return filesUploaded;
        }

        @Override
        protected void onProgressUpdate(String... progressText) {
            // Ignores an empty or missing message so the dialog keeps its last text.
            if (progressText != null && progressText.length > 0 && !progressText[0].equals("")) {
                progressDialog.setMessage(progressText[0]);
            }
        }

        protected void onPostExecute(Boolean filesUploaded) {
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // An exception takes precedence for the log line; either way the user sees the
                // failure toast.
                if (_exception != null || !filesUploaded) {
                    if(_exception != null) {
                        String errorMessage = _exception.getMessage();
                        Log.e(LOGGER_TAG, errorMessage);
                    }
                    else{
                        Log.e(LOGGER_TAG, "KMB Services not reachable.");
                    }
                    NotificationUtilities.showToast(R.string.diagnostics_failure);
                } else {
                    NotificationUtilities.showToast(R.string.diagnostics_success);
                }
            } catch (Exception ex) {
                Log.e(LOGGER_TAG, ex.getMessage(), ex);
            } finally {
                // Drops the dialog reference whether or not showing the toast failed.
                progressDialog = null;
            }
        }

        protected void doFileUpload(final String uploadTransactionId, final String filePath, final String fileName) throws IOException {
            // Uploads a backup copy of the file, then deletes the backup.
            File readFile = prepareFileForUpload(uploadTransactionId, filePath, fileName);
            // A null copy means the source file did not exist, so nothing is uploaded.
            if (readFile != null) {
                FileInputStream fiStream = new FileInputStream(readFile);
                BufferedInputStream biStream = new BufferedInputStream(fiStream);
                try {
                    uploadFile(uploadTransactionId, readFile, biStream);
                } finally {
                    // Closing the buffered stream also closes the file stream beneath it; the copy
                    // is deleted only when uploadFile returns without throwing.
                    biStream.close();
                }
                Log.d(LOGGER_TAG, String.format("Deleting backup file %s.", readFile.getName()));
                readFile.delete();
            }
        }

        private File prepareFileForUpload(String uploadTransactionId, String filePath, final String fileName)
                throws IOException, FileNotFoundException {
            File readFile = new File(filePath + fileName);
            File returnFile = null;
            if (readFile.exists()) {
                Log.d(LOGGER_TAG, String.format("Preparing to upload file %s. Creating backup", fileName));

                // Copy the file to a backup location
                File backupDir = new File(filePath + "backup/");
                if (!backupDir.exists()) {
                    backupDir.mkdirs();
                }

                // Example: a pack at a/b/pack.zip gives filePath a/b/ and a copy at
                // a/b/backup/pack.zip.
                String backupFileUrl = backupDir.getPath() + "/" + fileName;
                returnFile = new File(backupFileUrl);
                // A leftover copy of the same name is removed first so CopyFile writes to a path
                // holding no earlier file.
                if (returnFile.exists()) {
                    returnFile.delete();
                }

                FileUtility.CopyFile(readFile, returnFile);
            }

            return returnFile;
        }

        private void uploadFile(String uploadTransactionId, File fileToUpload, BufferedInputStream fileInputStream) {
            // The full file length is sent with every chunk, and the loop stops once the bytes
            // counted reach it.
            long fileLength = fileToUpload.length();

            if (fileLength > 0) {
                // Chunks are up to 32768 bytes: an 80000-byte file goes out as 32768, 32768 and
                // 14464 bytes.
                byte[] buffer = new byte[32768];
                int count;

                for (long bytesUploaded = 0; bytesUploaded < fileLength; bytesUploaded += count) {
                    count = 0; //default to returning 0.

                    try {
                        // Read the data from the file
                        count = fileInputStream.read(buffer, 0, buffer.length);
                    } catch (IOException e) {
                    }

                    // Adjust the buffer length to only copy the amount of data read if it's not equal to the whole buffer
                    byte[] readBuffer = buffer;
                    // A short read, normally the last chunk, is trimmed into a new array so the
                    // stale tail of the buffer is not encoded.
                    if (count < buffer.length) {
                        readBuffer = new byte[count];
                        System.arraycopy(buffer, 0, readBuffer, 0, count);
                    }

                    // Convert the data to base 64 for upload and post to the upload service
                    String fileDataBase64Encoded = Base64.encodeToString(readBuffer, Base64.DEFAULT);
                    // Base64.DEFAULT output includes line breaks; each encoded chunk is posted as
                    // its own upload call under the same transaction.
                    NetworkDataService.getInstance().uploadFile(uploadTransactionId, fileToUpload.getName(), fileLength, fileDataBase64Encoded);
                }
            }
        }
    }
}
