/*
 * Keeps the three password inputs of a change-password form, a live flag telling whether all three
 * are filled, and one error-message holder per input. Setters push input into LiveData, which
 * makes the mediator recompute completeness. validate then checks the required input, the current
 * password against the given user, that the new password differs, and that the confirmation
 * matches, stopping at the first failure. Error holders are created only by their getters, while
 * validation and clearAll write to them directly, so the error getters must be called before
 * either. Every write uses setValue, so calls belong on the main thread.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.milafen.encompassvideo.Data.Entity.User;

public class ChangePasswordViewModel extends AndroidViewModel {
    private MutableLiveData<String> _currentPassword = new MutableLiveData<>();
    private MutableLiveData<String> _newPassword = new MutableLiveData<>();
    private MutableLiveData<String> _confirmNewPassword = new MutableLiveData<>();
    private MutableLiveData<Boolean> _isCompletedProcessing;

    private MutableLiveData<String> _currentPasswordError;
    private MutableLiveData<String> _newPasswordError;
    private MutableLiveData<String> _confirmNewPasswordError;

    /**
     * Recomputed whenever any of the three inputs changes; it holds no value until the first input
     * is set.
     */
    private MediatorLiveData _isInputComplete = new MediatorLiveData<Boolean>();

    public ChangePasswordViewModel(@NonNull Application application) {
        super(application);

        // The lambda parameter is ignored; each source only triggers a full recheck of all three
        // inputs.
        _isInputComplete.addSource(_currentPassword, _isCurrentPasswordComplete -> isInputComplete());
        _isInputComplete.addSource(_newPassword, _isNewPasswordComplete -> isInputComplete());
        _isInputComplete.addSource(_confirmNewPassword, _isConfirmNewPasswordComplete -> isInputComplete());
    }

    public void setCurrentPassword(String value) {
        _currentPassword.setValue(value);
    }

    public String getNewPassword() {
        return _newPassword.getValue();
    }

    public void setNewPassword(String value) {
        _newPassword.setValue(value);
    }

    public void setConfirmNewPassword(String value) {
        _confirmNewPassword.setValue(value);
    }

    /**
     * True only when every input is non-null and non-empty; for example current "a", new "b" and
     * confirmation "" gives false.
     */
    private void isInputComplete() {
        boolean complete = _currentPassword.getValue() != null &&
                _newPassword.getValue() != null &&
                _confirmNewPassword.getValue() != null &&
                !_currentPassword.getValue().isEmpty() &&
                !_newPassword.getValue().isEmpty() &&
                !_confirmNewPassword.getValue().isEmpty();

        _isInputComplete.setValue(complete);
    }

    public MediatorLiveData<Boolean> getIsInputComplete() {
        return _isInputComplete;
    }

    public MutableLiveData<Boolean> getIsCompletedProcessing() {
        if (_isCompletedProcessing == null)
            _isCompletedProcessing = new MutableLiveData<>();
        return _isCompletedProcessing;
    }

    public LiveData<String> getCurrentPasswordError() {
        if (_currentPasswordError == null)
            _currentPasswordError = new MutableLiveData<>();
        return _currentPasswordError;
    }

    public LiveData<String> getNewPasswordError() {
        if (_newPasswordError == null)
            _newPasswordError = new MutableLiveData<>();
        return _newPasswordError;
    }

    public LiveData<String> getConfirmNewPasswordError() {
        if (_confirmNewPasswordError == null)
            _confirmNewPasswordError = new MutableLiveData<>();
        return _confirmNewPasswordError;
    }

    /**
     * Short-circuits in the listed order, so only the first failing check writes its error, and
     * later checks keep whatever error they last set.
     */
    public boolean validate(User user)  {
        return validateRequiredInput() &&
                validateCurrentPassword(user) &&
                validateNewPassword() &&
                validateConfirmNewPassword();
    }

    /**
     * Reports only the first missing field and returns false; errors of fields that are present
     * are left unchanged here.
     */
    public boolean validateRequiredInput() {
        if (_currentPassword.getValue() == null || _currentPassword.getValue().isEmpty()) {
            _currentPasswordError.setValue("Current password is required");
            return false;
        }

        if (_newPassword.getValue() == null || _newPassword.getValue().isEmpty()) {
            _newPasswordError.setValue("New password is required");
            return false;
        }

        if (_confirmNewPassword.getValue() == null || _confirmNewPassword.getValue().isEmpty()) {
            _confirmNewPasswordError.setValue("Password confirmation is required");
            return false;
        }

        return true;
    }

    public boolean validateCurrentPassword(User user) {
        String errorMessage1 = null;
        boolean isInvalid = false;

        // Exact, case-sensitive comparison with the user's stored password, so user must be
        // non-null; a null or empty input passes here because the required check covers it.
        if ((_currentPassword.getValue() != null &&
                !_currentPassword.getValue().isEmpty()) &&
                !_currentPassword.getValue().equals(user.password)) {
            errorMessage1 = "Current password is not correct";
            isInvalid = true;
        }

        // Writing null when the input is valid clears an earlier message.
        _currentPasswordError.setValue(errorMessage1);

        return !isInvalid;
    }

    public boolean validateNewPassword() {
        String errorMessage1 = null;
        boolean isInvalid = false;

        // Case-insensitive, so a new "Secret" with current "secret" is rejected; a null current
        // password never matches, so the check passes.
        if ((_newPassword.getValue() != null &&
                !_newPassword.getValue().isEmpty()) && (_newPassword.getValue().equalsIgnoreCase(_currentPassword.getValue()))) {
            errorMessage1 = "New password must be different than current password";
            isInvalid = true;
        }

        _newPasswordError.setValue(errorMessage1);

        return !isInvalid;
    }

    public boolean validateConfirmNewPassword() {
        String errorMessage1 = null;
        boolean isInvalid = false;

        // Case-sensitive exact match, unlike the new-password check.
        if ((_confirmNewPassword.getValue() != null &&
                !_confirmNewPassword.getValue().isEmpty()) && !(_confirmNewPassword.getValue().equals(_newPassword.getValue()))) {
            // Compared from the confirmation, which is set here: the new password is still null when
            // the confirmation is typed first.
            errorMessage1 = "Password confirmation is not correct";
            isInvalid = true;
        }

        _confirmNewPasswordError.setValue(errorMessage1);

        return !isInvalid;
    }

    /**
     * Errors are cleared first; clearing the inputs then drives the completeness flag to false.
     */
    public void clearAll() {
        _currentPasswordError.setValue(null);
        _newPasswordError.setValue(null);
        _confirmNewPasswordError.setValue(null);

        _currentPassword.setValue(null);
        _newPassword.setValue(null);
        _confirmNewPassword.setValue(null);
    }
}
