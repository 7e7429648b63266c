/*
 * Shows a modal, untitled dialog with the support phone number and email taken from GlobalState's
 * app settings, closed by its Cancel button. onCreate sets the theme, onCreateView inflates and
 * binds the layout and fills the two text views, and onCreateDialog drops the title bar.
 */
package com.milafen.encompassvideo;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milafen.encompassvideo.Configuration.GlobalState;

public class ContactUsFragment extends DialogFragment  {

    private final String LOGGER_TAG = "[ContactUsFragment]";

    @BindView(R.id.lnkCall)
    TextView lnkCall;

    @BindView(R.id.lnkEmail)
    TextView lnkEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_ModalDialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_contact_us, container, false);
        ButterKnife.bind(this, v);

        // The binding above must come first, since lnkCall and lnkEmail are null until then. Each
        // value is formatted into a string resource; for example, contact_call receives the phone
        // number as its argument.
        lnkCall.setText(getResources().getString(R.string.contact_call, GlobalState.getInstance().getAppSettings().getContactUsPhone()));
        lnkEmail.setText(getResources().getString(R.string.contact_email, GlobalState.getInstance().getAppSettings().getContactUsEmail()));

        return v;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog rootDialog = super.onCreateDialog(savedInstanceState);
        rootDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootDialog;
    }

    /**
     * Only dismisses; nothing else is notified when the dialog closes.
     */
    @OnClick(R.id.btnCancel)
    public void OnCancelClick() {
        dismiss();
    }


}
