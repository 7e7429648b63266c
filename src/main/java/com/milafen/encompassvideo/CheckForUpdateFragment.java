/*
 * Shows a modal dialog that asks DistributionService to check for a newer app version and reports
 * the result. onCreate obtains a CheckForUpdatesViewModel and observes its availability, version
 * number and release notes. Because LiveData delivers only once this fragment is started, those
 * observers can write to views that are bound later in onCreateView. onStart sizes the window from
 * screen dimensions kept in static fields and starts the check only on an initial creation.
 * handleCheckForUpdateResult shows one result panel for each of three outcomes, and the Cancel and
 * Install buttons hand control back to DistributionService before dismissing.
 */
package com.milafen.encompassvideo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milafen.encompassvideo.Services.DistributionService;
import com.milafen.encompassvideo.Utility.DeviceUtilities;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.ViewModel.CheckForUpdatesViewModel;
import com.milafen.encompassvideo.ViewModel.CheckForUpdatesViewModelFactory;
import com.mukesh.MarkdownView;

public class CheckForUpdateFragment extends DialogFragment  {

    private final String LOGGER_TAG = "[CheckForUpdateFragment]";

    /**
     * Static, so the measurement survives re-creation of the fragment and is shared by every
     * instance. The width field holds the shorter side.
     */
    static private int screenWidth;
    static private int screenHeight;
    /**
     * True from when onCreate measured the screen until onStart runs the check. onStart uses it so the check is not repeated
     * after re-creation with stored sizes.
     */
    private boolean _isInitialCreate = false;

    @BindView(R.id.mdNewAppReleaseNotes)
    MarkdownView mdAppReleaseNotes;

    @BindView(R.id.lblNewAppVersionNumber)
    TextView lblNewAppVersionNumber;

    @BindView(R.id.pnlUpdateAvailable)
    LinearLayout pnlUpdateAvailable;

    @BindView(R.id.pnlNoUpdate)
    LinearLayout pnlNoUpdate;

    @BindView(R.id.tvNoUpdateMessage)
    TextView tvNoUpdateMessage;

    @BindView(R.id.btnInstallUpdate)
    Button btnInstall;

    @BindView(R.id.pnlCheckingUpdates)
    LinearLayout pnlCheckingUpdates;


