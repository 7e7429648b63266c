/*
 * Finds the three views of one event row by resource id in the row's root view, checks that each
 * is the expected widget type, and stores them in the holder's fields. unbind nulls those fields
 * again. Binding happens once, in the constructor. unbind may run only once: a second call finds
 * the target already cleared and throws.
 */
package com.milafen.encompassvideo.Adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milafen.encompassvideo.R;

public class EventDetailsListAdapter$EventDetailViewHolder_ViewBinding implements Unbinder {
    private EventDetailsListAdapter.EventDetailViewHolder target;

    @UiThread
    public EventDetailsListAdapter$EventDetailViewHolder_ViewBinding(EventDetailsListAdapter.EventDetailViewHolder target, View source) {
        this.target = target;

        target.pnlEvent = Utils.findRequiredViewAsType(source, R.id.pnlEvent, "field 'pnlEvent'", LinearLayout.class);
        target.eventDateTime = Utils.findRequiredViewAsType(source, R.id.tvEventDateTime, "field 'eventDateTime'", TextView.class);
        target.btnEventPlayVideo = Utils.findRequiredViewAsType(source, R.id.btnEventPlayVideo, "field 'btnEventPlayVideo'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EventDetailsListAdapter.EventDetailViewHolder target = this.target;
        // The target field doubles as the bound flag, so it is cleared before the view fields are
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pnlEvent = null;
        target.eventDateTime = null;
        target.btnEventPlayVideo = null;
    }
}
