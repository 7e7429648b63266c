package com.milafen.encompassvideo;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.milafen.encompassvideo.Utility.Log;

/**
 * Dialog with a title, a text body and Cancel/Accept buttons (the EULA). The host activity
 * implements OnDialogActionClickedListener and is told which button was pressed.
 */
public class CancelAcceptDialogFragment extends DialogFragment {
    private final String LOGGER_TAG = "[CancelAcceptDialogFrag]";

    public interface OnDialogActionClickedListener {
        void onCancelAcceptDialogCancelClick();
        void onCancelAcceptDialogAcceptClick();
    }

    /**
     * The texts travel in the arguments, so a dialog restored after recreation shows the same.
     */
    public static CancelAcceptDialogFragment newInstance(int titleResId, String message, int cancelResId, int acceptResId) {
        Bundle args = new Bundle();
        args.putInt("titleResId", titleResId);
        args.putString("message", message);
        args.putInt("cancelResId", cancelResId);
        args.putInt("acceptResId", acceptResId);
        CancelAcceptDialogFragment fragment = new CancelAcceptDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the two buttons close the dialog, so the host always gets an answer.
        setCancelable(false);
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("titleResId"))
                .setMessage(args.getString("message"))
                .setNegativeButton(args.getInt("cancelResId"), (dialog, which) -> {
                    Log.d(LOGGER_TAG, "Cancel clicked");
                    ((OnDialogActionClickedListener) getActivity()).onCancelAcceptDialogCancelClick();
                })
                .setPositiveButton(args.getInt("acceptResId"), (dialog, which) -> {
                    Log.d(LOGGER_TAG, "Accept clicked");
                    ((OnDialogActionClickedListener) getActivity()).onCancelAcceptDialogAcceptClick();
                })
                .create();
    }
}
