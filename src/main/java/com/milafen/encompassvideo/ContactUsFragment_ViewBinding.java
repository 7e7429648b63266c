/*
 * Binds the contact fragment's two text views by id and wires the Cancel button to OnCancelClick.
 * The button is kept here so that unbind can clear its listener after nulling the fragment's
 * fields.
 */
package com.milafen.encompassvideo;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ContactUsFragment_ViewBinding implements Unbinder {
  private ContactUsFragment target;

  private View btnCancelView;

  @UiThread
  public ContactUsFragment_ViewBinding(final ContactUsFragment target, View source) {
    this.target = target;

    View view;
    target.lnkCall = Utils.findRequiredViewAsType(source, R.id.lnkCall, "field 'lnkCall'", TextView.class);
    target.lnkEmail = Utils.findRequiredViewAsType(source, R.id.lnkEmail, "field 'lnkEmail'", TextView.class);
    // Cancel has no fragment field, so it is looked up only to attach its click listener.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'OnCancelClick'");
    btnCancelView = view;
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
    // Throws on a second call, since the first call sets target to null.
    ContactUsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lnkCall = null;
    target.lnkEmail = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
