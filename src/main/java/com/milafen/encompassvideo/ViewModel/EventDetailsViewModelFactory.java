/*
 * Carries the screen's event type, code and two date strings to the ViewModelProvider, whose call
 * to create builds an EventDetailsViewModel from them; any other class throws. The Application
 * sits in a static field, so each new factory overwrites it for all instances, and after dispose
 * create passes a null Application.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class EventDetailsViewModelFactory implements ViewModelProvider.Factory {

    private String _eventType;
    private String _eventCode;
    private String _startDate;
    private String _endDate;
    private static Application _application;

    public EventDetailsViewModelFactory(Application application, String eventType, String eventCode, String startDate, String endDate) {
        super();

        _application = application;

        _eventType = eventType;
        _startDate = startDate;
        _endDate = endDate;
        _eventCode = eventCode;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(EventDetailsViewModel.class)) {
            return (T)new EventDetailsViewModel(_application, _eventType, _eventCode, _startDate, _endDate);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }

    public static void dispose() {
        _application = null;
    }
}
