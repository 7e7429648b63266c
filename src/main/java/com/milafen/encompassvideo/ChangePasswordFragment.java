/*
 * Full-screen dialog for changing the logged-in user's password; it cannot be cancelled with back
 * or an outside tap. Text edits and focus loss pass values and validation requests to
 * ChangePasswordViewModel. The fragment observes that view model's LiveData to show an error on
 * each field, enable Save, and close when processing completes. Save validates against the login
 * user from GlobalState, calls UserService to make the change, and shows an alert whose button
 * posts completion, which dismisses the dialog.
 */
package com.milafen.encompassvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputLayout;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.User;
import com.milafen.encompassvideo.Services.UserService;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.Utility.NotificationUtilities;
import com.milafen.encompassvideo.ViewModel.ChangePasswordViewModel;

public class ChangePasswordFragment extends DialogFragment {

  @BindView(R.id.txtCurrentPassword)
  TextView txtCurrentPassword;

  @BindView(R.id.changePasswordCurrentPasswordTextInputLayout)
  TextInputLayout currentPasswordInputLayout;

  @BindView(R.id.txtNewPassword)
  TextView txtNewPassword;

  @BindView(R.id.changePasswordNewPasswordTextInputLayout)
  TextInputLayout newPasswordInputLayout;

  @BindView(R.id.txtConfirmNewPassword)
  TextView txtConfirmNewPassword;

  @BindView(R.id.changePasswordConfirmNewPasswordTextInputLayout)
  TextInputLayout confirmNewPasswordInputLayout;

  @BindView(R.id.btnSave)
  Button btnSave;

  @BindView(R.id.btnCancel)
  Button btnCancel;

  /**
   * Obtained in onCreate through ViewModelProviders scoped to this fragment, so its state outlives
   * configuration changes.
   */
  ChangePasswordViewModel _changePassWordViewModel;

  private final String LOGGER_TAG = "[ChangePasswordFragment]";

  public ChangePasswordFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);

    //SetupUI
    setStyle(DialogFragment.STYLE_NORMAL,R.style.AppTheme_FullScreenDialog);//full screen layout
    // With this set, only Cancel or a completed save closes the dialog.
    setCancelable(false);

    _changePassWordViewModel = ViewModelProviders.of(this).get(ChangePasswordViewModel.class);
    // Observers are registered in onCreate, before onCreateView binds the views. LiveData only
    // delivers once the fragment is started, so the bound views exist when these callbacks run.
    _changePassWordViewModel.getIsInputComplete().observe(this, isInputComplete -> setSaveButtonEnabled(isInputComplete));

    _changePassWordViewModel.getCurrentPasswordError().observe(this, errorString -> currentPasswordInputLayout.setError(errorString));

    _changePassWordViewModel.getNewPasswordError().observe(this, errorString -> newPasswordInputLayout.setError(errorString));

    _changePassWordViewModel.getConfirmNewPasswordError().observe(this, errorString -> confirmNewPasswordInputLayout.setError(errorString));

    _changePassWordViewModel.getIsCompletedProcessing().observe(this, isCompleted -> {
      if (isCompleted == null) {
        //initial value of LiveData.
        return;
      }

      if (isCompleted) {
        //dismiss
        dismiss();

        //reset value
        _changePassWordViewModel.getIsCompletedProcessing().postValue(false);
      }
    });
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_change_password, container, false);

    //bind UI
    ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    // Empties the menu given to this fragment, so the dialog shows no options items of its own.
    menu.clear();
  }

  @OnClick(R.id.btnSave)
  public void onSaveClick() {
    // The same login user is used for validation, which checks the current password against it,
    // and as the username passed to the service.
    User entityToUpdate = GlobalState.getInstance().getLoginUserEntity();

    if (_changePassWordViewModel.validate(entityToUpdate)) {
      Log.d(LOGGER_TAG, String.format("Password change input is valid. Performing password change for user: %s", entityToUpdate.username));

      String newPassword = _changePassWordViewModel.getNewPassword();

      // The service call runs on the click's thread. Both outcomes post completion from the alert
      // button, so the dialog closes whether or not the change succeeded.
      boolean isSuccess = UserService.getInstance().performPasswordChange(entityToUpdate.username, newPassword);
      if (isSuccess) {
        NotificationUtilities.showInformationAlertDialog(getContext(), R.string.notification_change_password_success, (dialog, which) -> _changePassWordViewModel.getIsCompletedProcessing().postValue(true));
      } else {
        NotificationUtilities.showInformationAlertDialog(getContext(), R.string.notification_change_password_failed, (dialog, which) -> _changePassWordViewModel.getIsCompletedProcessing().postValue(true));
      }
    } else {
      Log.d(LOGGER_TAG, "Validation failure");
    }
  }

  @OnClick(R.id.btnCancel)
  public void onCancelClick() {
    // The view model is cleared before dismissal, so its retained fields do not carry over to a
    // later use.
    _changePassWordViewModel.clearAll();
    dismiss();
  }

  @OnTextChanged(R.id.txtCurrentPassword)
  public void onCurrentPasswordTextChanged() {
    // Each change sends the whole text. The view model uses these values to compute
    // isInputComplete, which drives whether Save is enabled.
    _changePassWordViewModel.setCurrentPassword(txtCurrentPassword.getText().toString());
  }

  @OnTextChanged(R.id.txtNewPassword)
  public void onNewPasswordTextChanged() {
    _changePassWordViewModel.setNewPassword(txtNewPassword.getText().toString());
  }

  @OnTextChanged(R.id.txtConfirmNewPassword)
  public void onConfirmNewPasswordTextChanged() {
    _changePassWordViewModel.setConfirmNewPassword(txtConfirmNewPassword.getText().toString());
  }

  @OnFocusChange(R.id.txtCurrentPassword)
  public void onCurrentPasswordFocusChange(boolean hasFocus) {
    // Validation runs only when the field loses focus, not while typing or when focus arrives.
    if (!hasFocus) {
      _changePassWordViewModel.validateCurrentPassword(GlobalState.getInstance().getLoginUserEntity());
    }
  }

  @OnFocusChange(R.id.txtNewPassword)
  public void onNewPasswordFocusChange(boolean hasFocus) {
    if (!hasFocus) {
      _changePassWordViewModel.validateNewPassword();
    }
  }

  @OnFocusChange(R.id.txtConfirmNewPassword)
  public void onConfirmNewPasswordFocusChange(boolean hasFocus) {
    if (!hasFocus) {
      _changePassWordViewModel.validateConfirmNewPassword();
    }
  }

  /**
   * Called only from the isInputComplete observer registered in onCreate.
   */
  private void setSaveButtonEnabled(Boolean isEnabled) {
    btnSave.setEnabled(isEnabled);
  }
}
