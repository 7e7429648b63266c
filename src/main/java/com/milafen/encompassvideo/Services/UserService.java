/*
 * Manages user activation, sign-in, sign-out and team-driver switching for the app through one
 * shared instance that `getInstance` creates lazily. Activation stores the server's `Company` in
 * `GlobalState` and the local database, and authentication then reads that company back.
 * Authentication checks credentials with the server and falls back to locally saved users when the
 * server gives no answer. The login methods hand a `KmbUser` to a background `LoginActionTask`,
 * which sets the current user, syncs and purges data, and matches an ELD unit before it posts
 * dashboard events. Logout stops monitoring at once but clears the current user and unit only
 * after a scheduled delay, and a later login finishes any pending logout first.
 */
package com.milafen.encompassvideo.Services;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.milafen.encompassvideo.BaseActivity;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.Company;
import com.milafen.encompassvideo.Data.Entity.EmployeeRule;
import com.milafen.encompassvideo.Data.Entity.User;
import com.milafen.encompassvideo.Data.Repository.CompanyRepository;
import com.milafen.encompassvideo.Data.Repository.EmployeeRuleRepository;
import com.milafen.encompassvideo.Data.Repository.UserRepository;
import com.milafen.encompassvideo.Models.AuthenticationInfo;
import com.milafen.encompassvideo.Models.KmbUser;
import com.milafen.encompassvideo.Models.LoginResult;
import com.milafen.encompassvideo.R;
import com.milafen.encompassvideo.Utility.DeviceUtilities;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.Utility.NetworkUtilities;
import com.milafen.encompassvideo.Utility.ObservableEvent;
import com.milafen.encompassvideo.ViewModel.DashboardViewModel;
import com.milafen.encompassvideo.ViewModel.DashboardViewModelFactory;
import com.milafen.encompassvideo.ViewModel.KmbViewModel;
import com.microsoft.appcenter.AppCenter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Holds one instance of the service. Callers must reach it through `getInstance`, and `dispose`
 * releases it.
 */
public class UserService {

    private static final String LOGGER_TAG = "[UserService]";
    /**
     * The repositories are created once in the constructor and are then reused for every call on
     * this instance.
     */
    private CompanyRepository _companyRepository;
    private UserRepository _userRepository;
    private EmployeeRuleRepository _employeeRuleRepository;
    /**
     * This stays null until `registerActivity` is called, so every method that posts to the
     * dashboard checks it first and skips the post while it is missing.
     */
    private DashboardViewModel _dashboardViewModel;
    /**
     * The field is volatile so that the double-checked locking in `getInstance` never hands
     * another thread a partly built instance.
     */
    private static volatile UserService singleton;

    /**
     * Holds at most one pending delayed logout. `performLogoutActions` replaces it,
     * `cancelDelayedUserLogoutIfNecessary` finishes it early, and `teardown` cancels it.
     */
    private ScheduledFuture<?> _delayedLogoutScheduledTask;
    /**
     * The pool has a single thread, which runs the delayed logout job.
     */
    ScheduledExecutorService _scheduledExecutor= Executors.newScheduledThreadPool(1);


    /**
     * Checks for null a second time inside the lock, so two threads that race past the first check
     * still build only one instance.
     */
    public static UserService getInstance() {
        if (singleton == null) {
            synchronized (UserService.class){
                if (singleton == null) {
                    singleton = new UserService();
                }
            }
        }
        return singleton;
    }

    /**
     * Relies on `GlobalState` already holding a context, because the constructor passes it to each
     * repository.
     */
    private UserService() {
        _companyRepository = new CompanyRepository(GlobalState.getInstance().getContext());
        _userRepository = new UserRepository(GlobalState.getInstance().getContext());
        _employeeRuleRepository = new EmployeeRuleRepository(GlobalState.getInstance().getContext());
    }

    /**
     * Obtain the ViewModel instance for this singleton service.
     * @param activity
     */
    public void registerActivity(AppCompatActivity activity) {
        // Binds the view model to the activity through the factory. Events posted later go to this
        // activity's dashboard until another activity is registered.
        _dashboardViewModel = ViewModelProviders.of(activity, DashboardViewModelFactory.getInstance(activity.getApplication())).get(DashboardViewModel.class);
    }

