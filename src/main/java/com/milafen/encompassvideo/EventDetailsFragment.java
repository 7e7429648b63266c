/*
 * Shows a full-screen dialog listing the details of one event type over a date range. onCreateView
 * binds the views, builds the list and its adapter, then reads four string arguments and passes
 * them through EventDetailsViewModelFactory to obtain an EventDetailsViewModel. The view model
 * supplies the header text, the date range and the details list, which is handed to the adapter
 * together with the event type text. The adapter must exist before the view model data is pushed
 * into it, so the list is set up before the arguments are read.
 */
package com.milafen.encompassvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milafen.encompassvideo.Adapters.EventDetailsListAdapter;
import com.milafen.encompassvideo.Utility.ResourceUtilities;
import com.milafen.encompassvideo.ViewModel.EventDetailsViewModel;
import com.milafen.encompassvideo.ViewModel.EventDetailsViewModelFactory;

public class EventDetailsFragment extends DialogFragment {
    private final String LOGGER_TAG = "[EventDetailsFragment]";

    @BindView(R.id.event_details_toolbar)
    Toolbar toolbar;

    @BindView(R.id.lblEventTypeText)
    TextView lblEventTypeText;

    @BindView(R.id.lblDateRange)
    TextView lblDateRange;

    @BindView(R.id.rvEventDetailsList)
    RecyclerView recyclerView;

    private EventDetailsListAdapter _adapter;

    private String _eventTypeText;
    private String _eventTypeCode;
    private String _startDate;
    private String _endDate;

    public EventDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because it must be chosen before the dialog is built; the
        // full-screen theme makes the dialog cover the screen rather than float.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_details, container, false);
        // Binding must come before initializeEventsList and the label updates, since both read the
        // bound fields.
        ButterKnife.bind(this, view);

        initializeEventsList();

        toolbar.setTitle(getString(R.string.title_activity_event_details));

        // Retrieve arguments for screen
        Bundle bundle = getArguments();
        // These keys must match the ones used by whoever builds the arguments; a missing key
        // yields null, which is passed on unchanged to the factory.
        _eventTypeText = bundle.getString("eventTypeText");
        _eventTypeCode = bundle.getString("eventTypeCode");
        _startDate = bundle.getString("startDate");
        _endDate = bundle.getString("endDate");

        EventDetailsViewModelFactory factory =  new EventDetailsViewModelFactory(getActivity().getApplication(), _eventTypeText, _eventTypeCode, _startDate, _endDate);

        // The view model is scoped to this fragment; if one already exists for it, that instance
        // is returned and the factory built from the current arguments is not used.
        EventDetailsViewModel eventsViewModel = ViewModelProviders.of(this, factory).get(EventDetailsViewModel.class);

        // Set the screen header information
        lblEventTypeText.setText(eventsViewModel.getEventTypeText());
        lblDateRange.setText(eventsViewModel.getDateRange());

        // Load the events
        _adapter.setData(_eventTypeText, eventsViewModel.getEventDetails());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removes every item already in the menu when this callback runs, so the dialog shows none
        // of its host's options.
        menu.clear();
    }

    @OnClick(R.id.btnClose)
    public void onCloseClick() {
        dismiss();
    }

    private void initializeEventsList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        _adapter = new EventDetailsListAdapter();

        // The divider follows the list's orientation, which is vertical by default for
        // LinearLayoutManager, so a line is drawn between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());

        // The divider drawable comes from the platform listDivider theme attribute, resolved
        // against the application context.
        dividerItemDecoration.setDrawable(ResourceUtilities.getDrawable(getActivity().getApplicationContext(), android.R.attr.listDivider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setAdapter(_adapter);
    }
}
