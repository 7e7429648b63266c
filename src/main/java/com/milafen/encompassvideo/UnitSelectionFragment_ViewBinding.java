/*
 * The constructor looks each view up by id, stores the toolbar and list in the fragment's fields,
 * and wires a text watcher and two click listeners to the fragment's methods. unbind undoes every
 * step and may run only once; the view fields here exist so it can find what to detach.
 */
package com.milafen.encompassvideo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds UnitSelectionFragment's toolbar and list, the filter watcher and the two button clicks.
 */
public class UnitSelectionFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; a second unbind sees this and throws.
   */
  private UnitSelectionFragment target;

  private View unitFilterView;
  private TextWatcher unitFilterTextWatcher;
  private View cancelView;
  private View selectView;

  @UiThread
  public UnitSelectionFragment_ViewBinding(final UnitSelectionFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.unit_selection_toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvUnitList, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.txtUnitFilter, "method 'onFilterTextChanged'");
    unitFilterView = view;
    // Only onTextChanged forwards to the fragment; the other two callbacks do nothing.
    unitFilterTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onFilterTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(unitFilterTextWatcher);
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'OnCancelClick'");
    cancelView = view;
    // The debouncing listener drops a click that follows another before the next frame, so a
    // double tap runs once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSelect, "method 'OnSelectClick'");
    selectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnSelectClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UnitSelectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;

    ((TextView) unitFilterView).removeTextChangedListener(unitFilterTextWatcher);
    unitFilterTextWatcher = null;
    unitFilterView = null;
    // Listeners are detached so the views no longer call into the fragment.
    cancelView.setOnClickListener(null);
    cancelView = null;
    selectView.setOnClickListener(null);
    selectView = null;
  }
}
