/*
 * Wires MainActivity's view fields and click handlers to its layout with ButterKnife. Each
 * required view is found by id and stored in the activity. Five of them get a debounced click
 * listener that calls the matching handler: the firmware link, both date range labels, the unit
 * change button and the start-trip button. The clickable views are also held in this object so
 * that unbind can remove their listeners. unbind nulls every activity field and listener
 * reference, and it throws IllegalStateException if called again.
 */
package com.milafen.encompassvideo;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

/**
 * Unbinder for MainActivity; it attaches only click listeners and no text watchers.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind and checked there to reject a second call.
   */
  private MainActivity target;

  /**
   * Only views with click handlers are kept here; the views that are only displayed are reachable
   * through the activity's fields until unbind.
   */
  private View firmwareLinkView;
  private View dateRangeStartView;
  private View dateRangeEndView;
  private View changeUnitView;
  private View startTripView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Binds against the window decor view, so it must run after MainActivity has set its content
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Panels and labels without handlers use findRequiredViewAsType, which throws if the id is
    // missing or the view has a different type.
    target.pnlDashboardContent = Utils.findRequiredViewAsType(source, R.id.pnlDashboardContent, "field 'pnlDashboardContent'", ConstraintLayout.class);
    target.pnlUninitialized = Utils.findRequiredViewAsType(source, R.id.pnlUninitialized, "field 'pnlUninitialized'", ConstraintLayout.class);
    target.lblUsername = Utils.findRequiredViewAsType(source, R.id.lblUsername, "field 'lblUsername'", TextView.class);
    target.lblUnit = Utils.findRequiredViewAsType(source, R.id.lblUnit, "field 'lblUnit'", TextView.class);
    // The firmware link is bound as a LinearLayout and still gets a click listener, since any View
    // can take one.
    view = Utils.findRequiredView(source, R.id.btnFirmwareLink, "field 'btnFirmwareLink' and method 'handleFirmwareUpdate_click'");
    target.btnFirmwareLink = Utils.castView(view, R.id.btnFirmwareLink, "field 'btnFirmwareLink'", LinearLayout.class);
    firmwareLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleFirmwareUpdate_click();
      }
    });
    // The two date range labels are TextViews that act as buttons, and a click calls
    // onDateStartSelected or onDateEndSelected.
    view = Utils.findRequiredView(source, R.id.lblDateRangeStart, "field 'lblDateRangeStart' and method 'onDateStartSelected'");
    target.lblDateRangeStart = Utils.castView(view, R.id.lblDateRangeStart, "field 'lblDateRangeStart'", TextView.class);
    dateRangeStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDateStartSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblDateRangeEnd, "field 'lblDateRangeEnd' and method 'onDateEndSelected'");
    target.lblDateRangeEnd = Utils.castView(view, R.id.lblDateRangeEnd, "field 'lblDateRangeEnd'", TextView.class);
    dateRangeEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDateEndSelected();
      }
    });
    // The unit change button forwards its clicks to onChangeUnit.
    view = Utils.findRequiredView(source, R.id.btnChangeUnit, "field 'btnChangeUnit' and method 'onChangeUnit'");
    target.btnChangeUnit = Utils.castView(view, R.id.btnChangeUnit, "field 'btnChangeUnit'", Button.class);
    changeUnitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeUnit();
      }
    });
    // The start-trip button is bound as a Material FloatingActionButton and forwards its clicks to
    // onStartTrip.
    view = Utils.findRequiredView(source, R.id.fabStartTrip, "field 'fabStartTrip' and method 'onStartTrip'");
    target.fabStartTrip = Utils.castView(view, R.id.fabStartTrip, "field 'fabStartTrip'", FloatingActionButton.class);
    startTripView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartTrip();
      }
    });
    // The drawer, navigation view and toolbar are bound last and have no handlers here.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navView, "field 'navigationView'", NavigationView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second call finds target null and throws, because the stored view references have already
    // been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, so the activity holds no references to the old
    // view tree.
    target.pnlDashboardContent = null;
    target.pnlUninitialized = null;
    target.lblUsername = null;
    target.lblUnit = null;
    target.btnFirmwareLink = null;
    target.lblDateRangeStart = null;
    target.lblDateRangeEnd = null;
    target.btnChangeUnit = null;
    target.fabStartTrip = null;
    target.drawerLayout = null;
    target.navigationView = null;
    target.toolbar = null;

    // Removes the five click listeners attached in the constructor, clearing each listener before
    // its view reference is dropped.
    firmwareLinkView.setOnClickListener(null);
    firmwareLinkView = null;
    dateRangeStartView.setOnClickListener(null);
    dateRangeStartView = null;
    dateRangeEndView.setOnClickListener(null);
    dateRangeEndView = null;
    changeUnitView.setOnClickListener(null);
    changeUnitView = null;
    startTripView.setOnClickListener(null);
    startTripView = null;
  }
}
