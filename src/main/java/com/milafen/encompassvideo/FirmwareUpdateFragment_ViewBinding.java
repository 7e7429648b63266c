/*
 * Connects a FirmwareUpdateFragment to the views of an already inflated layout. The constructor
 * looks up each required view by id and stores it in the matching fragment field. For the
 * download, install, close and detail-toggle buttons, it also installs a debouncing click listener
 * that calls the matching fragment method. unbind reverses all of this: it nulls every fragment
 * field the constructor set, detaches the four listeners, and can succeed only once per instance.
 */
package com.milafen.encompassvideo;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FirmwareUpdateFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks the bindings as already cleared.
   */
  private FirmwareUpdateFragment target;

  /**
   * This field and the three below keep the clickable views themselves, so unbind can still remove
   * their listeners after the fragment's fields are nulled.
   */
  private View viewBtnDownload;

  private View viewBtnInstall;

  private View viewBtnClose;

  private View viewBtnCameraUpdateDetailToggle;

  @UiThread
  public FirmwareUpdateFragment_ViewBinding(final FirmwareUpdateFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent from the layout or the view has another
    // type; the quoted description is what the error message names.
    target.tvFirmwareCurrent = Utils.findRequiredViewAsType(source, R.id.tvFirmwareCurrent, "field 'tvFirmwareCurrent'", TextView.class);
    target.tvFirmwareLatest = Utils.findRequiredViewAsType(source, R.id.tvFirmwareLatest, "field 'tvFirmwareLatest'", TextView.class);
    target.firmwareUpdateStatus = Utils.findRequiredViewAsType(source, R.id.tvFirmwareUpdateStatus, "field 'firmwareUpdateStatus'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // A single lookup serves both the field and the listener, so the description names both in
    // case the view is missing.
    view = Utils.findRequiredView(source, R.id.btnDownload, "field 'btnDownloadFirmware' and method 'onDownloadClick'");
    target.btnDownloadFirmware = Utils.castView(view, R.id.btnDownload, "field 'btnDownloadFirmware'", Button.class);
    viewBtnDownload = view;
    // The debouncing listener keeps a burst of rapid taps from calling onDownloadClick once per
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDownloadClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInstall, "field 'btnInstallFirmware' and method 'onInstallClick'");
    target.btnInstallFirmware = Utils.castView(view, R.id.btnInstall, "field 'btnInstallFirmware'", Button.class);
    viewBtnInstall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInstallClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'onCloseClick'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", Button.class);
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCameraUpdateDetailToggle, "field 'btnCameraUpdateDetailToggle' and method 'OnDetailToggleClick'");
    target.btnCameraUpdateDetailToggle = Utils.castView(view, R.id.btnCameraUpdateDetailToggle, "field 'btnCameraUpdateDetailToggle'", Button.class);
    viewBtnCameraUpdateDetailToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnDetailToggleClick();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.lmFWUpdateOutput = Utils.findRequiredViewAsType(source, R.id.lblFWUpdateOutput, "field 'lmFWUpdateOutput'", TextView.class);
    target.svFirmwareUpdate = Utils.findRequiredViewAsType(source, R.id.svFirmwareUpdate, "field 'svFirmwareUpdate'", SurfaceView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FirmwareUpdateFragment target = this.target;
    // A second unbind call fails here, because the first call set the field to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views, so any later call is rejected by the check above.
    this.target = null;

    target.tvFirmwareCurrent = null;
    target.tvFirmwareLatest = null;
    target.firmwareUpdateStatus = null;
    target.progressBar = null;
    target.btnDownloadFirmware = null;
    target.btnInstallFirmware = null;
    target.btnClose = null;
    target.btnCameraUpdateDetailToggle = null;
    target.scrollView = null;
    target.lmFWUpdateOutput = null;
    target.svFirmwareUpdate = null;

    // The listeners are removed through the saved views rather than the fragment's fields, which
    // were nulled just above.
    viewBtnDownload.setOnClickListener(null);
    viewBtnDownload = null;
    viewBtnInstall.setOnClickListener(null);
    viewBtnInstall = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
    viewBtnCameraUpdateDetailToggle.setOnClickListener(null);
    viewBtnCameraUpdateDetailToggle = null;
  }
}
