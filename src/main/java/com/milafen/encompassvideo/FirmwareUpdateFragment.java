/*
 * Runs a camera firmware update as a non-cancelable full-screen dialog. onCreate connects the
 * CameraService, obtains a FirmwareUpdateViewModel and observes its LiveData values. These cover
 * version strings, up-to-date and availability flags, connection, download and install states, a
 * progress value and diagnostic messages, and each observer updates the status text, the buttons
 * or the progress bar. The Download and Install buttons ask CameraService to act, and the results
 * come back through those observers. Close is disabled while a download or install runs, and
 * closing tells CameraService the update is complete before dismissing.
 */
package com.milafen.encompassvideo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Services.CameraService;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.ViewModel.FirmwareUpdateViewModel;
import com.milafen.encompassvideo.ViewModel.FirmwareUpdateViewModelFactory;

public class FirmwareUpdateFragment extends DialogFragment {

    private final String LOGGER_TAG = "[FirmwareUpdateFragment]";
    /**
     * These values are stored as the detail toggle button's tag to record which action its next
     * click performs.
     */
    private final int ACTION_TYPE_SHOW_DETAIL = 1;
    private final int ACTION_TYPE_HIDE_DETAIL = 2;

    @BindView(R.id.tvFirmwareCurrent)
    TextView tvFirmwareCurrent;

    @BindView(R.id.tvFirmwareLatest)
    TextView tvFirmwareLatest;

    @BindView(R.id.tvFirmwareUpdateStatus)
    TextView firmwareUpdateStatus;

    @BindView(R.id.btnClose)
    Button btnClose;

    @BindView(R.id.btnInstall)
    Button btnInstallFirmware;

    @BindView(R.id.btnDownload)
    Button btnDownloadFirmware;

