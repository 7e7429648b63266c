/*
 * Connects the change-password fragment to its layout. The constructor looks up two buttons, three
 * password text fields and three TextInputLayouts by id and stores each in the fragment's fields.
 * It also routes clicks, focus changes and text edits to the fragment's methods. The views that
 * carry listeners are kept in this object's fields along with the three TextWatcher instances,
 * because unbind must detach exactly those listeners. Construction runs on the UI thread once the
 * layout exists. unbind is meant to be called once; afterwards both the fragment's view fields and
 * this object's references are null.
 */
package com.milafen.encompassvideo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

public class ChangePasswordFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind sets it to null, which is how a second unbind is detected.
   */
  private ChangePasswordFragment target;

  /**
   * Kept only so unbind can clear the click listener. The fragment's own button field is nulled
   * separately.
   */
  private View btnCancelView;

  private View btnSaveView;

  private View txtCurrentPasswordView;
  /**
   * Must be the same instance that was added to the field, since removeTextChangedListener matches
   * by instance and a new watcher would remove nothing.
   */
  private TextWatcher txtCurrentPasswordTextWatcher;

  private View txtNewPasswordView;
  private TextWatcher txtNewPasswordTextWatcher;

  private View txtConfirmNewPasswordView;
  private TextWatcher txtConfirmNewPasswordTextWatcher;

  /**
   * Utils.findRequiredView throws if any id is missing from source, and the quoted description
   * names the field and methods that needed it. castView likewise throws if the view is not of the
   * expected class.
   */
  @UiThread
  public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    btnCancelView = view;
    // The debouncing listener filters rapid repeated taps, so a double tap on Cancel results in a
    // single onCancelClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onSaveClick'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtCurrentPassword, "field 'txtCurrentPassword', method 'onCurrentPasswordFocusChange', and method 'onCurrentPasswordTextChanged'");
    target.txtCurrentPassword = Utils.castView(view, R.id.txtCurrentPassword, "field 'txtCurrentPassword'", TextView.class);
    txtCurrentPasswordView = view;
    // The view argument is dropped and only the new focus state is passed on, since each field has
    // its own listener and the fragment method already knows which field it is.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onCurrentPasswordFocusChange(hasFocus);
      }
    });
    // Only onTextChanged forwards, and with no arguments, so the fragment learns that the text
    // changed but receives neither the text nor the changed range.
    txtCurrentPasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onCurrentPasswordTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(txtCurrentPasswordTextWatcher);
    view = Utils.findRequiredView(source, R.id.txtNewPassword, "field 'txtNewPassword', method 'onNewPasswordFocusChange', and method 'onNewPasswordTextChanged'");
    target.txtNewPassword = Utils.castView(view, R.id.txtNewPassword, "field 'txtNewPassword'", TextView.class);
    txtNewPasswordView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onNewPasswordFocusChange(hasFocus);
      }
    });
    txtNewPasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onNewPasswordTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(txtNewPasswordTextWatcher);
    view = Utils.findRequiredView(source, R.id.txtConfirmNewPassword, "field 'txtConfirmNewPassword', method 'onConfirmNewPasswordFocusChange', and method 'onConfirmNewPasswordTextChanged'");
    target.txtConfirmNewPassword = Utils.castView(view, R.id.txtConfirmNewPassword, "field 'txtConfirmNewPassword'", TextView.class);
    txtConfirmNewPasswordView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onConfirmNewPasswordFocusChange(hasFocus);
      }
    });
    txtConfirmNewPasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onConfirmNewPasswordTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(txtConfirmNewPasswordTextWatcher);
    // The input layouts get no listeners, so unbind only nulls the fragment fields for them.
    target.currentPasswordInputLayout = Utils.findRequiredViewAsType(source, R.id.changePasswordCurrentPasswordTextInputLayout, "field 'currentPasswordInputLayout'", TextInputLayout.class);
    target.newPasswordInputLayout = Utils.findRequiredViewAsType(source, R.id.changePasswordNewPasswordTextInputLayout, "field 'newPasswordInputLayout'", TextInputLayout.class);
    target.confirmNewPasswordInputLayout = Utils.findRequiredViewAsType(source, R.id.changePasswordConfirmNewPasswordTextInputLayout, "field 'confirmNewPasswordInputLayout'", TextInputLayout.class);
  }

  /**
   * Clears in two passes: first the fragment's bound fields, then the listeners on the stored
   * views. A second call throws IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so a repeated call reports that the bindings are already
    // cleared, even if a later step failed.
    this.target = null;

    target.btnCancel = null;
    target.btnSave = null;
    target.txtCurrentPassword = null;
    target.txtNewPassword = null;
    target.txtConfirmNewPassword = null;
    target.currentPasswordInputLayout = null;
    target.newPasswordInputLayout = null;
    target.confirmNewPasswordInputLayout = null;

    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    // Each text field carries two listeners, so both the focus listener and the watcher are
    // removed before the reference is dropped.
    txtCurrentPasswordView.setOnFocusChangeListener(null);
    ((TextView) txtCurrentPasswordView).removeTextChangedListener(txtCurrentPasswordTextWatcher);
    txtCurrentPasswordTextWatcher = null;
    txtCurrentPasswordView = null;
    txtNewPasswordView.setOnFocusChangeListener(null);
    ((TextView) txtNewPasswordView).removeTextChangedListener(txtNewPasswordTextWatcher);
    txtNewPasswordTextWatcher = null;
    txtNewPasswordView = null;
    txtConfirmNewPasswordView.setOnFocusChangeListener(null);
    ((TextView) txtConfirmNewPasswordView).removeTextChangedListener(txtConfirmNewPasswordTextWatcher);
    txtConfirmNewPasswordTextWatcher = null;
    txtConfirmNewPasswordView = null;
  }
}
