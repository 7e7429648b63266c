/*
 * onCreateView inflates the layout and binds nine row containers and nine count labels. Once the
 * host exists, onActivityCreated fetches the summary view model from it and hands each row, label,
 * LiveData count, event type and text resource to bindEventType. That method keeps the label in
 * step with the count and makes the row tappable only when the host listens for selections.
 */
package com.milafen.encompassvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milafen.encompassvideo.Interfaces.VideoEventsSummaryProvider;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.ViewModel.VideoEventsSummaryViewModel;

/**
 * One row per event type with its count. The counts come from the host's
 * VideoEventsSummaryProvider: the parent fragment when there is one (trip in progress), otherwise
 * the activity (dashboard). A host that is an EventTypeSelectedListener is told which row was
 * tapped.
 */
public class VideoEventsSummaryFragment extends Fragment {
    private final String LOGGER_TAG = "[VideoEventsSummaryFrag]";

    /**
     * Rows are the tap targets; each pairs with the count label of the same type below.
     */
    @BindView(R.id.vgHarshBrake) ViewGroup vgHarshBrake;
    @BindView(R.id.vgSpeeding) ViewGroup vgSpeeding;
    @BindView(R.id.vgLaneDrift) ViewGroup vgLaneDrift;
    @BindView(R.id.vgTailgating) ViewGroup vgTailgating;
    @BindView(R.id.vgStopSign) ViewGroup vgStopSign;
    @BindView(R.id.vgHarshCornering) ViewGroup vgHarshCornering;
    @BindView(R.id.vgHarshAcceleration) ViewGroup vgHarshAcceleration;
    @BindView(R.id.vgAnomaly) ViewGroup vgAnomaly;
    @BindView(R.id.vgManual) ViewGroup vgManual;

    /**
     * Count labels, each written by the observer set up in bindEventType.
     */
    @BindView(R.id.txtHarshBrakeCount) TextView txtHarshBrakeCount;
    @BindView(R.id.txtSpeedingCount) TextView txtSpeedingCount;
    @BindView(R.id.txtLaneDriftCount) TextView txtLaneDriftCount;
    @BindView(R.id.txtTailgatingCount) TextView txtTailgatingCount;
    @BindView(R.id.txtStopSignCount) TextView txtStopSignCount;
    @BindView(R.id.txtHarshCornerCount) TextView txtHarshCornerCount;
    @BindView(R.id.txtHarshAccelCount) TextView txtHarshAccelCount;
    @BindView(R.id.txtAnomalyCount) TextView txtAnomalyCount;
    @BindView(R.id.txtManualEventCount) TextView txtManualEventCount;

    /**
     * eventTypeCode is the VideoEventType value as a decimal string, eventTypeText the row label.
     */
    public interface EventTypeSelectedListener {
        void onEventTypeSelected(String eventTypeCode, String eventTypeText);
    }

    /**
     * Empty public constructor that the framework uses to recreate the fragment.
     */
    public VideoEventsSummaryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_events_summary, container, false);
        // Binding fills all eighteen view fields, so each id must exist in the layout.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * MainActivity creates its model in onCreate after inflating the layout that holds this
     * fragment, so the model is fetched here, once the host has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A parent fragment wins even if the activity also supplies a model; whichever is chosen
        // must implement VideoEventsSummaryProvider, or the cast throws.
        Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        VideoEventsSummaryViewModel model = ((VideoEventsSummaryProvider) host).getVideoEventsSummaryViewModel();
        // Logs the simple class name of the model supplying the counts.
        Log.d(LOGGER_TAG, String.format("Showing counts of [%s]", model.getClass().getSimpleName()));

        // Each call pairs one count with its row; the calls are independent, so their order does
        // not matter.
        bindEventType(host, vgHarshBrake, txtHarshBrakeCount, model.getHarshDrivingEventCount(), Enums.VideoEventType.HarshDrivingEvent, R.string.event_type_harsh_brake);
        bindEventType(host, vgSpeeding, txtSpeedingCount, model.getPostedSpeedLimitExceededEventCount(), Enums.VideoEventType.PostedSpeedLimitExceededEvent, R.string.event_type_speeding);
        bindEventType(host, vgLaneDrift, txtLaneDriftCount, model.getLaneDriftEventCount(), Enums.VideoEventType.LaneDriftEvent, R.string.event_type_lane_drift);
        bindEventType(host, vgTailgating, txtTailgatingCount, model.getTailgatingEventCount(), Enums.VideoEventType.TailgatingEvent, R.string.event_type_tailgating);
        bindEventType(host, vgStopSign, txtStopSignCount, model.getStopSignViolationEventCount(), Enums.VideoEventType.StopSignViolationEvent, R.string.event_type_stop_sign);
        bindEventType(host, vgHarshCornering, txtHarshCornerCount, model.getHarshCorneringEventCount(), Enums.VideoEventType.HarshCorneringEvent, R.string.event_type_harsh_cornering);
        bindEventType(host, vgHarshAcceleration, txtHarshAccelCount, model.getHarshAccelerationEventCount(), Enums.VideoEventType.HarshAccelerationEvent, R.string.event_type_harsh_acceleration);
        bindEventType(host, vgAnomaly, txtAnomalyCount, model.getAnomalyEventCount(), Enums.VideoEventType.AnomalyEvent, R.string.event_type_anomaly);
        bindEventType(host, vgManual, txtManualEventCount, model.getManuallyRecordedEventCount(), Enums.VideoEventType.ManuallyRecordedEvent, R.string.event_type_manual);
    }

    /**
     * The same host object supplies the counts and receives the clicks.
     */
    private void bindEventType(Object host, ViewGroup row, TextView countView, LiveData<Integer> count, Enums.VideoEventType eventType, int textResId) {
        // A count with no value yet shows as 0.
        count.observe(getViewLifecycleOwner(), value -> countView.setText(String.valueOf(value == null ? 0 : value)));
        // With a host that is not a listener, no click handler is set and taps on the row do
        // nothing.
        if (host instanceof EventTypeSelectedListener) {
            row.setOnClickListener(v -> {
                // Logs the selected type before the host is called.
                Log.d(LOGGER_TAG, String.format("Event type selected: [%s]", eventType));
                ((EventTypeSelectedListener) host).onEventTypeSelected(String.valueOf(eventType.value), getString(textResId));
            });
        }
    }
}
