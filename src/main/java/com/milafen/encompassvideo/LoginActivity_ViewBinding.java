/*
 * Connects LoginActivity's annotated fields and handlers to the views in its layout through
 * ButterKnife. The constructor looks up each required view by id, casts it into the activity's
 * field, and attaches either a text watcher or a debounced click listener that forwards to the
 * matching handler. The views that carry listeners are kept in fields so that unbind can detach
 * exactly those listeners later. unbind clears the activity's fields and the listeners and may run
 * once; a second call throws IllegalStateException.
 */
package com.milafen.encompassvideo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Unbinder for LoginActivity that holds the target until unbind.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind and serves as the marker that the bindings were already cleared.
   */
  private LoginActivity target;

  /**
   * Each view is paired with the watcher attached to it, so that unbind can remove that same
   * watcher instance.
   */
  private View usernameView;
  private TextWatcher usernameTextWatcher;
  private View passwordView;
  private TextWatcher passwordTextWatcher;
  private View activationCodeView;
  private TextWatcher activationCodeTextWatcher;
  private View loginView;
  private View eulaView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so the lookups search the whole activity layout;
    // the layout must already be set, as LoginActivity does with setContentView before it binds.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and this description names the field and the
    // handler in that error message.
    view = Utils.findRequiredView(source, R.id.txtUsername, "field 'txtUsername' and method 'handleUsernameChange'");
    target.txtUsername = Utils.castView(view, R.id.txtUsername, "field 'txtUsername'", EditText.class);
    usernameView = view;
    // Only onTextChanged forwards, and the other two callbacks are empty, so the handler runs once
    // per text change.
    usernameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.handleUsernameChange();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(usernameTextWatcher);
    view = Utils.findRequiredView(source, R.id.txtPassword, "field 'txtPassword' and method 'handlePasswordChange'");
    target.txtPassword = Utils.castView(view, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    passwordView = view;
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.handlePasswordChange();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    view = Utils.findRequiredView(source, R.id.txtActivationCode, "field 'txtActivationCode' and method 'handleActivationCodeChange'");
    target.txtActivationCode = Utils.castView(view, R.id.txtActivationCode, "field 'txtActivationCode'", EditText.class);
    activationCodeView = view;
    activationCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.handleActivationCodeChange();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(activationCodeTextWatcher);
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'handleLogin_click'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
    loginView = view;
    // The debouncing listener suppresses a second click that arrives in quick succession, which
    // limits duplicate login attempts from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleLogin_click();
      }
    });
    // Views without handlers are found and cast in one step and need no retained reference.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.lblAppVersion = Utils.findRequiredViewAsType(source, R.id.lblAppVersion, "field 'lblAppVersion'", TextView.class);
    // The EULA link has a handler but no field, so only the view reference is kept for unbinding.
    view = Utils.findRequiredView(source, R.id.btnEulaLink, "method 'handleLEula_click'");
    eulaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleLEula_click();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Throwing on a second call limits unbind to one use, because the view and listener fields are
    // null afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view fields, then detaches every watcher and click listener added in
    // the constructor before it drops the stored views.
    target.txtUsername = null;
    target.txtPassword = null;
    target.txtActivationCode = null;
    target.btnLogin = null;
    target.progressBar = null;
    target.lblAppVersion = null;

    ((TextView) usernameView).removeTextChangedListener(usernameTextWatcher);
    usernameTextWatcher = null;
    usernameView = null;
    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordView = null;
    ((TextView) activationCodeView).removeTextChangedListener(activationCodeTextWatcher);
    activationCodeTextWatcher = null;
    activationCodeView = null;
    // Passing a null listener detaches the debounced click handler from the login button.
    loginView.setOnClickListener(null);
    loginView = null;
    eulaView.setOnClickListener(null);
    eulaView = null;
  }
}
