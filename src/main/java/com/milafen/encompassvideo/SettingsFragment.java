/*
 * Shows the current video event settings in a full-screen dialog. When the view is created, it
 * inflates the settings layout and binds every annotated field to its view with ButterKnife. It
 * then copies the VideoSettings held by the GlobalState singleton into those checkboxes and text
 * fields. Only the close button has a handler, and it dismisses the dialog.
 */
package com.milafen.encompassvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.VideoSettings;

public class SettingsFragment extends DialogFragment {
    private final String LOGGER_TAG = "[SettingsFragment]";

    /**
     * The framework recreates fragments by reflection, for example after a configuration change.
     * So any state must come from arguments or GlobalState, never from constructor parameters.
     */
    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built. Calling setStyle after the
        // dialog exists would have no effect on it. STYLE_NORMAL keeps the title area, and the
        // full-screen theme supplies the window size.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding must come before loadControls, because every @BindView field is null until this
        // call. The call also links onCloseClick to btnClose. A required view id missing from
        // fragment_settings makes this call throw instead of leaving a null field.
        ButterKnife.bind(this, view);

        // Settings are read fresh each time the view is created, so a recreated dialog shows the
        // values held in GlobalState at that moment. If getVideoSettings returns null,
        // loadControls leaves every control at its layout default.
        loadControls(GlobalState.getInstance().getVideoSettings());