    @BindView(R.id.btnCameraUpdateDetailToggle)
    Button btnCameraUpdateDetailToggle;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.svFirmwareUpdate)
    SurfaceView svFirmwareUpdate;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.lblFWUpdateOutput)
    TextView lmFWUpdateOutput;

    FirmwareUpdateViewModel _firmwareUpdateViewModel;

    /**
     * Mirrors the view model's install flag so the progress observer can tell an install from a
     * download.
     */
    private boolean _isFirmwareInstallInProgress;

    public FirmwareUpdateFragment() {
        _isFirmwareInstallInProgress = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

        // The connection is opened when the fragment is created; the download-result observer
        // closes it.
        CameraService.getInstance().connect(GlobalState.getInstance().getContext(), null, 2);

        _firmwareUpdateViewModel =
                ViewModelProviders.of(this, FirmwareUpdateViewModelFactory.getInstance(getActivity().getApplication())).get(FirmwareUpdateViewModel.class);

        // These observers use the fragment as lifecycle owner, so they receive values only while
        // it is started, which is after onCreateView has bound the views they touch. Each one
        // ignores a null value.
        _firmwareUpdateViewModel.getIsFirmwareUpToDate().observe(this, isFirmwareUpToDate -> {
            if (isFirmwareUpToDate == null) {
                return;
            }

            // If the firmware is up to date, Download is disabled; otherwise it is enabled. In
            // both cases Close is re-enabled.
            if (isFirmwareUpToDate) {
                firmwareUpdateStatus.setText(getString(R.string.camera_fw_upto_date));
                btnDownloadFirmware.setEnabled(false);
            } else {
                firmwareUpdateStatus.setText(getString(R.string.camera_fw_new_version_available));
                btnDownloadFirmware.setEnabled(true);
            }

            btnClose.setEnabled(true);
        });

        _firmwareUpdateViewModel.getIsCurrentFirmwareAvailable().observe(this, isCurrentFirmwareAvailable -> {
            if (isCurrentFirmwareAvailable == null) {
                return;
            }

            // Only the false case changes the status text; true leaves whatever text is already
            // shown.
            if (!isCurrentFirmwareAvailable) {
                firmwareUpdateStatus.setText(getString(R.string.camera_fw_no_current_version));
            }
        });



        _firmwareUpdateViewModel.getCurrentFirmwareVersion().observe(this, version -> {
            if (version == null) {
                return;
            }

            tvFirmwareCurrent.setText(version);
        });

        _firmwareUpdateViewModel.getLatestFirmwareVersion().observe(this, version -> {
            if (version == null) {
                return;
            }

            tvFirmwareLatest.setText(version);
        });

        _firmwareUpdateViewModel.getIsFirmwareDownloadInProgress().observe(this, isFirmwareDownloadInProgress -> {
            if (isFirmwareDownloadInProgress == null) {
                return;
            }

            if (isFirmwareDownloadInProgress) {
                // Download progress is determinate, and Close stays locked until the download
                // finishes.
                initializeProgressBar(false);
                btnDownloadFirmware.setEnabled(false);
                btnClose.setEnabled(false);

                firmwareUpdateStatus.setText(getString(R.string.camera_fw_downloading));
            } else {
                progressBar.setVisibility(View.GONE);

                btnClose.setEnabled(true);
            }
        });

        _firmwareUpdateViewModel.getIsFirmwareDownloadSuccessful().observe(this, isFirmwareDownloadSuccessful -> {
            if (isFirmwareDownloadSuccessful == null) {
                return;
            }

            // A download result, good or bad, ends the camera connection opened in onCreate.
            CameraService.getInstance().disconnect(GlobalState.getInstance().getContext());

            progressBar.setVisibility(View.GONE);
            btnClose.setEnabled(true);

            // Success moves the user on to Install; failure re-enables Download and keeps Install
            // off.
            if (isFirmwareDownloadSuccessful) {
                firmwareUpdateStatus.setText(getString(R.string.camera_fw_download_successful));
                btnDownloadFirmware.setEnabled(false);
                btnInstallFirmware.setEnabled(true);
            } else {
                firmwareUpdateStatus.setText(getString(R.string.camera_fw_download_unsuccessful));
                btnDownloadFirmware.setEnabled(true);
                btnInstallFirmware.setEnabled(false);
            }
        });

        _firmwareUpdateViewModel.getIsCameraConnectionSuccessful().observe(this, isCameraConnectionSuccessful -> {
            if (isCameraConnectionSuccessful == null) {
                return;
            }

            // The value itself is not inspected: any non-null result sets the checking-for-update
            // status.
            firmwareUpdateStatus.setText(getText(R.string.camera_fw_checking_for_update));
        });

        _firmwareUpdateViewModel.getIsCameraConnectionInProgress().observe(this, isCameraConnectionInProgress -> {
            if (isCameraConnectionInProgress == null) {
                return;
            }

            if (isCameraConnectionInProgress) {
                firmwareUpdateStatus.setText(getString(R.string.camera_fw_install_camera_connection));
                // The connection step has no measurable progress, so the bar spins
                // indeterminately, and Install stays disabled until a result arrives.
                initializeProgressBar(true);
                btnInstallFirmware.setEnabled(false);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        });

        _firmwareUpdateViewModel.getIsFirmwareInstallInProgress().observe(this, isFirmwareInstallInProgress -> {
            if (isFirmwareInstallInProgress == null) {
                return;
            }

            if (isFirmwareInstallInProgress) {
                // The flag is set before the bar is reset, so the next progress value is read as
                // an install value.
                _isFirmwareInstallInProgress = true;
                initializeProgressBar(false);
                firmwareUpdateStatus.setText(getString(R.string.camera_fw_installing));
                btnInstallFirmware.setEnabled(false);
                btnClose.setEnabled(false);
            } else {
                _isFirmwareInstallInProgress = false;
                progressBar.setVisibility(View.GONE);
                btnClose.setEnabled(true);
            }
        });

        _firmwareUpdateViewModel.getIsFirmwareInstallSuccessful().observe(this, isFirmwareInstallSuccessful -> {
            if (isFirmwareInstallSuccessful == null) {
                return;
            }

            progressBar.setVisibility(View.GONE);

            // Both outcomes re-enable Close; only a failure allows another install attempt.
            if (isFirmwareInstallSuccessful) {
                firmwareUpdateStatus.setText(getString(R.string.camera_fw_install_successful));
                btnInstallFirmware.setEnabled(false);
                btnClose.setEnabled(true);
            } else {
                firmwareUpdateStatus.setText(getString(R.string.camera_fw_install_failed));
                btnInstallFirmware.setEnabled(true);
                btnClose.setEnabled(true);
            }
        });

        _firmwareUpdateViewModel.getProgressStatus().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@androidx.annotation.Nullable Integer progressStatus) {
                if (progressStatus == null) {
                    return;
                }

                int value = progressStatus;

                // During an install, the first value seen while the bar's max is 0 becomes the
                // max, and each value is then shown as max minus value, so a falling count appears
                // as rising progress. For example, a first value of 200 gives max 200 and progress
                // 0, and a later 50 gives progress 150. During a download the value is shown as it
                // is.
                if (progressBar.getMax() == 0 && _isFirmwareInstallInProgress) {
                    progressBar.setMax(value);
                }

                if (_isFirmwareInstallInProgress) {
                    value = progressBar.getMax() - progressStatus;
                }

                progressBar.setProgress(value);
            }
        });

        _firmwareUpdateViewModel.getDiagnosticMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                // Null or empty messages are skipped, so no blank lines are added to the output.
                if (!TextUtils.isEmpty(message)) {
                    updateDiagnosticText(message);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOGGER_TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_firmware_update, container, false);

        ButterKnife.bind(this, view);

        // Back presses and outside taps cannot dismiss the dialog; only the Close button can, and
        // it is disabled while work runs.
        setCancelable(false);

        // Sets the initial hidden state and, with it, the tag that OnDetailToggleClick unboxes, so
        // the tag is set before any click can arrive.
        toggleCameraUpdateDetail(false);

        return view;
    }

    @OnClick(R.id.btnDownload)
    public void onDownloadClick() {
        downloadFirmware();
    }

    @OnClick(R.id.btnInstall)
    public void onInstallClick() {
        installFirmware();
    }

    @OnClick(R.id.btnClose)
    public void onCloseClick() {
        // CameraService is told the update is finished before the dialog goes away.
        CameraService.getInstance().handleFirmwareUpdateComplete();

        dismiss();
    }

    @OnClick(R.id.btnCameraUpdateDetailToggle)
    public void OnDetailToggleClick() {
        // Only the two known tags do anything; any other value falls through the switch and is
        // ignored.
        int actionType = (Integer) btnCameraUpdateDetailToggle.getTag();

        switch (actionType) {
            case ACTION_TYPE_SHOW_DETAIL:
                toggleCameraUpdateDetail(true);
                break;

            case ACTION_TYPE_HIDE_DETAIL:
                toggleCameraUpdateDetail(false);
                break;
        }
    }

    /**
     * The bar restarts at 0 each time a phase begins.
     */
    private void initializeProgressBar(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    private void downloadFirmware() {
        Log.d(LOGGER_TAG, "downloadFirmware");

        CameraService.getInstance().downloadFirmware();
    }

    private void installFirmware() {
        Log.d(LOGGER_TAG, "installFirmware");

        firmwareUpdateStatus.setText(getString(R.string.camera_fw_installing));

        // The outcome arrives through the install observers, not as a return value.
        CameraService.getInstance().initiateFirmwareInstall();
    }

    private void toggleCameraUpdateDetail(boolean showDetail) {
        if (showDetail) {
            scrollView.setVisibility(View.VISIBLE);

            btnCameraUpdateDetailToggle.setText(this.getString(R.string.camera_fw_hide_detail));
            btnCameraUpdateDetailToggle.setTag(ACTION_TYPE_HIDE_DETAIL);
        } else {
            scrollView.setVisibility(View.GONE);

            btnCameraUpdateDetailToggle.setText(this.getString(R.string.camera_fw_show_detail));
            btnCameraUpdateDetailToggle.setTag(ACTION_TYPE_SHOW_DETAIL);
        }
    }


    /**
     * Appends the message on its own line: empty output plus "A" gives "A", and adding "B" then
     * gives "A\nB". It then scrolls so the new line can be seen.
     */
    protected void updateDiagnosticText(String message) {
        String currentValue = lmFWUpdateOutput.getText().toString();
        String newValue = "";

        if (!currentValue.isEmpty())
        {
            newValue = currentValue + "\n";
        }

        newValue += message;

        lmFWUpdateOutput.setText(newValue);
        scrollBottom();
    }

    private void scrollBottom()
    {
        // Scroll so that the last line of output, plus one line height, is visible
        int lineHeight  = 27;
        // For example, a content bottom of 500 plus 27 gives 527, and a scroll position of 100
        // plus a height of 300 gives 400, so the view scrolls down by 127.
        int bottomOfLastTextPos = this.scrollView.getChildAt(this.scrollView.getChildCount() - 1).getBottom() + lineHeight;
        int bottomOfScrollView = this.scrollView.getScrollY() + this.scrollView.getHeight();
        int scrollAmount = bottomOfLastTextPos - bottomOfScrollView;

        scrollView.smoothScrollBy(0, scrollAmount);
    }
}
