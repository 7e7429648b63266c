/*
 * Binds the update-check fragment's views by id. Five display views and the checking panel are
 * stored directly, the Install button is stored and wired to OnInstallUpdateClick, and the Cancel
 * button is only wired to OnCancelClick. Both clickable views are also kept here, so that unbind
 * can remove their listeners after nulling the fragment's fields.
 */
package com.milafen.encompassvideo;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mukesh.MarkdownView;

public class CheckForUpdateFragment_ViewBinding implements Unbinder {
  private CheckForUpdateFragment target;

  private View btnInstallUpdateView;

  /**
   * Cancel is never assigned to a fragment field, so this is the only reference unbind can use to
   * clear its listener.
   */
  private View btnCancelView;

  @UiThread
  public CheckForUpdateFragment_ViewBinding(final CheckForUpdateFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is of another type, and the message
    // names the field.
    target.mdAppReleaseNotes = Utils.findRequiredViewAsType(source, R.id.mdNewAppReleaseNotes, "field 'mdAppReleaseNotes'", MarkdownView.class);
    target.lblNewAppVersionNumber = Utils.findRequiredViewAsType(source, R.id.lblNewAppVersionNumber, "field 'lblNewAppVersionNumber'", TextView.class);
    target.pnlUpdateAvailable = Utils.findRequiredViewAsType(source, R.id.pnlUpdateAvailable, "field 'pnlUpdateAvailable'", LinearLayout.class);
    target.pnlNoUpdate = Utils.findRequiredViewAsType(source, R.id.pnlNoUpdate, "field 'pnlNoUpdate'", LinearLayout.class);
    target.tvNoUpdateMessage = Utils.findRequiredViewAsType(source, R.id.tvNoUpdateMessage, "field 'tvNoUpdateMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnInstallUpdate, "field 'btnInstall' and method 'OnInstallUpdateClick'");
    target.btnInstall = Utils.castView(view, R.id.btnInstallUpdate, "field 'btnInstall'", Button.class);
    btnInstallUpdateView = view;
    // Debouncing drops a rapid second tap, so a double tap requests the install only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnInstallUpdateClick();
      }
    });
    target.pnlCheckingUpdates = Utils.findRequiredViewAsType(source, R.id.pnlCheckingUpdates, "field 'pnlCheckingUpdates'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'OnCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnCancelClick();
      }
    });
  }

  /**
   * A second call throws IllegalStateException, because the first call cleared target.
   */
  @Override
  @CallSuper
  public void unbind() {
    CheckForUpdateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mdAppReleaseNotes = null;
    target.lblNewAppVersionNumber = null;
    target.pnlUpdateAvailable = null;
    target.pnlNoUpdate = null;
    target.tvNoUpdateMessage = null;
    target.btnInstall = null;
    target.pnlCheckingUpdates = null;

    btnInstallUpdateView.setOnClickListener(null);
    btnInstallUpdateView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
