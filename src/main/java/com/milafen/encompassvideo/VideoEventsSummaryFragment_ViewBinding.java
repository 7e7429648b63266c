/*
 * Finds eighteen views of the video event summary screen in the fragment's root view: nine
 * containers and nine count labels, one of each per event kind (harsh braking, speeding, lane
 * drift, tailgating, stop sign, harsh cornering, harsh acceleration, anomaly and manual). Each
 * view is checked for the expected type and stored in the fragment's fields. unbind clears all
 * eighteen fields and the target, and may run only once.
 */
package com.milafen.encompassvideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VideoEventsSummaryFragment_ViewBinding implements Unbinder {
    private VideoEventsSummaryFragment target;

    @UiThread
    public VideoEventsSummaryFragment_ViewBinding(VideoEventsSummaryFragment target, View source) {
        this.target = target;

        // The containers are typed only as ViewGroup, so any layout class used in the XML fits;
        // each lookup fails with the quoted field name if its id is absent or the view has another
        // type.
        target.vgHarshBrake = Utils.findRequiredViewAsType(source, R.id.vgHarshBrake, "field 'vgHarshBrake'", ViewGroup.class);
        target.vgSpeeding = Utils.findRequiredViewAsType(source, R.id.vgSpeeding, "field 'vgSpeeding'", ViewGroup.class);
        target.vgLaneDrift = Utils.findRequiredViewAsType(source, R.id.vgLaneDrift, "field 'vgLaneDrift'", ViewGroup.class);
        target.vgTailgating = Utils.findRequiredViewAsType(source, R.id.vgTailgating, "field 'vgTailgating'", ViewGroup.class);
        target.vgStopSign = Utils.findRequiredViewAsType(source, R.id.vgStopSign, "field 'vgStopSign'", ViewGroup.class);
        target.vgHarshCornering = Utils.findRequiredViewAsType(source, R.id.vgHarshCornering, "field 'vgHarshCornering'", ViewGroup.class);
        target.vgHarshAcceleration = Utils.findRequiredViewAsType(source, R.id.vgHarshAcceleration, "field 'vgHarshAcceleration'", ViewGroup.class);
        target.vgAnomaly = Utils.findRequiredViewAsType(source, R.id.vgAnomaly, "field 'vgAnomaly'", ViewGroup.class);
        target.vgManual = Utils.findRequiredViewAsType(source, R.id.vgManual, "field 'vgManual'", ViewGroup.class);

        // The count labels follow in the same event-kind order as the containers, so each label
        // pairs with the container above it by kind.
        target.txtHarshBrakeCount = Utils.findRequiredViewAsType(source, R.id.txtHarshBrakeCount, "field 'txtHarshBrakeCount'", TextView.class);
        target.txtSpeedingCount = Utils.findRequiredViewAsType(source, R.id.txtSpeedingCount, "field 'txtSpeedingCount'", TextView.class);
        target.txtLaneDriftCount = Utils.findRequiredViewAsType(source, R.id.txtLaneDriftCount, "field 'txtLaneDriftCount'", TextView.class);
        target.txtTailgatingCount = Utils.findRequiredViewAsType(source, R.id.txtTailgatingCount, "field 'txtTailgatingCount'", TextView.class);
        target.txtStopSignCount = Utils.findRequiredViewAsType(source, R.id.txtStopSignCount, "field 'txtStopSignCount'", TextView.class);
        target.txtHarshCornerCount = Utils.findRequiredViewAsType(source, R.id.txtHarshCornerCount, "field 'txtHarshCornerCount'", TextView.class);
        target.txtHarshAccelCount = Utils.findRequiredViewAsType(source, R.id.txtHarshAccelCount, "field 'txtHarshAccelCount'", TextView.class);
        target.txtAnomalyCount = Utils.findRequiredViewAsType(source, R.id.txtAnomalyCount, "field 'txtAnomalyCount'", TextView.class);
        target.txtManualEventCount = Utils.findRequiredViewAsType(source, R.id.txtManualEventCount, "field 'txtManualEventCount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reading target into a local first lets the method clear the member before nulling the
        // fields; if unbind already ran, the member is null and the call throws.
        VideoEventsSummaryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the view tree, so the views can be
        // garbage collected once nothing else refers to them.
        target.vgHarshBrake = null;
        target.vgSpeeding = null;
        target.vgLaneDrift = null;
        target.vgTailgating = null;
        target.vgStopSign = null;
        target.vgHarshCornering = null;
        target.vgHarshAcceleration = null;
        target.vgAnomaly = null;
        target.vgManual = null;

        // After this point every bound field reads as null, so fragment code must not touch these
        // labels until the views are bound again.
        target.txtHarshBrakeCount = null;
        target.txtSpeedingCount = null;
        target.txtLaneDriftCount = null;
        target.txtTailgatingCount = null;
        target.txtStopSignCount = null;
        target.txtHarshCornerCount = null;
        target.txtHarshAccelCount = null;
        target.txtAnomalyCount = null;
        target.txtManualEventCount = null;
    }
}