    CheckForUpdatesViewModel _checkForUpdatesViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set in onCreate, before onCreateDialog builds the dialog, for the theme to
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_ModalDialog);

        _checkForUpdatesViewModel = ViewModelProviders.of(this,
                CheckForUpdatesViewModelFactory.getInstance(getActivity().getApplication())).get(CheckForUpdatesViewModel.class);

        LiveData<Enums.CheckUpdateAvailabilty> isUpdateAvailable = _checkForUpdatesViewModel.getIsUpdateAvailable();
        // Null values are ignored, so the panels stay as they are until a result arrives.
        isUpdateAvailable.observe(this,  updateAvailable -> {
            if (updateAvailable == null) return;
            handleCheckForUpdateResult(updateAvailable);
        });

        LiveData<String> versionAvailable = _checkForUpdatesViewModel.getVersionNumberAvailable();
        versionAvailable.observe(this, newVersionNumber -> {
            if (newVersionNumber == null) return;
            // For example, a value of 2.1.0 is shown as Version 2.1.0.
            lblNewAppVersionNumber.setText("Version " + newVersionNumber);
        });

        LiveData<String> imageData = _checkForUpdatesViewModel.getVersionReleaseNotes();
        imageData.observe(this, releaseNotes -> {
            if (releaseNotes == null) return;
            mdAppReleaseNotes.setMarkDownText(releaseNotes);
        });

        // store the screen size with the shorter side as the width
        if ((screenWidth == 0) || (savedInstanceState == null)) {
            // Runs on a fresh creation, or on a re-creation when the static sizes were never set,
            // and only here is the check armed. Example: a 1920x1080 landscape reading stores
            // width 1080 and height 1920, and so does a 1080x1920 portrait reading.
            _isInitialCreate = true;
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point viewSize = new Point();
            display.getSize(viewSize);
            if (viewSize.x < viewSize.y) {
                screenWidth = viewSize.x;
                screenHeight = viewSize.y;
            }
            else
            {
                screenHeight = viewSize.x;
                screenWidth = viewSize.y;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_check_for_update, container, false);
        // Binding must happen here so that the fields used by the observers and by
        // performCheckForUpdates are set before onStart.
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog rootDialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar. The feature must be requested before the dialog's content is set,
        // which is why it is done on the fresh dialog.
        rootDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resizing on every start picks up the current orientation, for example after a rotation.
        resizeDialogWindow();

        // Cleared before the check, so a later onStart, such as on returning from the background,
        // does not start another check.
        if (_isInitialCreate) {
            _isInitialCreate = false;
            performCheckForUpdates();
        }
    }

    @OnClick(R.id.btnCancel)
    public void OnCancelClick() {
        // Tells DistributionService that the dialog was closed before this fragment goes away.
        DistributionService.getInstance().performClose();
        dismiss();
    }

    @OnClick(R.id.btnInstallUpdate)
    public void OnInstallUpdateClick() {
        // The spinner is built on the activity and handed to DistributionService, so it is not
        // tied to this dialog, which is dismissed right after. setCancelable(false) keeps the back
        // key from closing it.
        ProgressDialog dialog = new ProgressDialog(this.getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIcon(null);
        dialog.setCancelable(false);
        DistributionService.getInstance().performDownload(dialog);
        dismiss();
    }

    /**
     * Hides both result panels and disables Install, then leaves the result to arrive through the
     * availability observer. The checking panel's visibility is not touched here.
     */
    private void performCheckForUpdates()
    {
        // start by hiding the install and updates messages
        pnlUpdateAvailable.setVisibility(View.GONE);
        pnlNoUpdate.setVisibility(View.GONE);

        // disable the install button until an update is found
        btnInstall.setEnabled(false);

        DistributionService.getInstance().checkForUpdates();
    }

    private void handleCheckForUpdateResult(Enums.CheckUpdateAvailabilty updateAvailable) {
        // All three panels are hidden first, so a repeated result cannot leave an earlier panel
        // showing alongside the new one.
        pnlCheckingUpdates.setVisibility(View.GONE);
        pnlUpdateAvailable.setVisibility(View.GONE);
        pnlNoUpdate.setVisibility(View.GONE);
        switch (updateAvailable)
        {
            case AppIsUpToDate:
                // display message that App is up to date
                pnlNoUpdate.setVisibility(View.VISIBLE);
                tvNoUpdateMessage.setText(R.string.check_app_is_up_to_date);
                break;
            case UpdateIsAvailable:
                // display update available
                pnlUpdateAvailable.setVisibility(View.VISIBLE);
                btnInstall.setEnabled(true);
                break;
            case UnableToCheckForUpdates:
                // display message that the check failed
                pnlNoUpdate.setVisibility(View.VISIBLE);
                tvNoUpdateMessage.setText(R.string.download_update_failure);
                break;
        }

    }

    /**
     * Applies the percentage resources to the stored screen sizes. In portrait the dialog width
     * comes from the shorter side, and in landscape from the longer side. Example: with sides 1080
     * and 1920 and a width resource of 90, portrait gives 972 pixels and landscape gives 1728. The
     * int cast truncates any fraction.
     */
    private void resizeDialogWindow() {
        // pick the width and height dimensions according to the current orientation
        boolean swapDimensions = (DeviceUtilities.getDeviceOrientation(getActivity().getApplicationContext()) == Configuration.ORIENTATION_PORTRAIT);

        // get the new height and width
        float dialogRelativeWidth = getResources().getInteger(R.integer.dialog_relative_percentage_width) / 100f;
        int windowWidth = (swapDimensions ? screenWidth : screenHeight);
        int newWidth = (int)(windowWidth * dialogRelativeWidth);

        float dialogRelativeHeight = getResources().getInteger(R.integer.dialog_relative_percentage_height) / 100f;
        int windowHeight = (swapDimensions ? screenHeight : screenWidth);
        int newHeight = (int)(windowHeight * dialogRelativeHeight);

        // set the new width and height
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(newWidth, newHeight);
        }
    }

}
