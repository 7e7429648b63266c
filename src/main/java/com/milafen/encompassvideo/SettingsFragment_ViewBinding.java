/*
 * Connects a SettingsFragment to the views of its inflated layout through ButterKnife's Unbinder
 * contract. The constructor looks up each settings control in the given root view by resource id
 * and checks it against the field's widget type. It stores each control directly on the fragment,
 * then wires the close button to the fragment's onCloseClick handler. unbind reverses this and may
 * run only once. After it, the fragment's view fields are null and the close button no longer
 * calls back into the fragment. The fragment may use its bound fields between the two calls; after
 * unbind, reading them yields null.
 */
package com.milafen.encompassvideo;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the same fragment the constructor filled. It is null once unbind has
   * run, which is how a second unbind is detected.
   */
  private SettingsFragment target;

  /**
   * Kept only so unbind can detach the click listener. The other views carry no listener from this
   * class, so they need no such handle.
   */
  private View btnCloseView;

  /**
   * source must be a root whose subtree holds every id listed below. Each lookup throws
   * IllegalStateException naming the field if its view is absent or of the wrong type. A layout
   * missing any one control therefore fails here rather than later inside the fragment.
   */
  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    // Used only for the close button, which is looked up without a type check because it serves
    // just as a click source.
    View view;
    // Controls come in groups per event kind: hard brake, hard acceleration, hard corner, anomaly,
    // tailgating, stop sign, speed sign, lane departure and lane drift, each a checkbox plus text
    // fields. The quoted third argument only feeds the exception message when a lookup fails.
    target.chkHardBrake = Utils.findRequiredViewAsType(source, R.id.chkHardBrake, "field 'chkHardBrake'", CheckBox.class);
    target.txtHardBrakeThreshold = Utils.findRequiredViewAsType(source, R.id.txtHardBrakeThreshold, "field 'txtHardBrakeThreshold'", EditText.class);
    target.txtHardBrakeVidRes = Utils.findRequiredViewAsType(source, R.id.txtHardBrakeVideoRes, "field 'txtHardBrakeVidRes'", EditText.class);
    target.txtHardBrakeVidQual = Utils.findRequiredViewAsType(source, R.id.txtHardBrakeVideoQuality, "field 'txtHardBrakeVidQual'", EditText.class);
    target.chkHardBrakeNoMedia = Utils.findRequiredViewAsType(source, R.id.chkHardBrakeNoMedia, "field 'chkHardBrakeNoMedia'", CheckBox.class);
    target.chkHardAccel = Utils.findRequiredViewAsType(source, R.id.chkHardAccel, "field 'chkHardAccel'", CheckBox.class);
    target.txtHardAccelThreshold = Utils.findRequiredViewAsType(source, R.id.txtHardAccelThreshold, "field 'txtHardAccelThreshold'", EditText.class);
    target.txtHardAccelVidRes = Utils.findRequiredViewAsType(source, R.id.txtHardAccelVideoRes, "field 'txtHardAccelVidRes'", EditText.class);
    target.txtHardAccelVidQual = Utils.findRequiredViewAsType(source, R.id.txtHardAccelVideoQuality, "field 'txtHardAccelVidQual'", EditText.class);
    target.chkHardAccelNoMedia = Utils.findRequiredViewAsType(source, R.id.chkHardAccelNoMedia, "field 'chkHardAccelNoMedia'", CheckBox.class);
    target.chkHardCorner = Utils.findRequiredViewAsType(source, R.id.chkHardCorner, "field 'chkHardCorner'", CheckBox.class);
    target.txtHardCornerThreshold = Utils.findRequiredViewAsType(source, R.id.txtHardCornerThreshold, "field 'txtHardCornerThreshold'", EditText.class);
    target.txtHardCornerVidRes = Utils.findRequiredViewAsType(source, R.id.txtHardCornerVideoRes, "field 'txtHardCornerVidRes'", EditText.class);
    target.txtHardCornerVidQual = Utils.findRequiredViewAsType(source, R.id.txtHardCornerVideoQuality, "field 'txtHardCornerVidQual'", EditText.class);
    target.chkHardCornerNoMedia = Utils.findRequiredViewAsType(source, R.id.chkHardCornerNoMedia, "field 'chkHardCornerNoMedia'", CheckBox.class);
    target.chkAnomaly = Utils.findRequiredViewAsType(source, R.id.chkAnomaly, "field 'chkAnomaly'", CheckBox.class);
    target.txtAnomalyVidRes = Utils.findRequiredViewAsType(source, R.id.txtAnomalyVideoRes, "field 'txtAnomalyVidRes'", EditText.class);
    target.txtAnomalyVidQual = Utils.findRequiredViewAsType(source, R.id.txtAnomalyVideoQuality, "field 'txtAnomalyVidQual'", EditText.class);
    target.chkAnomalyNoMedia = Utils.findRequiredViewAsType(source, R.id.chkAnomalyNoMedia, "field 'chkAnomalyNoMedia'", CheckBox.class);
    // Field name and id differ here. This field receives the view with id txtEVPastDuration, and
    // the next one receives txtEVFutureDuration. Renaming either side requires keeping the other
    // in step.
    target.txtHarshPastDuration = Utils.findRequiredViewAsType(source, R.id.txtEVPastDuration, "field 'txtHarshPastDuration'", EditText.class);
    target.txtHarshFutureDuration = Utils.findRequiredViewAsType(source, R.id.txtEVFutureDuration, "field 'txtHarshFutureDuration'", EditText.class);
    target.chkTailgate = Utils.findRequiredViewAsType(source, R.id.chkTailgating, "field 'chkTailgate'", CheckBox.class);
    target.txtVehicleType = Utils.findRequiredViewAsType(source, R.id.txtVehicleType, "field 'txtVehicleType'", EditText.class);
    target.txtTGSensitivity = Utils.findRequiredViewAsType(source, R.id.txtTGSensitivity, "field 'txtTGSensitivity'", EditText.class);
    target.chkTGWarningImageFlag = Utils.findRequiredViewAsType(source, R.id.chkTGWarningImageFlag, "field 'chkTGWarningImageFlag'", CheckBox.class);
    target.chkTGUsePrevCalibFlag = Utils.findRequiredViewAsType(source, R.id.chkTGUsePrevCalibFlag, "field 'chkTGUsePrevCalibFlag'", CheckBox.class);
    target.chkTGNoMedia = Utils.findRequiredViewAsType(source, R.id.chkTGNoMedia, "field 'chkTGNoMedia'", CheckBox.class);
    target.txtTGVidRes = Utils.findRequiredViewAsType(source, R.id.txtTGVideoRes, "field 'txtTGVidRes'", EditText.class);
    target.txtTGVidQual = Utils.findRequiredViewAsType(source, R.id.txtTGVideoQuality, "field 'txtTGVidQual'", EditText.class);
    target.txtTGPastDuration = Utils.findRequiredViewAsType(source, R.id.txtTGEVPastDuration, "field 'txtTGPastDuration'", EditText.class);
    target.txtTGFutureDuration = Utils.findRequiredViewAsType(source, R.id.txtTGEVFutureDuration, "field 'txtTGFutureDuration'", EditText.class);
    target.chkStopSign = Utils.findRequiredViewAsType(source, R.id.chkStopSign, "field 'chkStopSign'", CheckBox.class);
    target.txtStopSignMinSpeed = Utils.findRequiredViewAsType(source, R.id.txtStopSignMinSpeed, "field 'txtStopSignMinSpeed'", EditText.class);
    target.txtStopSignVidRes = Utils.findRequiredViewAsType(source, R.id.txtStopSignVideoRes, "field 'txtStopSignVidRes'", EditText.class);
    target.txtStopSignVidQual = Utils.findRequiredViewAsType(source, R.id.txtStopSignVideoQuality, "field 'txtStopSignVidQual'", EditText.class);
    // Typed as TextView rather than EditText. Because EditText extends TextView, the lookup
    // succeeds with either widget in the layout, but the fragment sees only TextView methods
    // through this field.
    target.txtStopSignFutureDuration = Utils.findRequiredViewAsType(source, R.id.txtStopSignEVFutureDuration, "field 'txtStopSignFutureDuration'", TextView.class);
    target.chkStopSignNoMedia = Utils.findRequiredViewAsType(source, R.id.chkStopSignNoMedia, "field 'chkStopSignNoMedia'", CheckBox.class);
    target.chkSpeedSign = Utils.findRequiredViewAsType(source, R.id.chkSpeedSign, "field 'chkSpeedSign'", CheckBox.class);
    target.chkSpeedSignVioImageFlag = Utils.findRequiredViewAsType(source, R.id.chkSpeedSignVioImageFlag, "field 'chkSpeedSignVioImageFlag'", CheckBox.class);
    target.txtSpeedSignGraceOverThresh = Utils.findRequiredViewAsType(source, R.id.txtSpeedSignGraceOverThresh, "field 'txtSpeedSignGraceOverThresh'", EditText.class);
    target.txtSpeedSignUpperThresh = Utils.findRequiredViewAsType(source, R.id.txtSpeedSignUpperThresh, "field 'txtSpeedSignUpperThresh'", EditText.class);
    target.txtSpeedSignVidRes = Utils.findRequiredViewAsType(source, R.id.txtSpeedSignVideoRes, "field 'txtSpeedSignVidRes'", EditText.class);
    target.txtSpeedSignVidQual = Utils.findRequiredViewAsType(source, R.id.txtSpeedSignVideoQuality, "field 'txtSpeedSignVidQual'", EditText.class);
    // Like the stop sign future duration, this field is typed as TextView, unlike the other
    // duration fields in this group.
    target.txtSpeedSignFutureDuration = Utils.findRequiredViewAsType(source, R.id.txtSpeedSignEVFutureDuration, "field 'txtSpeedSignFutureDuration'", TextView.class);
    target.chkSpeedSignNoMedia = Utils.findRequiredViewAsType(source, R.id.chkSpeedSignNoMedia, "field 'chkSpeedSignNoMedia'", CheckBox.class);
    target.chkLaneDep = Utils.findRequiredViewAsType(source, R.id.chkLaneDep, "field 'chkLaneDep'", CheckBox.class);
    target.txtLaneDepVidRes = Utils.findRequiredViewAsType(source, R.id.txtLaneDepVideoRes, "field 'txtLaneDepVidRes'", EditText.class);
    target.txtLaneDepVidQual = Utils.findRequiredViewAsType(source, R.id.txtLaneDepVideoQuality, "field 'txtLaneDepVidQual'", EditText.class);
    target.txtLaneDepPastDuration = Utils.findRequiredViewAsType(source, R.id.txtLaneDepEVPastDuration, "field 'txtLaneDepPastDuration'", EditText.class);
    target.txtLaneDepFutureDuration = Utils.findRequiredViewAsType(source, R.id.txtLaneDepEVFutureDuration, "field 'txtLaneDepFutureDuration'", EditText.class);
    target.chkLaneDepNoMedia = Utils.findRequiredViewAsType(source, R.id.chkLaneDepNoMedia, "field 'chkLaneDepNoMedia'", CheckBox.class);
    target.chkLaneDrift = Utils.findRequiredViewAsType(source, R.id.chkLaneDrift, "field 'chkLaneDrift'", CheckBox.class);
    target.txtLaneDriftSeverity = Utils.findRequiredViewAsType(source, R.id.txtLaneDriftSeverity, "field 'txtLaneDriftSeverity'", EditText.class);
    target.txtLaneDriftVidRes = Utils.findRequiredViewAsType(source, R.id.txtLaneDriftVideoRes, "field 'txtLaneDriftVidRes'", EditText.class);
    target.txtLaneDriftVidQual = Utils.findRequiredViewAsType(source, R.id.txtLaneDriftVideoQuality, "field 'txtLaneDriftVidQual'", EditText.class);
    target.txtLaneDriftPastDuration = Utils.findRequiredViewAsType(source, R.id.txtLaneDriftEVPastDuration, "field 'txtLaneDriftPastDuration'", EditText.class);
    target.txtLaneDriftFutureDuration = Utils.findRequiredViewAsType(source, R.id.txtLaneDriftEVFutureDuration, "field 'txtLaneDriftFutureDuration'", EditText.class);
    target.chkLaneDriftNoMedia = Utils.findRequiredViewAsType(source, R.id.chkLaneDriftNoMedia, "field 'chkLaneDriftNoMedia'", CheckBox.class);
    // The message names the handler rather than a field, so a missing button reports which method
    // could not be bound.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'onCloseClick'");
    btnCloseView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive before the main thread next runs
    // posted work. A quick double tap therefore reaches onCloseClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Calls through the captured constructor parameter, not this.target. The handler would
        // keep reaching the fragment even after unbind clears the field, which is why unbind
        // removes the listener.
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // A second call throws instead of silently doing nothing, so a double teardown is flagged.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fragment's fields, so this instance holds no reference to the fragment
    // once unbind returns.
    this.target = null;

    // Nulling each field drops the fragment's references to views of a layout that is going away.
    // This list must match the constructor's, or a removed view would stay reachable through the
    // fragment.
    target.chkHardBrake = null;
    target.txtHardBrakeThreshold = null;
    target.txtHardBrakeVidRes = null;
    target.txtHardBrakeVidQual = null;
    target.chkHardBrakeNoMedia = null;
    target.chkHardAccel = null;
    target.txtHardAccelThreshold = null;
    target.txtHardAccelVidRes = null;
    target.txtHardAccelVidQual = null;
    target.chkHardAccelNoMedia = null;
    target.chkHardCorner = null;
    target.txtHardCornerThreshold = null;
    target.txtHardCornerVidRes = null;
    target.txtHardCornerVidQual = null;
    target.chkHardCornerNoMedia = null;
    target.chkAnomaly = null;
    target.txtAnomalyVidRes = null;
    target.txtAnomalyVidQual = null;
    target.chkAnomalyNoMedia = null;
    target.txtHarshPastDuration = null;
    target.txtHarshFutureDuration = null;
    target.chkTailgate = null;
    target.txtVehicleType = null;
    target.txtTGSensitivity = null;
    target.chkTGWarningImageFlag = null;
    target.chkTGUsePrevCalibFlag = null;
    target.chkTGNoMedia = null;
    target.txtTGVidRes = null;
    target.txtTGVidQual = null;
    target.txtTGPastDuration = null;
    target.txtTGFutureDuration = null;
    target.chkStopSign = null;
    target.txtStopSignMinSpeed = null;
    target.txtStopSignVidRes = null;
    target.txtStopSignVidQual = null;
    target.txtStopSignFutureDuration = null;
    target.chkStopSignNoMedia = null;
    target.chkSpeedSign = null;
    target.chkSpeedSignVioImageFlag = null;
    target.txtSpeedSignGraceOverThresh = null;
    target.txtSpeedSignUpperThresh = null;
    target.txtSpeedSignVidRes = null;
    target.txtSpeedSignVidQual = null;
    target.txtSpeedSignFutureDuration = null;
    target.chkSpeedSignNoMedia = null;
    target.chkLaneDep = null;
    target.txtLaneDepVidRes = null;
    target.txtLaneDepVidQual = null;
    target.txtLaneDepPastDuration = null;
    target.txtLaneDepFutureDuration = null;
    target.chkLaneDepNoMedia = null;
    target.chkLaneDrift = null;
    target.txtLaneDriftSeverity = null;
    target.txtLaneDriftVidRes = null;
    target.txtLaneDriftVidQual = null;
    target.txtLaneDriftPastDuration = null;
    target.txtLaneDriftFutureDuration = null;
    target.chkLaneDriftNoMedia = null;

    // Removing the listener detaches the anonymous class from the button. That class still holds
    // the fragment through its captured target.
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
