/*
 * Looks up the camera-type dialog's two buttons and its radio group under a root view, stores them
 * on the fragment, and sends button clicks through debouncing listeners to onCancelClick and
 * onOkClick. unbind nulls those fields, removes both listeners, and throws if the bindings were
 * already cleared.
 */
package com.milafen.encompassvideo;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CameraTypeSelectionFragment_ViewBinding implements Unbinder {
  private CameraTypeSelectionFragment target;

  private View viewBtnSelectCamCancel;

  private View viewBtnSelectCamOk;

  @UiThread
  public CameraTypeSelectionFragment_ViewBinding(final CameraTypeSelectionFragment target,
      View source) {
    this.target = target;

    View view;
    // The button views are kept in their own fields so unbind can remove the listeners after
    // btnCancel and btnOk are nulled.
    view = Utils.findRequiredView(source, R.id.btnSelectCamCancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view, R.id.btnSelectCamCancel, "field 'btnCancel'", Button.class);
    viewBtnSelectCamCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSelectCamOk, "field 'btnOk' and method 'onOkClick'");
    target.btnOk = Utils.castView(view, R.id.btnSelectCamOk, "field 'btnOk'", Button.class);
    viewBtnSelectCamOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClick();
      }
    });
    // The radio group gets no listener here, because the fragment attaches its own in
    // onCreateView.
    target.selectCameraTypeGroup = Utils.findRequiredViewAsType(source, R.id.cameraTypeGroup, "field 'selectCameraTypeGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraTypeSelectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCancel = null;
    target.btnOk = null;
    target.selectCameraTypeGroup = null;

    viewBtnSelectCamCancel.setOnClickListener(null);
    viewBtnSelectCamCancel = null;
    viewBtnSelectCamOk.setOnClickListener(null);
    viewBtnSelectCamOk = null;
  }
}
