/*
 * Hooks into App Center crash reporting to attach a zipped diagnostic pack to each crash report.
 * The pack is built only while a network connection is available. It is sent only if it is smaller
 * than the size limit in the app settings. The pack file is deleted once it has been checked, and
 * any error leaves the report with no attachment.
 */
package com.milafen.encompassvideo.Utility;

import com.milafen.encompassvideo.Configuration.AppSettings;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.microsoft.appcenter.crashes.AbstractCrashesListener;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

public class CustomCrashListener extends AbstractCrashesListener {

    @Override
    public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {

        // A null return tells App Center the report has no attachments; it stays null on every
        // path except a successful read.
        List<ErrorAttachmentLog> listOfAttachments = null;
        
        try {
            AppSettings appSettings = GlobalState.getInstance().getAppSettings();

            // Without a connection no pack is built, so no file is created that would need
            // deleting later.
            if(NetworkUtilities.VerifyNetworkConnection(GlobalState.getInstance().getContext())) {
                File appCenterFile = ErrorLogHelper.GetDiagnosticPack(GlobalState.getInstance().getContext());

                if(appCenterFile != null && appCenterFile.exists()) {
                    // The strict less-than check against the configured limit also keeps the
                    // length small enough for the int cast into the buffer below.
                    if(appCenterFile.length() < appSettings.getMaxAppCenterAttachmentFileSize()) {
                        // Get the file as a byte array
                        byte[] fileBytes = new byte[(int) appCenterFile.length()];
                        FileInputStream fileInputStream = new FileInputStream(appCenterFile);
                        try {
                            fileInputStream.read(fileBytes);
                        } finally {
                            fileInputStream.close();
                        }

                        // Convert to Arrays list of stuff
                        listOfAttachments = Arrays.asList(ErrorAttachmentLog.attachmentWithBinary(fileBytes,
                                appCenterFile.getName(),
                                "application/zip"));

                    }
                    // The file is removed whether or not it was attached, so an oversized pack is
                    // discarded instead of left on disk.
                    appCenterFile.delete();
                }
            }
        } catch(Exception e) {
            // Exceptions are logged and swallowed so building attachments cannot disturb crash
            // reporting; the method then returns whatever list, usually null, had been built.
            Log.e("[CustomCrashListener]", e.getMessage() + ": " + Log.getStackTraceString(e));
        }

        return listOfAttachments;
    }
}