        return view;
    }

    @OnClick(R.id.btnClose)
    public void onCloseClick(){
        // Invoked through the @OnClick binding set up in onCreateView.
        this.dismiss();
    }

    /**
     * Each event type has its own group of controls, usually an enable checkbox, a tuning value,
     * resolution, quality and a no-media checkbox. Each field's declared type must match, or be a
     * supertype of, the view class in the layout for its id, because the bound view is cast to
     * that type.
     */
    @BindView(R.id.chkHardBrake) CheckBox chkHardBrake;
    @BindView(R.id.txtHardBrakeThreshold) EditText txtHardBrakeThreshold;
    @BindView(R.id.txtHardBrakeVideoRes) EditText txtHardBrakeVidRes;
    @BindView(R.id.txtHardBrakeVideoQuality) EditText txtHardBrakeVidQual;
    @BindView(R.id.chkHardBrakeNoMedia) CheckBox chkHardBrakeNoMedia;

    @BindView(R.id.chkHardAccel) CheckBox chkHardAccel;
    @BindView(R.id.txtHardAccelThreshold) EditText txtHardAccelThreshold;
    @BindView(R.id.txtHardAccelVideoRes) EditText txtHardAccelVidRes;
    @BindView(R.id.txtHardAccelVideoQuality) EditText txtHardAccelVidQual;
    @BindView(R.id.chkHardAccelNoMedia) CheckBox chkHardAccelNoMedia;

    @BindView(R.id.chkHardCorner) CheckBox chkHardCorner;
    @BindView(R.id.txtHardCornerThreshold) EditText txtHardCornerThreshold;
    @BindView(R.id.txtHardCornerVideoRes) EditText txtHardCornerVidRes;
    @BindView(R.id.txtHardCornerVideoQuality) EditText txtHardCornerVidQual;
    @BindView(R.id.chkHardCornerNoMedia) CheckBox chkHardCornerNoMedia;

    @BindView(R.id.chkAnomaly) CheckBox chkAnomaly;
    @BindView(R.id.txtAnomalyVideoQuality) EditText txtAnomalyVidQual;
    @BindView(R.id.txtAnomalyVideoRes) EditText txtAnomalyVidRes;
    @BindView(R.id.chkAnomalyNoMedia) CheckBox chkAnomalyNoMedia;
    /**
     * These two fields use the EV past/future duration ids but are filled from the anomaly
     * durations in loadControls. Their names say Harsh, not Anomaly.
     */
    @BindView(R.id.txtEVPastDuration) EditText txtHarshPastDuration;
    @BindView(R.id.txtEVFutureDuration) EditText txtHarshFutureDuration;

    @BindView(R.id.chkTailgating) CheckBox chkTailgate;
    @BindView(R.id.txtVehicleType) EditText txtVehicleType;
    @BindView(R.id.txtTGSensitivity) EditText txtTGSensitivity;
    @BindView(R.id.chkTGWarningImageFlag) CheckBox chkTGWarningImageFlag;
    @BindView(R.id.chkTGUsePrevCalibFlag) CheckBox chkTGUsePrevCalibFlag;
    @BindView(R.id.chkTGNoMedia) CheckBox chkTGNoMedia;
    @BindView(R.id.txtTGVideoRes) EditText txtTGVidRes;
    @BindView(R.id.txtTGVideoQuality) EditText txtTGVidQual;
    @BindView(R.id.txtTGEVPastDuration) EditText txtTGPastDuration;
    @BindView(R.id.txtTGEVFutureDuration) EditText txtTGFutureDuration;

    @BindView(R.id.chkStopSign) CheckBox chkStopSign;
    @BindView(R.id.txtStopSignMinSpeed) EditText txtStopSignMinSpeed;
    @BindView(R.id.txtStopSignVideoRes) EditText txtStopSignVidRes;
    @BindView(R.id.txtStopSignVideoQuality) EditText txtStopSignVidQual;
    /**
     * Declared as TextView rather than EditText. loadControls only calls setText on it, which
     * TextView supports. The same applies to the speed sign future duration field.
     */
    @BindView(R.id.txtStopSignEVFutureDuration) TextView txtStopSignFutureDuration;
    @BindView(R.id.chkStopSignNoMedia) CheckBox chkStopSignNoMedia;

    @BindView(R.id.chkSpeedSign) CheckBox chkSpeedSign;
    @BindView(R.id.chkSpeedSignVioImageFlag) CheckBox chkSpeedSignVioImageFlag;
    @BindView(R.id.txtSpeedSignGraceOverThresh) EditText txtSpeedSignGraceOverThresh;
    @BindView(R.id.txtSpeedSignUpperThresh) EditText txtSpeedSignUpperThresh;
    @BindView(R.id.txtSpeedSignVideoRes) EditText txtSpeedSignVidRes;
    @BindView(R.id.txtSpeedSignVideoQuality) EditText txtSpeedSignVidQual;
    @BindView(R.id.txtSpeedSignEVFutureDuration) TextView txtSpeedSignFutureDuration;
    @BindView(R.id.chkSpeedSignNoMedia) CheckBox chkSpeedSignNoMedia;

    @BindView(R.id.chkLaneDep) CheckBox chkLaneDep;
    @BindView(R.id.txtLaneDepVideoRes) EditText txtLaneDepVidRes;
    @BindView(R.id.txtLaneDepVideoQuality) EditText txtLaneDepVidQual;
    @BindView(R.id.txtLaneDepEVPastDuration) EditText txtLaneDepPastDuration;
    @BindView(R.id.txtLaneDepEVFutureDuration) EditText txtLaneDepFutureDuration;
    @BindView(R.id.chkLaneDepNoMedia) CheckBox chkLaneDepNoMedia;

    @BindView(R.id.chkLaneDrift) CheckBox chkLaneDrift;
    @BindView(R.id.txtLaneDriftSeverity) EditText txtLaneDriftSeverity;
    @BindView(R.id.txtLaneDriftVideoRes) EditText txtLaneDriftVidRes;
    @BindView(R.id.txtLaneDriftVideoQuality) EditText txtLaneDriftVidQual;
    @BindView(R.id.txtLaneDriftEVPastDuration) EditText txtLaneDriftPastDuration;
    @BindView(R.id.txtLaneDriftEVFutureDuration) EditText txtLaneDriftFutureDuration;
    @BindView(R.id.chkLaneDriftNoMedia) CheckBox chkLaneDriftNoMedia;

    /**
     * Copies each VideoSettings field into its matching control. Booleans go to setChecked, and
     * every other value is turned into text with String.valueOf: a resolution of 720 becomes the
     * text "720", and a boolean would become "true". It is a one-way fill; the controls keep no
     * link to the settings object.
     */
    private void loadControls(VideoSettings vidSettings) {
        // With no settings available, the method returns before touching any control, so the
        // dialog still opens with the layout defaults.
        if(vidSettings == null) {
            return;
        }

        chkHardBrake.setChecked(vidSettings.enableHarshBrakeEvents);
        txtHardBrakeThreshold.setText(String.valueOf(vidSettings.harshBrakeThreshold));
        txtHardBrakeVidRes.setText(String.valueOf(vidSettings.harshBrakeResolution));
        txtHardBrakeVidQual.setText(String.valueOf(vidSettings.harshBrakeVideoQuality));
        chkHardBrakeNoMedia.setChecked(vidSettings.harshBrakeNoMediaFlag);

        chkHardAccel.setChecked(vidSettings.enableHarshAccelEvents);
        txtHardAccelThreshold.setText(String.valueOf(vidSettings.harshAccelThreshold));
        txtHardAccelVidRes.setText(String.valueOf(vidSettings.harshAccelResolution));
        txtHardAccelVidQual.setText(String.valueOf(vidSettings.harshAccelVideoQuality));
        chkHardAccelNoMedia.setChecked(vidSettings.harshAccelNoMediaFlag);

        chkHardCorner.setChecked(vidSettings.enableHarshCornerEvents);
        txtHardCornerThreshold.setText(String.valueOf(vidSettings.harshCornerThreshold));
        txtHardCornerVidRes.setText(String.valueOf(vidSettings.harshCornerResolution));
        txtHardCornerVidQual.setText(String.valueOf(vidSettings.harshCornerVideoQuality));
        chkHardCornerNoMedia.setChecked(vidSettings.harshCornerNoMediaFlag);

        chkAnomaly.setChecked(vidSettings.enableAnomalyEvents);
        txtAnomalyVidRes.setText(String.valueOf(vidSettings.anomalyResolution));
        txtAnomalyVidQual.setText(String.valueOf(vidSettings.anomalyVideoQuality));
        chkAnomalyNoMedia.setChecked(vidSettings.anomalyNoMediaFlag);
        // The anomaly past and future durations fill the fields named txtHarsh, as bound above.
        txtHarshPastDuration.setText(String.valueOf(vidSettings.anomalyEVPastDuration));
        txtHarshFutureDuration.setText(String.valueOf(vidSettings.anomalyEVFutureDuration));

        chkTailgate.setChecked(vidSettings.enableTailgatingEvents);
        // Shows the vehicle type's value field, not the enum-like object itself. vehicleType must
        // be non-null here. Otherwise this line throws, and the tailgating, stop sign, speed sign
        // and lane controls below stay at their layout defaults.
        txtVehicleType.setText(String.valueOf(vidSettings.vehicleType.value));
        txtTGSensitivity.setText(String.valueOf(vidSettings.tailgatingSensitivity));
        chkTGWarningImageFlag.setChecked(vidSettings.tailgatingWarningImageFlag);
        chkTGUsePrevCalibFlag.setChecked(vidSettings.tailgatingPreviousCalibFlag);
        chkTGNoMedia.setChecked(vidSettings.tailgatingNoMediaFlag);
        txtTGVidRes.setText(String.valueOf(vidSettings.tailgatingResolution));
        txtTGVidQual.setText(String.valueOf(vidSettings.tailgatingVideoQuality));
        txtTGPastDuration.setText(String.valueOf(vidSettings.tailgatingEVPastDuration));
        txtTGFutureDuration.setText(String.valueOf(vidSettings.tailgatingEVFutureDuration));

        // Stop sign settings carry a minimum speed and only a future duration; there is no past
        // duration control for this event.
        chkStopSign.setChecked(vidSettings.enableStopSignEvents);
        txtStopSignMinSpeed.setText(String.valueOf(vidSettings.stopSignMinSpeed));
        txtStopSignVidRes.setText(String.valueOf(vidSettings.stopSignResolution));
        txtStopSignVidQual.setText(String.valueOf(vidSettings.stopSignVideoQuality));
        txtStopSignFutureDuration.setText(String.valueOf(vidSettings.stopSignEVFutureDuration));
        chkStopSignNoMedia.setChecked(vidSettings.stopSignNoMediaFlag);

        // Speed sign settings have two speed thresholds, grace-over and upper, plus a violation
        // image flag, and again only a future duration.
        chkSpeedSign.setChecked(vidSettings.enableSpeedSignEvents);
        chkSpeedSignVioImageFlag.setChecked(vidSettings.speedSignViolationImageFlag);
        txtSpeedSignGraceOverThresh.setText(String.valueOf(vidSettings.speedSignGraceOverSpeedThreshold));
        txtSpeedSignUpperThresh.setText(String.valueOf(vidSettings.speedSignUpperSpeedThreshold));
        txtSpeedSignVidRes.setText(String.valueOf(vidSettings.speedSignResolution));
        txtSpeedSignVidQual.setText(String.valueOf(vidSettings.speedSignVideoQuality));
        txtSpeedSignFutureDuration.setText(String.valueOf(vidSettings.speedSignEVFutureDuration));
        chkSpeedSignNoMedia.setChecked(vidSettings.speedSignNoMediaFlag);

        // Lane departure has no tuning value, only media options and both past and future
        // durations.
        chkLaneDep.setChecked(vidSettings.enableLaneDepartureEvents);
        txtLaneDepVidRes.setText(String.valueOf(vidSettings.laneDepartureResolution));
        txtLaneDepVidQual.setText(String.valueOf(vidSettings.laneDepartureVideoQuality));
        txtLaneDepPastDuration.setText(String.valueOf(vidSettings.laneDepartureEVPastDuration));
        txtLaneDepFutureDuration.setText(String.valueOf(vidSettings.laneDepartureEVFutureDuration));
        chkLaneDepNoMedia.setChecked(vidSettings.laneDepartureNoMediaFlag);

        // Lane drift adds a severity value ahead of the same media and duration controls used for
        // lane departure.
        chkLaneDrift.setChecked(vidSettings.enableLaneDriftEvents);
        txtLaneDriftSeverity.setText(String.valueOf(vidSettings.laneDriftSeverity));
        txtLaneDriftVidRes.setText(String.valueOf(vidSettings.laneDriftResolution));
        txtLaneDriftVidQual.setText(String.valueOf(vidSettings.laneDriftVideoQuality));
        txtLaneDriftPastDuration.setText(String.valueOf(vidSettings.laneDriftEVPastDuration));
        txtLaneDriftFutureDuration.setText(String.valueOf(vidSettings.laneDriftEVFutureDuration));
        chkLaneDriftNoMedia.setChecked(vidSettings.laneDriftNoMediaFlag);
    }
}