    /**
     * Determines whether activation is required because there is no Company in the database.
     */
    public boolean requiresActivation() {
        // Also caches the stored company, which may be null, in `GlobalState`;
        // `performAuthentication` later reads it from there.
        Company company = _companyRepository.getCompany();
        GlobalState.getInstance().setCompany(company);
        return company == null;
    }

    public Company getCompany() {
        return  _companyRepository.getCompany();
    }

    /**
     * Sends an activation code to the server to obtain and save the associated Company entity.
     * @param activationCode
     */
    public Enums.ActivationResponse performActivation(String activationCode) {
        // The server returns a company only for a valid code. A null result is then split by a
        // ping: a reachable server means the code was rejected (`Failure`), and an unreachable one
        // means `NetworkUnavailable`.
        Enums.ActivationResponse activationResponse = Enums.ActivationResponse.NetworkUnavailable;
        Log.d(LOGGER_TAG, String.format("Performing activation activationCode: [%s]", activationCode));
        Company company = NetworkDataService.getInstance().getCompanyConfig(activationCode);
        if (company != null) {
            // The company goes into `GlobalState` before it is saved, so it stays cached for this
            // session even when the save fails and `Failure` is returned.
            GlobalState.getInstance().setCompany(company);
            boolean saved = _companyRepository.save(company);
            activationResponse = saved ? Enums.ActivationResponse.Successful : Enums.ActivationResponse.Failure;
        } else {
            boolean apiPingSuccessful = NetworkDataService.getInstance().pingApiServer();
            if (apiPingSuccessful) {
                activationResponse = Enums.ActivationResponse.Failure;
            } else {
                activationResponse = Enums.ActivationResponse.NetworkUnavailable;
            }
        }
        Log.d(LOGGER_TAG, String.format("Performing activation activationCode: [%s] isActivated: [%s]", activationCode, activationResponse));
        return activationResponse;
    }

    /**
     * Determines whether the proffered username and password result in a successful authentication.
     * @param username
     * @param password
     */
    public Enums.AuthenticationResponse performAuthentication(String username, String password) {
        Enums.AuthenticationResponse authenticationResponse;
        // Depends on a company already cached by `requiresActivation` or `performActivation`. With
        // none cached, the method reports a credentials failure without contacting the server.
        Company company = GlobalState.getInstance().getCompany();
        if (company == null) {
            Log.e(LOGGER_TAG, "Company not found");
            return Enums.AuthenticationResponse.UsernamePasswordFailure;
        }
        Log.d(LOGGER_TAG, String.format("Performing authentication username: [%s] companyName: [%s]", username, company.companyName));
        // A null result means the server gave no answer, which leads to the local-credentials
        // branch below. A non-null result is treated as final.
        AuthenticationInfo authInfo = NetworkDataService.getInstance().isAuthenticated(company, username, password);
        if (authInfo != null) {
            if (authInfo.isAuthenticated) {
                // Only the PremiumVideo and Platinum driver management profiles may sign in. A
                // missing rule or any other profile yields `UserPermissionFailure`, and any
                // locally cached copy of the user is removed so that offline login can no longer
                // succeed.
                if (authInfo.employeeRule == null || (authInfo.employeeRule.driverManagementProfile != Enums.DriverManagementProfile.PremiumVideoDriverManagement && authInfo.employeeRule.driverManagementProfile != Enums.DriverManagementProfile.PlatinumDriverManagement)) {
                    authenticationResponse = Enums.AuthenticationResponse.UserPermissionFailure;
                    deleteLocalUser(username);
                } else {
                    User user = authInfo.getUser(company.companyId, username, password);
                    // The user becomes the login user before it is saved, so a failed save still
                    // leaves it in `GlobalState` while `UsernamePasswordFailure` is returned.
                    GlobalState.getInstance().setLoginUserEntity(user);
                    boolean userWasSaved = _userRepository.save(user);
                    boolean employeeRuleWasSaved = false;
                    // The employee rule is saved only after the user is saved. The result is
                    // `Successful` only when both saves succeed.
                    if (userWasSaved) {
                        EmployeeRule employeeRule = authInfo.getEmployeeRule(company.companyId, username);
                        employeeRuleWasSaved =_employeeRuleRepository.save(employeeRule);
                    }
                    authenticationResponse = (userWasSaved && employeeRuleWasSaved) ? Enums.AuthenticationResponse.Successful : Enums.AuthenticationResponse.UsernamePasswordFailure;
                }
            } else {
                // When the server rejects the credentials, any cached user is removed, so an old
                // local password cannot sign in offline.
                deleteLocalUser(username);
                authenticationResponse = Enums.AuthenticationResponse.UsernamePasswordFailure;
            }
        } else {
            // Offline fallback: a user saved by an earlier successful login is checked against the
            // given password. With no saved user, the outcome cannot be decided, so
            // `NetworkUnavailable` is returned.
            User user = _userRepository.getUserByUsername(username);
            if (user != null) {
                boolean isAuthenticated = performLocalAuthentication(user, username, password);
                authenticationResponse = isAuthenticated ? Enums.AuthenticationResponse.Successful : Enums.AuthenticationResponse.UsernamePasswordFailure;
            } else {
                authenticationResponse = Enums.AuthenticationResponse.NetworkUnavailable;
            }
        }
        Log.d(LOGGER_TAG, String.format("Performing authentication username: [%s] authenticationResponse: [%s]", username, authenticationResponse));
        return authenticationResponse;
    }

