/*
 * Gives ViewModelProvider callers a single shared CheckForUpdatesViewModel built from a statically
 * held application. getInstance creates the factory once, create builds the model on the first
 * request and returns it thereafter, and dispose drops the factory, application and model so the
 * next use starts fresh.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class CheckForUpdatesViewModelFactory implements ViewModelProvider.Factory {
    private static CheckForUpdatesViewModelFactory _singleton = null;
    private static Application _application;
    private static CheckForUpdatesViewModel _checkForUpdatesViewModel = null;

    public static CheckForUpdatesViewModelFactory getInstance(Application application) {
        if(_singleton == null)
            _singleton = new CheckForUpdatesViewModelFactory(application);

        return _singleton;
    }

    public CheckForUpdatesViewModelFactory(Application application) {
        _application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Also matches requests for a supertype such as ViewModel.class, since the check runs from
        // the requested class toward this one.
        if (modelClass.isAssignableFrom(CheckForUpdatesViewModel.class)) {
            if (_checkForUpdatesViewModel == null)
                _checkForUpdatesViewModel = new CheckForUpdatesViewModel(_application);

            return (T) _checkForUpdatesViewModel;
        }

        throw new IllegalArgumentException("Unknown ViewModel class");
    }


    public static void dispose() {
        _checkForUpdatesViewModel = null;
        _singleton = null;
        _application = null;
    }
}
