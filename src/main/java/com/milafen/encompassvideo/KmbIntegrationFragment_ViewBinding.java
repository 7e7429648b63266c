/*
 * Binds a KmbIntegrationFragment to its inflated layout. The constructor looks up thirteen
 * required text views and assigns them to the fragment's fields. It also attaches a debouncing
 * listener to the close button that calls onCloseClick. The close button is not stored in any
 * fragment field; only viewBtnClose keeps a reference to it, and that reference is what lets
 * unbind detach the listener. unbind nulls the same thirteen fields, removes the listener and can
 * succeed only once.
 */
package com.milafen.encompassvideo;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class KmbIntegrationFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private KmbIntegrationFragment target;

  /**
   * The only reference to the close button, needed so unbind can remove its listener.
   */
  private View viewBtnClose;

  @UiThread
  public KmbIntegrationFragment_ViewBinding(final KmbIntegrationFragment target, View source) {
    this.target = target;

    View view;
    target.tvIsUserLoggedIn = Utils.findRequiredViewAsType(source, R.id.tvIsUserLoggedIn, "field 'tvIsUserLoggedIn'", TextView.class);
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tvCompanyName, "field 'tvCompanyName'", TextView.class);
    target.tvCompanyId = Utils.findRequiredViewAsType(source, R.id.tvCompanyId, "field 'tvCompanyId'", TextView.class);
    target.tvDmoUsername = Utils.findRequiredViewAsType(source, R.id.tvDmoUsername, "field 'tvDmoUsername'", TextView.class);
    target.tvFleetId = Utils.findRequiredViewAsType(source, R.id.tvFleetId, "field 'tvFleetId'", TextView.class);
    target.tvIsVideoIntegrationEnabled = Utils.findRequiredViewAsType(source, R.id.tvIsVideoIntegrationEnabled, "field 'tvIsVideoIntegrationEnabled'", TextView.class);
    target.tvKmbUsername = Utils.findRequiredViewAsType(source, R.id.tvKmbUsername, "field 'tvKmbUsername'", TextView.class);
    target.tvKmbVersionNumber = Utils.findRequiredViewAsType(source, R.id.tvKmbVersionNumber, "field 'tvKmbVersionNumber'", TextView.class);
    target.tvEmployeeCode = Utils.findRequiredViewAsType(source, R.id.tvEmployeeCode, "field 'tvEmployeeCode'", TextView.class);
    target.tvEmployeeFullName = Utils.findRequiredViewAsType(source, R.id.tvEmployeeFullName, "field 'tvEmployeeFullName'", TextView.class);
    target.tvEmployeeId = Utils.findRequiredViewAsType(source, R.id.tvEmployeeId, "field 'tvEmployeeId'", TextView.class);
    target.tvEldConnection = Utils.findRequiredViewAsType(source, R.id.tvEldConnection, "field 'tvEldConnection'", TextView.class);
    target.tvEldTractorNumber = Utils.findRequiredViewAsType(source, R.id.tvEldTractorNumber, "field 'tvEldTractorNumber'", TextView.class);
    // The description names only the method because no fragment field receives this view; a
    // missing button fails with that text.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'onCloseClick'");
    viewBtnClose = view;
    // Debouncing keeps rapid repeat taps from calling onCloseClick once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    KmbIntegrationFragment target = this.target;
    // Rejects a second unbind call, since the first one left the field null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvIsUserLoggedIn = null;
    target.tvCompanyName = null;
    target.tvCompanyId = null;
    target.tvDmoUsername = null;
    target.tvFleetId = null;
    target.tvIsVideoIntegrationEnabled = null;
    target.tvKmbUsername = null;
    target.tvKmbVersionNumber = null;
    target.tvEmployeeCode = null;
    target.tvEmployeeFullName = null;
    target.tvEmployeeId = null;
    target.tvEldConnection = null;
    target.tvEldTractorNumber = null;

    // The listener is cleared through the saved view, because the fragment never held the button.
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
