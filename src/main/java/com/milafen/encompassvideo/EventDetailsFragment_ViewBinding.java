/*
 * Connects an EventDetailsFragment to views inside a given root for ButterKnife. The constructor
 * finds each required view by id, stores it in the fragment's package-visible field and routes
 * Close clicks to onCloseClick; unbind reverses all of it. unbind may run only once per instance.
 */
package com.milafen.encompassvideo;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EventDetailsFragment_ViewBinding implements Unbinder {
  private EventDetailsFragment target;

  private View viewBtnClose;

  @UiThread
  public EventDetailsFragment_ViewBinding(final EventDetailsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view is of another type, using the quoted text
    // to name the field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.event_details_toolbar, "field 'toolbar'", Toolbar.class);
    target.lblEventTypeText = Utils.findRequiredViewAsType(source, R.id.lblEventTypeText, "field 'lblEventTypeText'", TextView.class);
    target.lblDateRange = Utils.findRequiredViewAsType(source, R.id.lblDateRange, "field 'lblDateRange'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvEventDetailsList, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'onCloseClick'");
    viewBtnClose = view;
    // The debouncing listener filters rapid repeat clicks, so dismiss is not triggered twice by
    // one quick double tap.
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
    EventDetailsFragment target = this.target;
    // A second unbind fails fast because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.lblEventTypeText = null;
    target.lblDateRange = null;
    target.recyclerView = null;

    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