    /**
     * Expects `performAuthentication` to have set both the company and the login user in
     * `GlobalState`. The task gets no ELD numbers, so no unit matching happens.
     */
    public void performStandaloneLoginActions() {
        Company company = GlobalState.getInstance().getCompany();
        User user = GlobalState.getInstance().getLoginUserEntity();

        // if there is a pending delayed logout, finish it now before logging in the new user
        cancelDelayedUserLogoutIfNecessary();

        // The pending logout was finished just above, so the current user is null when a logout
        // was pending. In that case the task treats this login as a new user context.
        KmbUser kmbUser = KmbUser.fromUser(company, user);
        Log.d(LOGGER_TAG, String.format("Performing stand-alone login of new user name: [%s] employeeCode: [%s]", user.employeeFullName, user.employeeCode));
        (new LoginActionTask()).execute(kmbUser);
    }

    /**
     * Integrated login is driven by the values in the view model. The tractor and ELD serial
     * numbers are passed to the task so that it can pick the matching unit.
     */
    public void performIntegratedLoginActions(KmbViewModel kmbViewModel) {
        Log.d(LOGGER_TAG, String.format("Performing integrated login of user username: [%s] employeeCode: [%s] eldTractorNumber: [%s] eldSerialNumber: [%s]", kmbViewModel.getKmbUsername(), kmbViewModel.getEmployeeCode(), kmbViewModel.getTractorNumber(), kmbViewModel.getEldSerialNumber()));
        // Without a company id the login is dropped: no pending logout is finished and no task
        // starts.
        if (TextUtils.isEmpty(kmbViewModel.getDmoCompanyId())) {
            return;
        }

        // if there is a pending delayed logout, finish it now before logging in the new user
        cancelDelayedUserLogoutIfNecessary();

        KmbUser kmbUser = KmbUser.fromKmbViewModel(kmbViewModel);
        // update the KMB user logged-in status right away, before the login task runs
        if (_dashboardViewModel != null) {
            _dashboardViewModel.getIsKMBUserLoggedIn().postValue(true);
        }
        String currentTractorNumber = kmbViewModel.getTractorNumber();
        String currentEldSerialNumber = kmbViewModel.getEldSerialNumber();
        (new LoginActionTask(currentTractorNumber, currentEldSerialNumber)).execute(kmbUser);
    }

