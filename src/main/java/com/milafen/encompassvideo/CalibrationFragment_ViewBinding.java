/*
 * Connects a CalibrationFragment's view fields and click handlers to views found under a given
 * root view, and later takes that wiring apart. The constructor looks up each required view by id,
 * casts it to the field's type and stores it on the fragment. For five clickable views it also
 * keeps its own reference and installs a debouncing click listener that calls the matching
 * fragment method. unbind clears the fragment's fields and then those listeners, and it throws if
 * it is called a second time.
 */
package com.milafen.encompassvideo;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CalibrationFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards marks the bindings as cleared.
   */
  private CalibrationFragment target;

  /**
   * Each view* field keeps a clickable view so unbind can still remove its listener after the
   * fragment's own fields are nulled.
   */
  private View viewFabCalibrationAction;

  private View viewBtnDetailToggle;

  private View viewBtnSave;

  private View viewBtnRecalibrate;

  private View viewBtnCancel;

  @UiThread
  public CalibrationFragment_ViewBinding(final CalibrationFragment target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredViewAsType throws if no view with this id exists under source or it has
    // the wrong type, naming the field in the message.
    target.svLiveVideoFeed = Utils.findRequiredViewAsType(source, R.id.svLiveVideoFeed, "field 'svLiveVideoFeed'", SurfaceView.class);
    target.lmOutput = Utils.findRequiredViewAsType(source, R.id.lblLMOutput, "field 'lmOutput'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.txtCameraSerialNumber = Utils.findRequiredViewAsType(source, R.id.txtCameraSerialNumber, "field 'txtCameraSerialNumber'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The lookup and the cast are separate steps here because the same View object also needs the
    // click listener and its own reference.
    view = Utils.findRequiredView(source, R.id.fabCalibrationAction, "field 'fabCalibrationAction' and method 'OnCalibrationAction'");
    target.fabCalibrationAction = Utils.castView(view, R.id.fabCalibrationAction, "field 'fabCalibrationAction'", FloatingActionButton.class);
    viewFabCalibrationAction = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap calls OnCalibrationAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnCalibrationAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDetailToggle, "field 'btnDetailToggle' and method 'OnDetailToggleClick'");
    target.btnDetailToggle = Utils.castView(view, R.id.btnDetailToggle, "field 'btnDetailToggle'", Button.class);
    viewBtnDetailToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnDetailToggleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'OnSaveClick'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    viewBtnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRecalibrate, "field 'btnRecalibrate' and method 'performRecalibration'");
    target.btnRecalibrate = Utils.castView(view, R.id.btnRecalibrate, "field 'btnRecalibrate'", Button.class);
    viewBtnRecalibrate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.performRecalibration();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.calibrate_toolbar, "field 'toolbar'", Toolbar.class);
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.parentLayout, "field 'parentLayout'", ConstraintLayout.class);
    // The cancel button is looked up only for its handler; the fragment has no field for it, so
    // viewBtnCancel is the only reference kept.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'OnCancelClick'");
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied and then set to null before anything is cleared, so a second unbind
    // reaches the throw instead of clearing twice.
    CalibrationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.svLiveVideoFeed = null;
    target.lmOutput = null;
    target.scrollView = null;
    target.txtCameraSerialNumber = null;
    target.progressBar = null;
    target.fabCalibrationAction = null;
    target.btnDetailToggle = null;
    target.btnSave = null;
    target.btnRecalibrate = null;
    target.toolbar = null;
    target.parentLayout = null;

    // Removing the listeners means the views no longer hold the anonymous listeners, and each of
    // those listeners captures the fragment.
    viewFabCalibrationAction.setOnClickListener(null);
    viewFabCalibrationAction = null;
    viewBtnDetailToggle.setOnClickListener(null);
    viewBtnDetailToggle = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewBtnRecalibrate.setOnClickListener(null);
    viewBtnRecalibrate = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
