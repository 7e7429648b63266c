/*
 * Shows KMB integration details in a full-screen dialog. onCreate sets the dialog style and
 * fetches the activity-scoped KmbViewModel. onCreateView inflates the layout, and ButterKnife then
 * fills the annotated text view fields and routes the close button to onCloseClick.
 */
package com.milafen.encompassvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milafen.encompassvideo.ViewModel.KmbViewModel;

public class KmbIntegrationFragment extends DialogFragment {
    @BindView(R.id.tvIsUserLoggedIn) TextView tvIsUserLoggedIn;
    @BindView(R.id.tvCompanyName) TextView tvCompanyName;
    @BindView(R.id.tvCompanyId) TextView tvCompanyId;
    @BindView(R.id.tvDmoUsername) TextView tvDmoUsername;
    @BindView(R.id.tvFleetId) TextView tvFleetId;
    @BindView(R.id.tvIsVideoIntegrationEnabled) TextView tvIsVideoIntegrationEnabled;
    @BindView(R.id.tvKmbUsername) TextView tvKmbUsername;
    @BindView(R.id.tvKmbVersionNumber) TextView tvKmbVersionNumber;

    @BindView(R.id.tvEmployeeCode) TextView tvEmployeeCode;
    @BindView(R.id.tvEmployeeFullName) TextView tvEmployeeFullName;
    @BindView(R.id.tvEmployeeId) TextView tvEmployeeId;
    @BindView(R.id.tvEldConnection) TextView tvEldConnection;
    @BindView(R.id.tvEldTractorNumber) TextView tvEldTractorNumber;

    /**
     * Taken from the activity's ViewModel scope, so this instance is shared with anything else in
     * the same activity that requests KmbViewModel that way.
     */
    private KmbViewModel _kmbViewModel;
    private final String LOGGER_TAG = "[KmbIntegration]";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the style of the dialog to fullscreen
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

        // Get the viewModel associated with kmb
        _kmbViewModel = ViewModelProviders.of(getActivity()).get(KmbViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kmb_integration, container, false);
        // Binding must follow inflation: it fills the @BindView fields from this view and throws
        // if any listed id is missing.
        ButterKnife.bind(this, view);

        return view;
    }

    /**
     * ButterKnife attaches this handler to the close button; the dialog simply dismisses itself.
     */
    @OnClick(R.id.btnClose)
    public void onCloseClick() {
        dismiss();
    }
}