    /**
     * Logs out in two stages. Events and monitoring stop at once, while the user and unit are
     * cleared only after a delay. A login within that window finishes the pending logout first.
     */
    public void performLogoutActions() {
        Log.d(LOGGER_TAG, String.format("Logging out current user"));

        if (!GlobalState.getInstance().getHasBeenStarted()) {
            // the app has not been started yet
            return;
        }

        // With no current user there is nothing to log out, so no event is posted and nothing is
        // scheduled.
        KmbUser currentKmbUser = GlobalState.getInstance().getCurrentKmbUser();
        if (currentKmbUser == null) {
            return;
        }

        if (_dashboardViewModel != null) {
            _dashboardViewModel.getUserLogoutEvent().postValue(new ObservableEvent<>(true));

            // update the KMB user logged-in status right away, the logout itself is delayed
            _dashboardViewModel.getIsKMBUserLoggedIn().postValue(false);
        }

        // stop the video monitoring right away, before the delayed logout
        CameraService.getInstance().doStopTripMonitoringAndPostEventNotifications(GlobalState.getInstance().getContext());

        // Values of zero or less fall back to 10 minutes. For example, a setting of 0 schedules
        // the clearing 10 minutes from now.
        int logoutDelayMinutes = GlobalState.getInstance().getAppSettings().getUserLogoutDelayMinutes();
        if (logoutDelayMinutes <= 0) {
            // if our AppSetting's getUserLogoutDelayMinutes property is invalid for whatever reason,
            //  fallback to a sane/safe value
            int defaultLogoutDelayMinutes = 10;
            logoutDelayMinutes = defaultLogoutDelayMinutes;
        }

        // schedule the delayed logout process
        Log.d(LOGGER_TAG, String.format("Scheduling the user logout delay for minutes:{%s}", logoutDelayMinutes));
        // Only one delayed logout is kept. A repeated logout cancels the earlier job without
        // interrupting it, and the delay starts over.
        if (_delayedLogoutScheduledTask != null) {
            _delayedLogoutScheduledTask.cancel(false);
        }
        // When the job fires, it clears the current KMB user and unit on the executor thread.
        // Until then, both remain set in `GlobalState`.
        _delayedLogoutScheduledTask = _scheduledExecutor.schedule(() -> {
            Log.d(LOGGER_TAG, String.format("Delayed logout: about to reset the GlobalState.currentKmbUser and unit to null"));
            GlobalState.getInstance().setCurrentKmbUser(null);
            GlobalState.getInstance().setUnit(null);
        }, logoutDelayMinutes, TimeUnit.MINUTES);
    }

    /**
     * Acts only when the incoming DMO employee code differs from the current one. The same code
     * leaves the trip and the user untouched.
     */
    public void performTeamDriverSwitchActions(String dmoEmployeeCode, String employeeFullName, String kdkEmployeeId) {
        Log.d(LOGGER_TAG, String.format("Performing team driver switch employeeCode: [%s] employeeFullName: [%s] dmoEmployeeId: [%s]", dmoEmployeeCode, employeeFullName, kdkEmployeeId));
        KmbUser currentKmbUser = GlobalState.getInstance().getCurrentKmbUser();
        if (currentKmbUser == null) {
            Log.e(LOGGER_TAG, "No user found");
            return;
        }

        // Ends the current driver's trip before the user fields change, so the stopped trip is
        // reported under the previous driver.
        String currentKmbUserEmployeeCode = currentKmbUser.DmoEmployeeCode;
        if (!currentKmbUserEmployeeCode.equals(dmoEmployeeCode)) {
            Log.d(LOGGER_TAG, "Detected new team driver, stop current trip and start new trip");

            CameraService.getInstance().doStopTripMonitoringAndPostEventNotifications(GlobalState.getInstance().getContext());

            // update the current user context with the team driver info
            currentKmbUser.DmoEmployeeId = kdkEmployeeId;
            // Changes the `KmbUser` object held by `GlobalState` directly. Every holder of that
            // reference sees the new driver, and the company and fleet fields stay the same.
            currentKmbUser.DmoEmployeeCode = dmoEmployeeCode;
            currentKmbUser.FullName = employeeFullName;

            if (_dashboardViewModel != null) {
                _dashboardViewModel.getCurrentUserFullName().postValue(employeeFullName);
            }

            // start a new trip for the new driver
            boolean activateUnitAndStartTripMonitoringSuccess = CameraService.getInstance().doStartTripMonitoringAndPostEventNotifications(GlobalState.getInstance().getContext());
            // When the new trip cannot start, a notification is shown through the current activity
            // context. That context must be a `BaseActivity` for the cast to succeed.
            if (!activateUnitAndStartTripMonitoringSuccess) {
                Log.e(LOGGER_TAG, "UserService.performTeamDriverSwitchActions() cannot activate unit.");
                BaseActivity baseActivity = (BaseActivity) GlobalState.getInstance().getActivityContext();
                baseActivity.showNotification(R.string.dashboard_could_not_activate_unit);
            }
        }
    }

