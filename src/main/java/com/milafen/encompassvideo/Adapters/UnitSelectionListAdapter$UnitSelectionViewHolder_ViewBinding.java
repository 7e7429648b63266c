/*
 * Finds the unit code label and the selection radio button of one unit row in the row's root view,
 * checks their widget types and stores them in the holder; unbind nulls both fields. The bindings
 * are cleared at most once: a second unbind finds the target already null and throws
 * IllegalStateException.
 */
package com.milafen.encompassvideo.Adapters;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milafen.encompassvideo.R;

public class UnitSelectionListAdapter$UnitSelectionViewHolder_ViewBinding implements Unbinder {
    private UnitSelectionListAdapter.UnitSelectionViewHolder target;

    @UiThread
    public UnitSelectionListAdapter$UnitSelectionViewHolder_ViewBinding(UnitSelectionListAdapter.UnitSelectionViewHolder target, View source) {
        this.target = target;

        target.unitCodeTextView = Utils.findRequiredViewAsType(source, R.id.tvUnitCode, "field 'unitCodeTextView'", TextView.class);
        target.rbSelected = Utils.findRequiredViewAsType(source, R.id.rbSelected, "field 'rbSelected'", RadioButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UnitSelectionListAdapter.UnitSelectionViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.unitCodeTextView = null;
        target.rbSelected = null;
    }
}
