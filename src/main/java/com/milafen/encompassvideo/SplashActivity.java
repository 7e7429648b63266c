package com.milafen.encompassvideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Services.DatabaseVerificationService;
import com.milafen.encompassvideo.Services.DistributionService;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.Utility.NotificationUtilities;

import java.util.Calendar;

public class SplashActivity extends BaseActivity {

    private static final String LOGGER_TAG = "[SplashActivity]";
    /**
     * Delay in milliseconds, as passed to postDelayed. 5000 keeps the splash up for 5 seconds
     * before the startup actions run.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 5000;
    @BindView(R.id.lblAppVersion)
    TextView lblAppVersion;
    @BindView(R.id.lblCopyright)
    TextView lblCopyright;
    private Handler _handler;

    public SplashActivity() {
        // The no-argument Handler binds to the Looper of the constructing thread, which for an
        // activity is the main thread, so the delayed action runs on the UI thread.
        _handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On the already-started path, no layout is set and the labels stay unbound, so nothing on
        // that path may touch them.
        if (!GlobalState.getInstance().getHasBeenStarted()) {
            LockScreenRotation();

            setContentView(R.layout.activity_splash);
            ButterKnife.bind(this);

            // Change screen elements
            lblAppVersion.setText(getResources().getString(R.string.splash_appversion, DistributionService.getInstance().getVersionName(this)));
            String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            lblCopyright.setText(getResources().getString(R.string.splash_copyright, year));

            // Post delayed action to close the splash and navigate to next activity
            _handler.postDelayed(() -> handleStartupActions(), SPLASH_DISPLAY_LENGTH);
        } else {
            navigateToMainActivity();
        }

        Log.d(LOGGER_TAG, String.format("Application Version : [%s]", DistributionService.getInstance().getVersionName(GlobalState.getInstance().getContext())));
    }

    /**
     * Cancel the pending callback that would launch the next screen
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(LOGGER_TAG, "Destroying splash activity; Cancelling all runnables");
        // Passing null removes every pending callback and message on this handler, including the
        // delayed startup action.
        _handler.removeCallbacksAndMessages(null);
    }

    /**
     * Initialization startup actions including DB verification and navigation to the next screen
     */
    private void handleStartupActions() {
        // On failed verification neither screen is opened. The dialog from verifyDatabase, if
        // shown, finishes the activity instead.
        if (verifyDatabase()) {
            // Check operation mode to determine the route
            if (GlobalState.getInstance().getOperationalMode() == Enums.OperationalMode.Integrated) {
                navigateToMainActivity();
            } else {
                navigateToLoginActivity();
            }
        }

        // Unlock the screen rotation in case it was locked earlier
        UnlockScreenRotation();
    }

    /**
     * Validates and verifies integrity of the application database
     *
     * @return true if integrity check passed; false otherwise
     */
    private boolean verifyDatabase() {
        boolean success = true;
        Log.d(LOGGER_TAG, "Attempting to verify database");
        try {
            // An empty or null result means valid; any other text marks the database invalid. An
            // exception goes to the catch, which returns false without a dialog, so the splash
            // simply stays open.
            String validate = DatabaseVerificationService.verifyDatabase(GlobalState.getInstance().getContext());
            if (TextUtils.isEmpty(validate)) {
                Log.d(LOGGER_TAG, "Database is valid");
            } else {
                Log.e(LOGGER_TAG, "Invalid database found, aborting the app");
                NotificationUtilities.showDialog(this, R.string.Error, R.string.invalid_database,
                        (dialog, which) -> {
                            disposeResources();
                            finish();
                        },
                        null);
            }

            success = TextUtils.isEmpty(validate);
        } catch (Exception e) {
            Log.e(LOGGER_TAG, "Error occurred verifying the database", e);
            success = false;
        }
        return success;
    }

    /**
     * Start and navigate to Main Screen
     */
    private void navigateToMainActivity() {
        // finish only schedules teardown, so startActivity on the next line still launches the new
        // screen. The splash leaves the back stack, so going back from MainActivity does not
        // return to it.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Start and navigate to LoginActivity
     */
    private void navigateToLoginActivity() {
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }
}