    /**
     * Submits a password change to the server. If successful, change the password locally.
     * @param username
     * @param password
     */
    public boolean performPasswordChange(String username, String password) {
        // The server change comes first and the local copy is updated only after it succeeds. Any
        // exception in these steps is logged and the method returns false.
        boolean passwordChangeResult = false;
        try {
            boolean passwordChangeSuccessful = NetworkDataService.getInstance().changePassword(password);
            Log.d(LOGGER_TAG, String.format("Change password submission result: [%s]", passwordChangeSuccessful));
            if (passwordChangeSuccessful) {
                // persist password to local User entity
                Log.d(LOGGER_TAG, String.format("Persisting new password for user: %s", username));
                // The local user is fetched again and only its password is replaced. The copy in
                // `GlobalState` is swapped only after the save succeeds, so a failed save leaves
                // the old entity cached.
                User user = _userRepository.getUserByUsername(username);
                user.password = password;
                boolean userWasSaved = _userRepository.save(user);
                passwordChangeResult = userWasSaved;
                if (passwordChangeResult) {
                    // need to update the User entity in the GlobalState
                    GlobalState.getInstance().setLoginUserEntity(user);
                }
            }
        } catch (Exception exception) {
            Log.e(LOGGER_TAG, String.format("Error performing password change: %s", exception.getMessage()));
        }
        return passwordChangeResult;
    }

    /**
     * Retrieves the locally stored User, if one is found for the specified username.
     * @param username
     */
    public User getUser(String username) {
        // Any repository exception is logged and turned into a null result, the same as when no
        // user exists.
        User user = null;
        try {
            user = _userRepository.getUserByUsername(username);
        } catch (Exception exception) {
            Log.e(LOGGER_TAG, String.format("Error getting User %s: %s", username, exception.getMessage()));
        }
        return user;
    }

    /**
     * Tears down the current instance and clears the reference, so the next `getInstance` builds a
     * new service with a new executor and repositories.
     */
    public static void dispose(Context context) {
        Log.d(context, LOGGER_TAG, "dispose");
        if (singleton != null) {
            singleton.teardown(context);
            singleton = null;
        }
    }

    /**
     * Cancels a pending logout with interruption, so the clearing of the user and unit never runs.
     * The executor is then shut down and dropped, so no further logout can be scheduled on this
     * instance.
     */
    public void teardown(Context context) {
        Log.d(context, LOGGER_TAG, "Teardown");
        if (_delayedLogoutScheduledTask != null) {
            Log.d(context, LOGGER_TAG, "Found a delayed logout scheduled task");
            if (!_delayedLogoutScheduledTask.isDone()) {
                Log.d(context, LOGGER_TAG, "Cancelling the delayed logout scheduled task");
                boolean cancellationSuccess = _delayedLogoutScheduledTask.cancel(true);
                Log.d(context, LOGGER_TAG, String.format("Cancelling the delayed logout scheduled task isSuccessful:[%b]", cancellationSuccess));
            }
            _delayedLogoutScheduledTask = null;
        }

        _scheduledExecutor.shutdown();
        _scheduledExecutor = null;
    }

    private boolean performLocalAuthentication(User user, String username, String password) {
        Log.d(LOGGER_TAG, String.format("Performing local  authentication username: [%s]", username));
        // Compares the stored password with the given one exactly. On a match, the stored user
        // becomes the login user, the same as after a server login.
        boolean isAuthenticated = (user != null) && user.password.equals(password);
        if (isAuthenticated) {
            GlobalState.getInstance().setLoginUserEntity(user);
        }
        Log.d(LOGGER_TAG, String.format("Performing local authentication username: [%s] isAuthenticated: [%b]", username, isAuthenticated));
        return isAuthenticated;
    }

    /**
     * Removes the locally stored User and its EmployeeRule.
     * @param username
     */
    private void deleteLocalUser(String username) {
        // The employee rule is looked up and removed only when a user exists for the username. A
        // rule with no matching user is left in place.
        User user = _userRepository.getUserByUsername(username);
        if (user != null) {
            _userRepository.delete(user);
            EmployeeRule employeeRule = _employeeRuleRepository.getEmployeeRuleByUsername(username);
            if (employeeRule != null) {
                _employeeRuleRepository.delete(employeeRule);
            }
        }
    }

    /**
     * Runs the login work off the main thread in `doInBackground`, then posts the final events in
     * `onPostExecute`. An inner class, so it shares the service's dashboard view model.
     */
    private class LoginActionTask extends AsyncTask<KmbUser, Void, LoginResult> {

