/*
 * Connects TripInProgressFragment's view fields to its inflated layout and wires four buttons to
 * its click handlers; unbind undoes both. The constructor looks up each view by id, checks its
 * type, stores it in the fragment, and keeps the four clickable views in its own fields. unbind
 * nulls the fragment's fields and clears those listeners. The target field doubles as the bound
 * flag, since it is null only after unbind.
 */
package com.milafen.encompassvideo;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class TripInProgressFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a second unbind finds it null and throws.
     */
    private TripInProgressFragment target;

    /**
     * Held so that unbind can still reach the clickable views and clear their listeners after the
     * fragment's fields are nulled.
     */
    private View view7f080066;
    private View view7f080058;
    private View view7f080062;
    private View view7f08005e;

    @UiThread
    public TripInProgressFragment_ViewBinding(final TripInProgressFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type; the description string names the field in that error.
        target.lmOutput = Utils.findRequiredViewAsType(source, R.id.lblLMOutput, "field 'lmOutput'", TextView.class);
        target.tripDetailsScrollView = Utils.findRequiredViewAsType(source, R.id.tripDetailsScrollView, "field 'tripDetailsScrollView'", NestedScrollView.class);
        // Each clickable view is looked up once, cast for its field and stored, then given a
        // DebouncingOnClickListener that forwards to the fragment handler and ignores repeat
        // clicks in quick succession.
        view = Utils.findRequiredView(source, R.id.btnTripDetailToggle, "field 'btnTripDetailToggle' and method 'OnDetailToggleClick'");
        target.btnTripDetailToggle = Utils.castView(view, R.id.btnTripDetailToggle, "field 'btnTripDetailToggle'", Button.class);
        view7f080066 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnDetailToggleClick();
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.btnEndTrip, "field 'btnEndTrip' and method 'OnEndTripClick'");
        target.btnEndTrip = Utils.castView(view, R.id.btnEndTrip, "field 'btnEndTrip'", Button.class);
        view7f080058 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnEndTripClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRecordManualEvent, "field 'btnRecordManualEvent' and method 'OnRecordManualEventClick'");
        target.btnRecordManualEvent = Utils.castView(view, R.id.btnRecordManualEvent, "field 'btnRecordManualEvent'", Button.class);
        view7f080062 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnRecordManualEventClick();
            }
        });
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.fabCameraStatus = Utils.findRequiredViewAsType(source, R.id.fabCameraStatus, "field 'fabCameraStatus'", FloatingActionButton.class);
        view = Utils.findRequiredView(source, R.id.btnKMBLink, "field 'btnKMBLink' and method 'onKMBLinkClick'");
        target.btnKMBLink = Utils.castView(view, R.id.btnKMBLink, "field 'btnKMBLink'", Button.class);
        view7f08005e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onKMBLinkClick();
            }
        });
        // Has no click handler, so it is only looked up and stored.
        target.lblNewFirmware = Utils.findRequiredViewAsType(source, R.id.lblNewFirmware, "field 'lblNewFirmware'", TextView.class);

    }



    @Override
    @CallSuper
    public void unbind() {
        final TripInProgressFragment target = this.target;
        // A second unbind throws here because the first one cleared target.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment's code must not touch these views until they are bound again.
        target.lmOutput = null;
        target.tripDetailsScrollView = null;
        target.btnTripDetailToggle = null;
        target.progressBar = null;
        target.btnEndTrip = null;
        target.btnRecordManualEvent = null;
        target.toolbar = null;
        target.fabCameraStatus = null;
        target.btnKMBLink = null;
        target.lblNewFirmware = null;


        // The listeners capture target, so clearing them stops the views from holding on to the
        // fragment.
        view7f080066.setOnClickListener(null);
        view7f080066 = null;
        view7f080058.setOnClickListener(null);
        view7f080058 = null;
        view7f080062.setOnClickListener(null);
        view7f080062 = null;
        view7f08005e.setOnClickListener(null);
        view7f08005e = null;
    }
}
