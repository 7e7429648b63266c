/*
 * Gives the user feedback through short toasts, OK/Cancel dialogs built from string resources, and
 * the app's ongoing status notification. Toasts and dialogs shown by displayDialog are posted to
 * the main looper, so callers on background threads can use them; toasts use the context held by
 * the GlobalState singleton. Every dialog method builds through createDialog, then displayDialog
 * or AlertDialogWrapper shows it, and the Dialog is returned so the caller can dismiss it later.
 * SetupNotification builds the notification and, on Android O and later, also registers its
 * channel and posts it.
 */
package com.milafen.encompassvideo.Utility;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.milafen.encompassvideo.AlertDialogWrapper;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.R;

public class NotificationUtilities {

    private static final String LOGGER_TAG = "[NotificationUtils]";

    public static void showToast(String message) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(GlobalState.getInstance().getContext(), message, Toast.LENGTH_SHORT).show());
    }

    /**
     * The string is looked up inside the posted runnable, so the resource lookup also runs on the
     * main thread, using GlobalState's context.
     */
    public static void showToast(int resourceId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            final String toastMessageBuilder = GlobalState.getInstance().getContext().getString(resourceId);
            Toast.makeText(GlobalState.getInstance().getContext(), toastMessageBuilder, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Returns before the dialog is visible, because showing is posted to the main looper. A null
     * appContext gives a null return, and displayDialog then only logs.
     */
    public static Dialog showInformationDialog(Context appContext, int messageId) {
        Dialog dialog = createDialog(appContext, R.string.information, messageId, null, null);
        displayDialog(dialog); return dialog;
    }

    /**
     * A null OK listener still produces an OK button, which simply dismisses the dialog; only the
     * cancel listener decides whether a Cancel button appears.
     */
    public static Dialog showInformationDialog(Context appContext, int messageId, DialogInterface.OnClickListener onOkButtonListener) {
        Dialog dialog = createDialog(appContext, R.string.information, messageId, onOkButtonListener, null);
        displayDialog(dialog); return dialog;
    }

    public static Dialog showInformationDialog(Context appContext, int messageId, DialogInterface.OnClickListener onOkButtonListener, DialogInterface.OnClickListener onCancelButtonListener) {
        Dialog dialog = createDialog(appContext, R.string.information, messageId, onOkButtonListener, onCancelButtonListener);
        displayDialog(dialog); return dialog;
    }

    public static Dialog showDialog(Context appContext, int titleId, int messageId, DialogInterface.OnClickListener onOkButtonListener, DialogInterface.OnClickListener onCancelButtonListener) {
        Dialog dialog = createDialog(appContext, titleId, messageId, onOkButtonListener, onCancelButtonListener);
        displayDialog(dialog); return dialog;
    }

    public static Dialog showInformationAlertDialog(Context appContext, int messageId) {
        return showAlertDialog(appContext, R.string.information, messageId, null, null);
    }

    public static Dialog showInformationAlertDialog(Context appContext, int messageId, DialogInterface.OnClickListener onOkButtonListener) {
        return showAlertDialog(appContext, R.string.information, messageId, onOkButtonListener, null);
    }

    /**
     * Unlike showDialog, display is handed to AlertDialogWrapper, which needs appContext cast to
     * AppCompatActivity; any other Context type throws ClassCastException here.
     */
    public static Dialog showAlertDialog(Context appContext, int titleId, int messageId, DialogInterface.OnClickListener onOkButtonListener, DialogInterface.OnClickListener onCancelButtonListener) {
        Dialog dialog = createDialog(appContext, titleId, messageId, onOkButtonListener, onCancelButtonListener);
        AlertDialogWrapper.show((AppCompatActivity) appContext, dialog);

        return dialog;
    }

    /**
     * Builds a high-priority, silent notification that reopens the app's launch activity when
     * tapped. It is marked ongoing and cannot be cleared.
     */
    public static Notification SetupNotification(Context mainContext, int notificationId, String title, String notificationText, boolean includeLargeIcon) {
        // Reuses the package's own launch intent. NEW_TASK is required when an activity is started
        // from a non-activity context such as a service.
        Intent notificationIntent = mainContext.getPackageManager()
                .getLaunchIntentForPackage(mainContext.getPackageName())
                .setPackage(null)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent pendingIntent = PendingIntent.getActivity(mainContext, 0,
                notificationIntent, 0);

        //  Build notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mainContext.getApplicationContext(), "EncompassVideo-channel")
                .setContentTitle(title)
                .setContentText(notificationText)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(null)
                .setContentIntent(pendingIntent);

        if (includeLargeIcon) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(mainContext.getResources(), R.drawable.ic_launcher));
        }

        //  Build the notification and add flags
        Notification mainNotification = notificationBuilder.build();

        // Plain assignment replaces any flags that build() set and leaves only these two, so the
        // notification survives "clear all" and shows as ongoing.
        mainNotification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        //  Add for Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) mainContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("EncompassVideo-channel", "Encompass Video", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Encompass Video Notifications");
            notificationChannel.enableVibration(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            // Creating a channel again with the same id does not add a second one, so this method
            // can be called each time the text changes.
            notificationManager.createNotificationChannel(notificationChannel);
            // A later call with the same notificationId replaces the notification on screen
            // instead of adding another.
            notificationManager.notify(notificationId, mainNotification);
        }

        return mainNotification;
    }

    /**
     * Returns null for a null appContext, and callers pass that null on. Otherwise it builds the
     * AlertDialog without showing it.
     */
    private static Dialog createDialog(Context appContext, int titleId, int messageId, DialogInterface.OnClickListener onOkClickListener, DialogInterface.OnClickListener onCancelClickListener) {
        //  Verify the context is valid
        if (appContext == null) {
            Log.e(LOGGER_TAG, "Invalid appContext");
            return null;
        }

        //  Create the dialog
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(appContext);

        // Passing 0, or any value that is not positive, leaves the dialog without a title.
        if (titleId > 0) {
            dlgBuilder.setTitle(titleId);
        }

        // messageId must be a valid string resource, because getString throws for an unknown id
        // before the builder is used.
        Log.d(LOGGER_TAG, String.format("Create dialog for message: [%s]", appContext.getString(messageId)));
        dlgBuilder.setMessage(messageId);

        dlgBuilder.setPositiveButton(R.string.ok, onOkClickListener);

        // Set up the negative button
        if (onCancelClickListener != null) {
            dlgBuilder.setNegativeButton(R.string.cancel, onCancelClickListener);
        }

        AlertDialog dialog = dlgBuilder.create();
        // Touching outside the dialog does not dismiss it, so the user must press a button; the
        // back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * The show runs later on the main looper, after the caller already holds the Dialog, which
     * lets background threads call the public show methods.
     */
    private static void displayDialog(Dialog dialog) {
        if (dialog == null) {
            Log.e(LOGGER_TAG, "Unable to display dialog");
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> dialog.show());
    }
}
