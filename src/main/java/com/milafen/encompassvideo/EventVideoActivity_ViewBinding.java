/*
 * Connects an EventVideoActivity to its views for ButterKnife. One constructor uses the window's
 * decor view as the root; the other takes any root, finds each required view by id, stores it in
 * the activity's package-visible fields and sends Close clicks to onCloseClick. unbind clears all
 * the fields and the click listener and may run only once.
 */
package com.milafen.encompassvideo;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EventVideoActivity_ViewBinding implements Unbinder {
  private EventVideoActivity target;

  private View viewBtnClose;

  @UiThread
  public EventVideoActivity_ViewBinding(EventVideoActivity target) {
    // The decor view contains the whole content set by setContentView, so this form works only
    // after the layout has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventVideoActivity_ViewBinding(final EventVideoActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type; the quoted text names the field in
    // the message.
    target.pnlEventVideo = Utils.findRequiredViewAsType(source, R.id.pnlEventVideo, "field 'pnlEventVideo'", ConstraintLayout.class);
    target.lblEventType = Utils.findRequiredViewAsType(source, R.id.lblEventType, "field 'lblEventType'", TextView.class);
    target.lblEventTime = Utils.findRequiredViewAsType(source, R.id.lblEventTime, "field 'lblEventTime'", TextView.class);
    target.videoEvent = Utils.findRequiredViewAsType(source, R.id.videoEvent, "field 'videoEvent'", VideoView.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'onCloseClick'");
    viewBtnClose = view;
    // The debouncing listener filters rapid repeat clicks, so a quick double tap does not finish
    // the activity and start MainActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EventVideoActivity target = this.target;
    // Guards against a second unbind, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pnlEventVideo = null;
    target.lblEventType = null;
    target.lblEventTime = null;
    target.videoEvent = null;

    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
