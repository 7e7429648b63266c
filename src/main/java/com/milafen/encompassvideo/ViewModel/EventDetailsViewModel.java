/*
 * Backs an event details screen with data loaded once, at construction. The event code becomes an
 * integer driver id and both date strings are parsed with the MM/dd/yyyy pattern. The repository
 * is then queried for that driver's video events in the range, scoped by the current user's
 * employee code from GlobalState. The label and range text are also fixed here, so the getters
 * just return stored fields and never reload.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.VideoEvent;
import com.milafen.encompassvideo.Data.Repository.VideoEventRepository;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class EventDetailsViewModel extends AndroidViewModel {

    private String _eventTypeText;
    private String _dateRange;
    private List<VideoEvent>  _eventList;
    private VideoEventRepository _eventRepository;

    public EventDetailsViewModel(@NonNull Application application, String eventType, String eventCode, String startDateStr, String endDateStr) {
        super(application);
        final String datePattern = "MM/dd/yyyy";
        // Throws NumberFormatException for a non-numeric or empty code, so the model is never
        // built with an invalid driver id.
        final int driverId = Integer.parseInt(eventCode);

        // parseDateTime throws IllegalArgumentException when the string does not follow the
        // slash-separated month/day/year pattern.
        final DateTime startDate = DateTimeFormat.forPattern(datePattern).parseDateTime(startDateStr);
        final DateTime endDate = DateTimeFormat.forPattern(datePattern).parseDateTime(endDateStr);

        _eventTypeText = eventType;
        _dateRange = getDateRangeText(startDateStr, endDateStr);

        _eventRepository = new VideoEventRepository(application);

        _eventList = _eventRepository.getVideoEventsByDriverAndDateRange(driverId,
                GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeCode, startDate, endDate);
    }

    public String getEventTypeText() {
        return _eventTypeText;
    }

    public String getDateRange() {
        return _dateRange;
    }

    public List<VideoEvent> getEventDetails() {
        return _eventList;
    }

    private String getDateRangeText(String startDate, String endDate) {
        // The 1 in %1s is a minimum width, not an argument index, so the values fill in order. An
        // empty date is padded to a single space.
        return String.format("%1s - %2s", startDate, endDate);
    }
}
