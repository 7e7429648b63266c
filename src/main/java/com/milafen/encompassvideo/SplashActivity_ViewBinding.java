/*
 * Binds SplashActivity's two labels by id, using the window's decor view as the search root when
 * no view is given, and unbind clears them. A missing or mistyped label throws
 * IllegalStateException during construction. A second unbind also throws, because target is
 * already null.
 */
package com.milafen.encompassvideo;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.lblAppVersion = Utils.findRequiredViewAsType(source, R.id.lblAppVersion, "field 'lblAppVersion'", TextView.class);
    target.lblCopyright = Utils.findRequiredViewAsType(source, R.id.lblCopyright, "field 'lblCopyright'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblAppVersion = null;
    target.lblCopyright = null;
  }
}
