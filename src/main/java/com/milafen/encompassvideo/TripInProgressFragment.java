/*
 * Shows a full-screen, non-cancelable dialog for a running trip, driven by a TripViewModel
 * obtained through CameraServiceViewModelFactory. onCreate registers observers for camera
 * connection, trip start failure, trip in progress, trip initiation, diagnostic messages and
 * firmware state. These observers update the toolbar, progress bar, child events summary, status
 * button and labels. On a fresh start, onCreate also locks screen rotation and adds a
 * VideoEventsSummaryFragment as a child. onCreateView binds the views with ButterKnife and
 * restores detail visibility and toolbar text from the keys onSaveInstanceState writes. The
 * trip-in-progress and app-running notifications replace each other as initiation reports and when
 * the dialog is destroyed.
 */
package com.milafen.encompassvideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.Unit;
import com.milafen.encompassvideo.Interfaces.VideoEventsSummaryProvider;
import com.milafen.encompassvideo.Services.CameraService;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.JsonUtilities;
import com.milafen.encompassvideo.Utility.KMBHelper;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.Utility.NotificationUtilities;
import com.milafen.encompassvideo.ViewModel.CameraServiceViewModelFactory;
import com.milafen.encompassvideo.ViewModel.TripViewModel;
import com.milafen.encompassvideo.ViewModel.VideoEventsSummaryViewModel;

public class TripInProgressFragment extends DialogFragment implements VideoEventsSummaryProvider {
    private final String LOGGER_TAG = "[TripInProgressFrag]";