        /**
         * Both numbers stay null for standalone login, which turns off every unit-matching step
         * below.
         */
        private String _eldTractorNumber = null;
        private String _eldSerialNumber = null;

        public LoginActionTask() {
        }
        public LoginActionTask(String eldTractorNumber, String eldSerialNumber) {
            _eldTractorNumber = eldTractorNumber;
            _eldSerialNumber = eldSerialNumber;
        }

        @Override
        protected LoginResult doInBackground(KmbUser... kmbUsers) {
            // Events may be posted during the background work. Later steps set this flag so that
            // `onPostExecute` does not post the login event a second time.
            LoginResult loginResult = new LoginResult();
            loginResult.eventNotificationPosted = false;

            KmbUser kmbUser = kmbUsers[0];
            // A null result here makes `onPostExecute` skip all of its work.
            if (kmbUser == null) {
                Log.e(LOGGER_TAG, "no user found");
                return null;
            }

            Context appContext = GlobalState.getInstance().getContext();
            if (appContext == null) {
                Log.e(LOGGER_TAG, String.format("performLoginActions for: [%s] detected invalid AppContext", kmbUser.FullName));
                return null;
            }

            loginResult.user = kmbUser;
            // A login counts as new when no user is current or the DMO employee code differs. For
            // example, the same driver logging in again while the current user is still set gives
            // `false`, so no unit matching or login event happens.
            loginResult.isNewUserContext = (GlobalState.getInstance().getCurrentKmbUser() == null || !GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeCode.equals(kmbUser.DmoEmployeeCode));

            GlobalState.getInstance().setCurrentKmbUser(kmbUser);
            // Tags crash and analytics reports with the user name and fleet id, joined by `::`.
            AppCenter.setUserId(String.format("%s::%s", kmbUser.KMBUserName, kmbUser.LMFleetId));

            // prime the singleton to use the current user context
            NetworkDataService.dispose(GlobalState.getInstance().getContext());


            // determine whether the ELD matches a Company's Unit before the app data download
            if (loginResult.isNewUserContext) {
                // Checked before the download because `downloadUserApplicationData` posts its
                // early login event only when no unit matched. The flag is set again after the
                // download.
                if (_eldTractorNumber != null || _eldSerialNumber != null) {
                    loginResult.hasUnitBeenMatched = UnitService.getInstance().getUnitMatchingKmbEldInfo(_eldTractorNumber, _eldSerialNumber) != null;
                }
            }

            downloadUserApplicationData(loginResult);
            // Old video events and trips are purged on every login, whether or not the user is
            // new.
            purgeUserApplicationData();


            if (loginResult.isNewUserContext) {
                Log.d(LOGGER_TAG, String.format("performLoginActions new user context: [%s] companyId: [%s]", kmbUser.FullName, kmbUser.CompanyId));
                if (_dashboardViewModel != null) {
                    _dashboardViewModel.getCurrentUserFullName().postValue(kmbUser.FullName);
                }
                if (_eldTractorNumber != null || _eldSerialNumber != null) {
                    // Selection runs after the download, so units that were just synced can be
                    // matched. Its result replaces the value set before the download.
                    boolean hasUnitBeenMatched = UnitService.getInstance().selectMatchingUnitForEld(kmbUser.CompanyId, _eldTractorNumber, _eldSerialNumber);
                    loginResult.hasUnitBeenMatched = hasUnitBeenMatched;
                }
            }

            return loginResult;
        }

        @Override
        protected void onPostExecute(final LoginResult loginResult) {
            // A missing app context ends the step without posting any events.
            if (GlobalState.getInstance().getContext() == null) {
                Log.e(LOGGER_TAG, String.format("LoginActionStandaloneTask.onPostExecute detected invalid AppContext"));
                return;
            }

            if (loginResult != null) {
                // NOTE: there are conditions in which the doInBackground() might have already published the loginResult event
                if (_dashboardViewModel != null && !loginResult.eventNotificationPosted) {
                    if (loginResult.isNewUserContext) {
                        _dashboardViewModel.getUserLoginEvent().postValue(new ObservableEvent<>(loginResult));
                    }
                }

                // if integrated mode and new user, ALWAYS display top-level/branded activity
                if (loginResult.isNewUserContext && (GlobalState.getInstance().getOperationalMode() == Enums.OperationalMode.Integrated)) {
                    DeviceUtilities.bringAppToForeground(GlobalState.getInstance().getContext());
                }
            }
        }
    }

