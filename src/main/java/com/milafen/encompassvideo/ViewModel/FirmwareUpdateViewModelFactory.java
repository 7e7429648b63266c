/*
 * Keeps one FirmwareUpdateViewModel in a static field and returns it from every create call, so
 * every screen using this factory shares the same firmware state. getInstance builds the factory
 * once, but the public constructor still overwrites the static Application. dispose clears the
 * model, the factory and the Application together, after which the next getInstance and create
 * start fresh.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class FirmwareUpdateViewModelFactory implements ViewModelProvider.Factory{
    private static Application _application;
    private static FirmwareUpdateViewModel _firmwareUpdateViewModelInstance;

    private static FirmwareUpdateViewModelFactory _singleton;

    public static FirmwareUpdateViewModelFactory getInstance(Application application) {
        if (_singleton == null) {
            _singleton = new FirmwareUpdateViewModelFactory(application);
        }
        return _singleton;
    }

    public FirmwareUpdateViewModelFactory(Application application) {
        _application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(FirmwareUpdateViewModel.class)) {
            // The model keeps the Application that was current at its first creation, even if a
            // later constructor replaces the static field.
            if (_firmwareUpdateViewModelInstance == null) {
                _firmwareUpdateViewModelInstance = new FirmwareUpdateViewModel(_application);
            }
            return (T)_firmwareUpdateViewModelInstance;
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }

    public static void dispose() {
        _firmwareUpdateViewModelInstance = null;
        _singleton = null;
        _application = null;
    }
}