    /**
     * Filled by TripInProgressFragment_ViewBinding in onCreateView. LiveData only delivers to an
     * observer owned by this fragment once it is started, which comes after onCreateView, so the
     * observers registered in onCreate can use these fields.
     */
    @BindView(R.id.btnTripDetailToggle)
    Button btnTripDetailToggle;
    @BindView(R.id.lblLMOutput)
    TextView lmOutput;
    @BindView(R.id.lblNewFirmware)
    TextView lblNewFirmware;
    @BindView(R.id.tripDetailsScrollView)
    NestedScrollView tripDetailsScrollView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.btnEndTrip)
    Button btnEndTrip;
    @BindView(R.id.btnRecordManualEvent)
    Button btnRecordManualEvent;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.fabCameraStatus)
    FloatingActionButton fabCameraStatus;
    @BindView(R.id.btnKMBLink)
    Button btnKMBLink;

    /**
     * Scoped to this fragment through ViewModelProviders.of(this, ...). Every observer below reads
     * it, and getVideoEventsSummaryViewModel hands the same instance out.
     */
    TripViewModel _tripViewModel;

    /**
     * Tag values stored on btnTripDetailToggle: the tag names the action the next click performs,
     * so HIDE is stored while the details are shown.
     */
    private final int ACTION_TYPE_SHOW_DETAIL = 1;
    private final int ACTION_TYPE_HIDE_DETAIL = 2;
    /**
     * Set only when this instance locked rotation on a fresh start, so the unlock in the
     * initiation observer runs at most once and never for a dialog recreated from saved state.
     */
    private boolean _shouldUnlockScreenWhenTripInitiationHasCompleted = false;
    /**
     * Guards the dismiss in the trip-in-progress observer: a false trip value closes the dialog
     * only after an earlier value has set this to true.
     */
    private boolean _isFragmentShown = false;

    public TripInProgressFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOGGER_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // A restored bundle carries the GlobalState id saved in onSaveInstanceState. If
        // GlobalState rejects it, the activity takes over through handleTripInProgressProcessDeath
        // and the dialog dismisses itself; the rest of onCreate still runs after that.
        if (savedInstanceState != null) {
            String globalStateId = savedInstanceState.getString("globalStateId");
            if (!GlobalState.getInstance().isValid(globalStateId)) {
                Log.d(LOGGER_TAG, "onCreate detected invalid global state. Aborting...");

                ((MainActivity) getActivity()).handleTripInProgressProcessDeath(savedInstanceState);
                this.dismiss();
                _isFragmentShown = false;
            } else {

                Log.d(LOGGER_TAG, "onCreate detected valid global state.");
            }
        }


        // With this style and setCancelable(false), back presses and outside taps do not close the
        // dialog; it closes only through dismiss().
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
        setCancelable(false);


        _tripViewModel = ViewModelProviders.of(this, CameraServiceViewModelFactory.getInstance(getActivity().getApplication())).get(TripViewModel.class);

        if (savedInstanceState == null) {
            /*
            Screen rotation is locked while the trip is being initiated. After
            the trip initiation completes, the screen rotation lock will be released.
             */
            if(getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).LockScreenRotation();
                _shouldUnlockScreenWhenTripInitiationHasCompleted = true;
            }

            // Added only on a fresh start because the child fragment manager restores the child
            // itself on recreation; adding it again would put a second summary in the same
            // container.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.trip_fragment_events, new VideoEventsSummaryFragment())
                    .commit();
        }

        // Null values are ignored here and in each observer below. A value sets the status button
        // colour and whether a manual event can be recorded.
        _tripViewModel.getIsCameraConnected().observe(this, cameraConnected -> {
            if(cameraConnected == null)
                return;

            handleCameraConnectionChange(cameraConnected);
        });


        //Use the value to react when the trip start fails
        _tripViewModel.getIsTripStartFailed().observe(this, tripStartFailed -> {
            if(tripStartFailed == null)
                return;

            //If trip start failed, try again; stop the trip if that fails too
            if(tripStartFailed) {
                // On a failed retry the trip is stopped and the error is shown on the activity
                // that GlobalState holds. When the retry succeeds, the failed flag is left as it
                // is.
                if(!CameraService.getInstance().doStartTripMonitoringAndPostEventNotifications(GlobalState.getInstance().getContext())) {
                    Log.e(LOGGER_TAG, "TripInProgressFragment cannot activate unit.");
                    stopTrip();

                    BaseActivity parentActivity = (BaseActivity) GlobalState.getInstance().getActivityContext();
                    parentActivity.showNotification(R.string.dashboard_could_not_activate_unit);
                    // The failure is handled: a later trip screen must not retry on it.
                    _tripViewModel.setIsTripStartFailed(false);
                }
            }
        });

        _tripViewModel.getIsTripInProgress().observe(this, tripInProgress -> {
            if(tripInProgress == null)
                return;

            // A false value before the dialog is marked shown falls through to the else branch,
            // which fills the toolbar and marks it shown; only a later false value dismisses it.
            if(!tripInProgress && _isFragmentShown) {
                this.dismiss();
            }
            else {
                toolbar.setTitle(GlobalState.getInstance().getCurrentKmbUser().FullName);
                Unit currentUnit = GlobalState.getInstance().getUnit();
                toolbar.setSubtitle(getResources().getString(R.string.unit_selection_subtitle, currentUnit.code));

                _isFragmentShown = true;
            }
        });

        _tripViewModel.getHasTripInitiationStarted().observe(this, hasTripInitiationStartedObj -> {
            if(hasTripInitiationStartedObj == null)
                return;

            // True while initiation runs, which hides the summary behind the progress bar. False
            // shows the summary, releases the rotation lock if this instance took it, then clears
            // the flag so the unlock never repeats.
            handleTripInitiationStarted((Boolean) hasTripInitiationStartedObj);

            boolean isTripStarting = (Boolean) hasTripInitiationStartedObj;
            if(!isTripStarting) {
                if (_shouldUnlockScreenWhenTripInitiationHasCompleted && getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).UnlockScreenRotation();
                }
                _shouldUnlockScreenWhenTripInitiationHasCompleted = false;
            }
        });

        _tripViewModel.getDiagnosticMessage().observe(this, (message)-> {
            //Append diagnostic messages to the LM output
            if(!TextUtils.isEmpty(message))
                updateDiagnosticText(message);
        });

        _tripViewModel.getIsFirmwareOutdated().observe(this, isFirmwareOutdated -> {
            if(isFirmwareOutdated == null)
                return;

            // The smart camera preference overrides the outdated flag: when it is set the firmware
            // label stays hidden, otherwise the label follows the flag. A missing preference
            // counts as false.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.sharedpreferencefile), Context.MODE_PRIVATE);
            boolean isSmartCameraSelected = sharedPreferences.getBoolean(getString(R.string.pref_if_smartcamera_selected), false);

           if(!isSmartCameraSelected){

               lblNewFirmware.setVisibility(isFirmwareOutdated ? View.VISIBLE : View.GONE);
           }else{
               lblNewFirmware.setVisibility(View.GONE);
           }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOGGER_TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_trip_in_progress, container, false);

        ButterKnife.bind(this, rootView);

        /* On rotation, retain any prior values for LM Output and Details button state */
        int toggleTripDetail = 0;
        boolean showDetail = false;
        String toggleTripLMOutput = "";
        if (savedInstanceState != null) {
            toggleTripDetail = savedInstanceState.getInt("detailsVisibility");
            showDetail = toggleTripDetail == View.VISIBLE;
            // The saved LM text is restored only when the details panel was visible; otherwise the
            // output starts empty.
            if (showDetail) {
                toggleTripLMOutput = savedInstanceState.getString("lmOutputText");
            }
        }
        lmOutput.setText(toggleTripLMOutput);
        toggleTripDetail(showDetail);

        String kmbFullName;
        String unitCode;
        int opMode;
        // On restore the toolbar texts and mode come from the bundle, not from GlobalState. On a
        // fresh start GlobalState must already hold a user, a unit and a mode.
        if (savedInstanceState != null) {
            kmbFullName = savedInstanceState.getString("userFullName");
            unitCode = savedInstanceState.getString("unitCode");
            opMode = savedInstanceState.getInt("operationalMode");
        } else {
            kmbFullName = GlobalState.getInstance().getCurrentKmbUser().FullName;
            unitCode = GlobalState.getInstance().getUnit().code;
            opMode = GlobalState.getInstance().getOperationalMode().value;
        }

        toolbar.setTitle(kmbFullName);
        toolbar.setSubtitle(getResources().getString(R.string.unit_selection_subtitle, unitCode));

        // INVISIBLE keeps the KMB button's space in the layout, unlike GONE.
        if (Enums.OperationalMode.from(opMode) == Enums.OperationalMode.Standalone) {
            btnKMBLink.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replaces the trip-in-progress notification with the app-running one, the reverse of what
        // each initiation change posts.
        updateNotificationAppIsRunning();
        Log.d(LOGGER_TAG, "onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(LOGGER_TAG, "onSaveInstanceState");

        String lmOutputText = lmOutput.getText().toString();
        // The saved LM text is capped at its last 1000 characters: a 1500-character text becomes
        // substring(500), the final 1000.
        if(!TextUtils.isEmpty(lmOutputText) && lmOutputText.length() > 1000) {
            Log.d(LOGGER_TAG, String.format("onSaveInstanceState truncate LM output original length: [%s]", lmOutputText.length()));
            lmOutputText = lmOutputText.substring(lmOutputText.length() - 1000);
        }

        outState.putString("lmOutputText", lmOutputText );
        outState.putInt("detailsVisibility", tripDetailsScrollView.getVisibility());
        // A null trip value is saved as false.
        outState.putBoolean("tripInProgress", Boolean.TRUE.equals(_tripViewModel.getIsTripInProgress().getValue()));
        outState.putString("unit", GlobalState.getInstance().getUnit().unitId);
        // The toolbar texts onCreateView reads back on restore.
        outState.putString("unitCode", GlobalState.getInstance().getUnit().code);
        outState.putString("userFullName", GlobalState.getInstance().getCurrentKmbUser().FullName);
        outState.putInt("operationalMode", GlobalState.getInstance().getOperationalMode().value);
        // onCreate compares this id with GlobalState to decide whether the restored dialog may
        // stay.
        outState.putString("globalStateId", GlobalState.getInstance().getInstanceId().toString());
        outState.putString("kmbCurrentUser", JsonUtilities.toJson(GlobalState.getInstance().getCurrentKmbUser()));
    }

    //Used on Butterknife binder.
    @OnClick(R.id.btnKMBLink)
    public void onKMBLinkClick() {
        Log.d(LOGGER_TAG,"Launching KMB from Trip In Progress KMB Button.");
        KMBHelper.launchKMB(getContext());
    }

    //Used on Butterknife binder.
    @OnClick(R.id.btnEndTrip)
    public void OnEndTripClick() {
        stopTrip();
    }

    //Used on Butterknife binder.
    @OnClick(R.id.btnRecordManualEvent)
    public void OnRecordManualEventClick() {
        // The manual event label comes from a string resource, and the toast reports whether
        // CameraService accepted the event.
        if (CameraService.getInstance().captureManualEvent(getString(R.string.manual_event_label)))
            NotificationUtilities.showToast(R.string.record_manual_event_message);
        else
            NotificationUtilities.showToast(R.string.record_manual_event_message_failure);
    }

    //Used on Butterknife binder.
    @OnClick(R.id.btnTripDetailToggle)
    public void OnDetailToggleClick() {
        // The tag is always set, because onCreateView calls toggleTripDetail before any click. A
        // click runs the action the tag names, which flips the tag; any other value is ignored.
        int current_state = (Integer) btnTripDetailToggle.getTag();
        switch (current_state) {
            case ACTION_TYPE_SHOW_DETAIL:
                toggleTripDetail(true);
                break;
            case ACTION_TYPE_HIDE_DETAIL:
                toggleTripDetail(false);
                break;
            default:
                break;
        }
    }

    private void handleTripInitiationStarted(Boolean hasActivationStarted) {
        Log.d(LOGGER_TAG, String.format("Handle Trip Initiation change:[%b]", hasActivationStarted));
        // The summary is visible only when initiation is not running. The trip-in-progress
        // notification is posted on every change, true or false.
        ShowHideTripSummary(!hasActivationStarted);
        updateNotificationTripInProgress();
    }

    private void handleCameraConnectionChange(boolean connected) {
        Log.d(LOGGER_TAG, String.format("Handle Camera connection change:[%b]", connected));
        // Connecting also reveals the summary, but disconnecting does not hide it; only initiation
        // hides it. The manual event button is enabled exactly while connected.
        if (connected) {
            ShowHideTripSummary(true);
            fabCameraStatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.fresh_green)));
        } else {
            fabCameraStatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.tomato)));
        }
        btnRecordManualEvent.setEnabled(connected);
    }

    private void ShowHideTripSummary(boolean showTripSummary) {
        // Does nothing while the child summary is not in the container yet, for example before its
        // add transaction has run.
        Fragment videoEventsSummaryFragment = getChildFragmentManager().findFragmentById(R.id.trip_fragment_events);
        if (videoEventsSummaryFragment != null) {
            if (showTripSummary) {
                progressBar.setVisibility(View.GONE);
                videoEventsSummaryFragment.getView().setVisibility(View.VISIBLE);
                btnRecordManualEvent.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                videoEventsSummaryFragment.getView().setVisibility(View.GONE);
                btnRecordManualEvent.setVisibility(View.GONE);
            }
        }
    }

    private void stopTrip() {
        Log.d(LOGGER_TAG, String.format("Stop Trip"));
        // Called by the End Trip button and by a failed start retry. The dialog itself stays open
        // until the trip-in-progress observer sees false.
        CameraService.getInstance().doStopTripMonitoringAndPostEventNotifications(getActivity().getApplicationContext());
    }

    /**
     * Adds a newline only between entries, so the text never starts with one, then scrolls the
     * details panel to its end.
     */
    protected  void updateDiagnosticText(String value) {
        String currentText = lmOutput.getText().toString();
        if (!currentText.isEmpty()) {
            currentText += '\n';
        }
        currentText += value;
        lmOutput.setText(currentText);
        scrollBottom();
    }

    private void scrollBottom() {
        // Scrolls so the last child's bottom plus a 27-pixel margin lines up with the visible
        // bottom. For example, a bottom of 500, scrollY 100 and height 300 give 527 - 400, a
        // 127-pixel smooth scroll; a negative result scrolls up.
        int lastView = tripDetailsScrollView.getChildAt(tripDetailsScrollView.getChildCount() - 1).getBottom();
        int border = 3 * 9;   //using 3 as the px unit here.
        int lastViewEnd = lastView + border;
        int scrollViewEnd = tripDetailsScrollView.getScrollY() + tripDetailsScrollView.getHeight();
        int scrollY = lastViewEnd - scrollViewEnd;

        tripDetailsScrollView.smoothScrollBy(0, scrollY);
    }

    /**
     * Showing the details stores ACTION_TYPE_HIDE_DETAIL as the tag, and hiding them stores
     * ACTION_TYPE_SHOW_DETAIL, so the next click does the opposite.
     */
    private void toggleTripDetail(boolean showDetail) {
        if (showDetail) {
            tripDetailsScrollView.setVisibility(View.VISIBLE);
            btnTripDetailToggle.setText(getString(R.string.trip_hide_detail));
            btnTripDetailToggle.setTag(ACTION_TYPE_HIDE_DETAIL);
        } else {
            tripDetailsScrollView.setVisibility(View.GONE);
            btnTripDetailToggle.setText(getString(R.string.trip_show_detail));
            btnTripDetailToggle.setTag(ACTION_TYPE_SHOW_DETAIL);
        }
    }

    @Override
    public VideoEventsSummaryViewModel getVideoEventsSummaryViewModel() {
        // The return type means TripViewModel is a VideoEventsSummaryViewModel, so the trip view
        // model also serves as the events-summary model.
        return _tripViewModel;
    }

    //8675999: app running notification, 8675100: trip in progress notification
    private void updateNotificationTripInProgress() {
        // Cancels the app-running notification before posting the trip one under its own id, so
        // these two methods never leave both shown.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(GlobalState.getInstance().getContext());
        notificationManagerCompat.cancel(8675999);
        notificationManagerCompat.notify(8675100,
                NotificationUtilities.SetupNotification(GlobalState.getInstance().getContext(), 8675100, getString(R.string.app_notification_title), getString(R.string.app_trip_in_progress_message), true));
    }

    private void updateNotificationAppIsRunning() {
        // The mirror of updateNotificationTripInProgress, called from onDestroy.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(GlobalState.getInstance().getContext());
        notificationManagerCompat.cancel(8675100);
        notificationManagerCompat.notify(8675999,
                NotificationUtilities.SetupNotification(GlobalState.getInstance().getContext(), 8675999, getString(R.string.app_notification_title), getString(R.string.app_running_message), true));
    }
}