    /**
     * Decides how the login is reported based on whether units and video settings exist. It sets
     * `hasActiveApplicationData` and may post events itself, marking them in
     * `eventNotificationPosted`.
     */
    private void downloadUserApplicationData(LoginResult loginResult) {
        // check whether units and video settings are already present before syncing
        boolean containsVideoSettings = VideoSettingsService.getInstance().containsAnyVideoSettings();
        // Both units and video settings must exist. Either one alone counts as no application
        // data.
        loginResult.hasActiveApplicationData = UnitService.getInstance().containsAnyUnits() && containsVideoSettings;

        // for a new user with the data already present and no matched ELD unit, post the login event early
        if (loginResult.hasActiveApplicationData && loginResult.isNewUserContext && !loginResult.hasUnitBeenMatched) {
            // post the UserLoginEvent right away so that onPostExecute() does not post it again
            Log.d(LOGGER_TAG, String.format("downloadUserApplicationData found both units and settings prior to download"));
            if (_dashboardViewModel != null) {
                _dashboardViewModel.getUserLoginEvent().postValue(new ObservableEvent<>(loginResult));
                loginResult.eventNotificationPosted = true;
            }
        }

        // upload and download whenever the web service is reachable
        boolean isConnectionAvailable = NetworkUtilities.VerifyWebServiceConnection(GlobalState.getInstance().getContext());
        // Pending data is uploaded before the download. The data check runs again so the result
        // reflects what the sync left behind.
        if (isConnectionAvailable) {
            Log.d(LOGGER_TAG, String.format("downloadUserApplicationData uploading data"));
            UserDataSyncService.getInstance().upload();
            Log.d(LOGGER_TAG, String.format("downloadUserApplicationData downloading data"));
            UserDataSyncService.getInstance().download();
            boolean containsVideoSettings_AFTER_SYNC = VideoSettingsService.getInstance().containsAnyVideoSettings();
            boolean containsUnits = UnitService.getInstance().containsAnyUnits();
            loginResult.hasActiveApplicationData = containsUnits && containsVideoSettings_AFTER_SYNC;
            Log.d(LOGGER_TAG, String.format("downloadUserApplicationData containsUnits: [%b] containsVideoSettings: [%b]", containsUnits, containsVideoSettings_AFTER_SYNC));
        } else {
            Log.e(LOGGER_TAG, String.format("downloadUserApplicationData no network available, or web service is unreachable"));

            // for a new user context without units and video settings, report that the data
            //  could not be downloaded
            if  (_dashboardViewModel != null && !loginResult.hasActiveApplicationData && loginResult.isNewUserContext) {
                Log.d(LOGGER_TAG, "Posting applicationDataDownload failed event data");
                _dashboardViewModel.getApplicationDataDownloadFailed().postValue(new ObservableEvent<>(true));
                loginResult.eventNotificationPosted = true;
            }
        }
    }

    private void purgeUserApplicationData() {
        VideoEventService.getInstance().purgeOldVideoEvents();
        VideoTripService.getInstance().purgeOldVideoTrips();
    }

    /**
     * Finishes a pending delayed logout right away. The job is cancelled without interruption and
     * the user and unit are cleared on the calling thread, so the next login starts from a cleared
     * user context.
     */
    private void cancelDelayedUserLogoutIfNecessary() {
        if (_delayedLogoutScheduledTask!=null && !_delayedLogoutScheduledTask.isDone()) {
            Log.d(LOGGER_TAG, String.format("cancelDelayedUserLogoutIfNecessary about to cancel delayed logout"));
            boolean mayInterruptWhileExecuting = false;
            boolean isSuccessful = _delayedLogoutScheduledTask.cancel(mayInterruptWhileExecuting);

            // perform the pending logout right away
            GlobalState.getInstance().setCurrentKmbUser(null);
            GlobalState.getInstance().setUnit(null);

            Log.d(LOGGER_TAG, String.format("cancelDelayedUserLogoutIfNecessary canceling delayed logout isSuccessful:[%b]", isSuccessful));
        }
    }

}
