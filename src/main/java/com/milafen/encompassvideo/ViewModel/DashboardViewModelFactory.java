/*
 * Gives ViewModelProvider callers one shared DashboardViewModel built from a statically held
 * application. getInstance makes the factory once and ignores later arguments, create builds the
 * model on the first request and returns the cached one afterwards, and dispose clears all three
 * statics so the next use rebuilds them.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class DashboardViewModelFactory implements ViewModelProvider.Factory {
    private static DashboardViewModelFactory _singleton = null;
    private static Application _application;
    private static DashboardViewModel _dashboardViewModel = null;

    public static DashboardViewModelFactory getInstance(Application application) {
        if(_singleton == null)
            _singleton = new DashboardViewModelFactory(application);

        return _singleton;
    }

    public DashboardViewModelFactory(Application application) {
        _application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Matches this class or any supertype of it, such as ViewModel.class.
        if (modelClass.isAssignableFrom(DashboardViewModel.class)) {
            if (_dashboardViewModel == null)
                _dashboardViewModel = new DashboardViewModel(_application);

            return (T) _dashboardViewModel;
        }

        throw new IllegalArgumentException("Unknown ViewModel class");
    }


    /**
     * Dashboard models already handed out stay usable; only the shared references are dropped.
     */
    public static void dispose() {
        _dashboardViewModel = null;
        _singleton = null;
        _application = null;
    }
}
