/*
 * Shows a sign-in screen that, when UserService reports activation is needed, also asks for an
 * activation code and activates before it authenticates. The login button stays disabled until the
 * required fields are filled. A click first checks whether the EULA must be shown, then runs
 * ActivateTask followed by LoginTask, or LoginTask alone, off the UI thread. The flag
 * _isAttemptingToLogin links the button click to the dialog's accept callback, so accepting the
 * EULA continues a pending login, and the flag is kept across recreation through the saved
 * instance state. A successful login stores the username in shared preferences, and onCreate reads
 * it back to prefill the field.
 */
package com.milafen.encompassvideo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.milafen.encompassvideo.Services.DistributionService;
import com.milafen.encompassvideo.Services.UserService;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.FileUtility;
import com.milafen.encompassvideo.Utility.NotificationUtilities;

/**
 * Implements the dialog listener so that the EULA dialog's cancel and accept buttons call back
 * into this activity.
 */
public class LoginActivity extends BaseActivity implements CancelAcceptDialogFragment.OnDialogActionClickedListener {

    @BindView(R.id.txtUsername)
    EditText txtUsername;
    @BindView(R.id.txtPassword)
    EditText txtPassword;
    @BindView(R.id.txtActivationCode)
    EditText txtActivationCode;
    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.lblAppVersion)
    TextView lblAppVersion;

    /**
     * Set only in onCreate from UserService; it decides whether the activation code counts toward
     * enabling the button and whether performLogin starts ActivateTask or LoginTask.
     */
    private boolean _requiresActivation;
    /**
     * The EULA dialog is added to the fragment manager under this tag, and shouldShowEula looks
     * the tag up to avoid showing a second copy.
     */
    private final String EULA_DIALOG_TAG = "EULA_DIALOG_TAG";
    /**
     * True from a login click until performLogin starts a task, so that an accept in the EULA
     * dialog knows whether to go on to log in.
     */
    private boolean _isAttemptingToLogin;

    public LoginActivity() {
        _requiresActivation = false;
        _isAttemptingToLogin = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Mandatory call
        super.onCreate(savedInstanceState);

        // Set the content view
        setContentView(R.layout.activity_login);

        // Bind the views
        ButterKnife.bind(this);

        // Set app version
        lblAppVersion.setText(getResources().getString(R.string.splash_appversion, DistributionService.getInstance().getVersionName(this)));

        // Handle activation state
        if (UserService.getInstance().requiresActivation()) {
            // Store activation state
            _requiresActivation = true;

            // Show activation code and change button text
            this.txtActivationCode.setVisibility(View.VISIBLE);
            // In activation mode the same button triggers activation first, so its label changes.
            btnLogin.setText(R.string.action_activate);
        } else {
            // Hide the elements
            this.txtActivationCode.setVisibility(View.GONE);
        }

        // Disable the login button
        btnLogin.setEnabled(false);

        // Hide progress bar
        this.progressBar.setVisibility(View.GONE);

        // Only a fresh start prefills the username; on recreation the field is left alone and only
        // the pending-login flag is read back from the bundle that onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            // Get the last authenticated username (if any)
            String username = getSharedPreferences(getString(R.string.sharedpreferencefile), 0).getString(getString(R.string.pref_login_username), "");

            // If not empty, populate the username field and set the password field to possess the focus
            if (!TextUtils.isEmpty(username)) {
                this.txtUsername.setText(username);
                this.txtPassword.requestFocus();
            }
        } else {
            // Restore the boolean for attempting to login
            _isAttemptingToLogin = savedInstanceState.getBoolean("isAttemptingToLogin", false);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps a login click made while the EULA dialog was open pending after the activity is
        // recreated, for example by a rotation.
        outState.putBoolean("isAttemptingToLogin", _isAttemptingToLogin);
    }

    /**
     * Each of the three text handlers re-evaluates the button state on every text change.
     */
    @OnTextChanged(R.id.txtUsername)
    public void handleUsernameChange() {
        setLoginButtonEnabled();
    }

    @OnTextChanged(R.id.txtPassword)
    public void handlePasswordChange() {
        setLoginButtonEnabled();
    }

    @OnTextChanged(R.id.txtActivationCode)
    public void handleActivationCodeChange() {
        setLoginButtonEnabled();
    }

    @OnClick(R.id.btnLogin)
    public void handleLogin_click() {
        // The flag is set before the EULA check because onCancelAcceptDialogAcceptClick uses it to
        // decide whether to proceed with the login.
        _isAttemptingToLogin = true;

        // shouldShowEula is false when this version's EULA is already accepted or when the dialog
        // is already on screen, and in either case the login starts straight away.
        if (shouldShowEula()) {
            showEula();
        } else {
            performLogin();
        }
    }

    /**
     * Opens the EULA without setting the pending flag, so accepting it from here only records the
     * acceptance.
     */
    @OnClick(R.id.btnEulaLink)
    public void handleLEula_click() {
        showEula();
    }

    /**
     * Enables the button only when the username and password are non-empty and, in activation
     * mode, the code is non-empty too; for example, a filled username and password with an empty
     * code gives false.
     */
    private void setLoginButtonEnabled() {
        boolean enabled = false;

        if (!TextUtils.isEmpty(this.txtUsername.getText()) && !TextUtils.isEmpty(this.txtPassword.getText())) {
            enabled = true;
        }

        // In activation mode an empty code overrides the result of the first check.
        if (_requiresActivation && TextUtils.isEmpty(this.txtActivationCode.getText())) {
            enabled = false;
        }

        btnLogin.setEnabled(enabled);
    }
    /**
     * Swaps the button for the progress bar so that no second request can start while a task runs;
     * each task's onPostExecute swaps them back on any result other than Successful.
     */
    private void performLogin() {
        btnLogin.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (_requiresActivation) {
            new ActivateTask().execute();
        } else {
            new LoginTask().execute();
        }
        // The flag is cleared right after the task starts, so later EULA acceptances do not start
        // another login.
        _isAttemptingToLogin = false;
    }

    /**
     * Called only from LoginTask after a successful authentication.
     */
    private void naviateToDashboard() {
        Intent newActivity = new Intent(this, MainActivity.class);
        startActivity(newActivity);
    }

    /**
     * Sends the activation code to UserService on a background thread and reports the result on
     * the UI thread.
     */
    private class ActivateTask extends AsyncTask<Void, Void, Enums.ActivationResponse> {

        @Override
        protected Enums.ActivationResponse doInBackground(Void... params) {
            return UserService.getInstance().performActivation(txtActivationCode.getText().toString());
        }

        @Override
        protected void onPostExecute(Enums.ActivationResponse response) {
            // If the response was not successful, hide the progress bar and show the button
            if(response != Enums.ActivationResponse.Successful) {
                progressBar.setVisibility(View.GONE);
                btnLogin.setVisibility(View.VISIBLE);
            }

            // Handle the response
            switch (response) {
                // On success the progress bar stays visible and the button stays hidden while
                // LoginTask runs; that task restores them if authentication fails.
                case Successful:
                    // Attempt login
                    new LoginTask().execute();
                    break;
                case Failure:
                    NotificationUtilities.showAlertDialog(LoginActivity.this, R.string.message_not_activated_title, R.string.message_activation_invalid_text, null, null);
                    break;
                case NetworkUnavailable:
                    NotificationUtilities.showAlertDialog(LoginActivity.this, R.string.message_not_activated_title, R.string.message_activation_network_unavailable_text, null, null);
                    break;
                // Any other response only restores the button, without a message.
                default:
                    break;
            }
        }
    }

    /**
     * Authenticates the entered username and password through UserService off the UI thread and
     * maps each kind of failure to its own alert.
     */
    private class LoginTask extends AsyncTask<Void, Void, Enums.AuthenticationResponse> {

        @Override
        protected Enums.AuthenticationResponse doInBackground(Void... params) {
            return UserService.getInstance().performAuthentication(txtUsername.getText().toString(), txtPassword.getText().toString());
        }

        @Override
        protected void onPostExecute(Enums.AuthenticationResponse response) {
            // If the response was not successful, hide the progress bar and show the button
            if(response != Enums.AuthenticationResponse.Successful) {
                progressBar.setVisibility(View.GONE);
                btnLogin.setVisibility(View.VISIBLE);
            }

            // Handle the response
            switch (response) {
                // Only a successful login stores the username, which onCreate uses to prefill the
                // field on the next fresh start.
                case Successful:
                    // Save the username to the basic shared preferences
                    getSharedPreferences(getString(R.string.sharedpreferencefile), 0).edit().putString(getString(R.string.pref_login_username), txtUsername.getText().toString()).apply();

                    // Navigate to the dashboard using an explicit intent
                    naviateToDashboard();
                    break;

                case UsernamePasswordFailure:
                    NotificationUtilities.showAlertDialog(LoginActivity.this, R.string.message_not_authenticated_title, R.string.message_authentication_invalid_text, null, null);
                    break;

                case UserPermissionFailure:
                    NotificationUtilities.showAlertDialog(LoginActivity.this, R.string.message_not_authenticated_title, R.string.message_authentication_unauthorized_text, null, null);
                    break;

                case NetworkUnavailable:
                    NotificationUtilities.showAlertDialog(LoginActivity.this, R.string.message_not_authenticated_title, R.string.message_authentication_network_unavailable_text, null, null);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns true unless the EULA was accepted and the version name stored with that acceptance
     * equals the current one; for example, an acceptance on version A while the app now reports
     * version B shows the dialog again. An existing fragment under EULA_DIALOG_TAG also yields
     * false.
     */
    private boolean shouldShowEula() {
        boolean result = true;

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.sharedpreferencefile), 0);

        boolean hasAcceptedEula = sharedPreferences.getBoolean(getString(R.string.pref_is_eula_agreement_accepted), false);
        // The comparison uses equals on the full version name string, so any difference in that
        // string counts as a new version.
        boolean isOnSameVersion = sharedPreferences.getString(getString(R.string.pref_last_app_version_with_accepted_eula_agreement), "").equals(DistributionService.getInstance().getVersionName(this));

        if (hasAcceptedEula && isOnSameVersion) {
            // No need to show if they've already accepted the eula agreement
            result = false;
        }

        if (getSupportFragmentManager().findFragmentByTag(EULA_DIALOG_TAG) != null) {
            // No point in showing if it's already showing
            result = false;
        }

        return result;
    }

    /**
     * Reads the whole raw EULA resource into a string on each call and shows it in a cancel/accept
     * dialog under EULA_DIALOG_TAG.
     */
    private void showEula() {
        // Create the dialog
        CancelAcceptDialogFragment myDialog = CancelAcceptDialogFragment.newInstance(R.string.title_eula, FileUtility.InputStreamToString(getResources().openRawResource(R.raw.eula)), R.string.cancel, R.string.accept);

        // Show the dialog
        myDialog.show(getSupportFragmentManager().beginTransaction(), EULA_DIALOG_TAG);
    }

    /**
     * Declining closes the login screen, whether the dialog was opened by the login button or by
     * the EULA link.
     */
    @Override
    public void onCancelAcceptDialogCancelClick() {
        // Close the activity since they decided to cancel the dialog
        this.finish();
    }

    /**
     * After this write, shouldShowEula returns false on later clicks until the version name
     * changes.
     */
    @Override
    public void onCancelAcceptDialogAcceptClick() {
        // Record the EULA acceptance for the current app version
        getSharedPreferences(getString(R.string.sharedpreferencefile), 0)
                .edit()
                .putBoolean(getString(R.string.pref_is_eula_agreement_accepted), true)
                .putString(getString(R.string.pref_last_app_version_with_accepted_eula_agreement), DistributionService.getInstance().getVersionName(this))
                .apply();

        // If user intended to login, login
        if(_isAttemptingToLogin) {
            // Only a dialog opened by the login button continues into performLogin, which also
            // clears the flag.
            performLogin();
        }
    }
}
