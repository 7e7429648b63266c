package com.milafen.encompassvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public class AlertDialogWrapper extends DialogFragment {

    /**
     * Shared by all instances: each show() call replaces it, and onCreateDialog returns whatever
     * was set last.
     */
    private static Dialog alertDialogToWrap;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrapped dialog belongs to the activity it was shown for: a wrapper restored for a
        // new activity has no dialog of its own to show, so it goes away.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return alertDialogToWrap;
    }

    public static <T extends AppCompatActivity> void show(T activity, Dialog alertDialogToWrap) {
        AlertDialogWrapper dialogWrapper = new AlertDialogWrapper();
        AlertDialogWrapper.alertDialogToWrap = alertDialogToWrap;
        // The fragment transaction is posted to the main thread, so callers need not be on it.
        new Handler(Looper.getMainLooper()).post(() -> {
            dialogWrapper.show(activity.getSupportFragmentManager(), "AlertDialogWrapped");
        });
    }
}
