/*
 * Supplies one shared trip view model and one shared calibration view model to ViewModelProvider
 * callers, built from an application held in a static field. getInstance builds the factory once,
 * and create hands back the same cached model on every call until dispose clears all the statics,
 * after which the next calls build fresh ones.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/*
* Created the factory here to be able to use a singleton for application and support passing
* application to viewmodel(s). We must use factory to support viewmodel with application
*/

public class CameraServiceViewModelFactory implements ViewModelProvider.Factory {
    private static CameraServiceViewModelFactory _singleton = null;
    private static Application _application;

    private static TripViewModel _tripViewModelInstance = null;
    private static CalibrationViewModel _calibrationViewModelInstance = null;

    /**
     * The application argument is used only when no factory exists yet; later calls return the
     * existing factory unchanged.
     */
    public static CameraServiceViewModelFactory getInstance(Application application) {
        if(_singleton == null)
            _singleton = new CameraServiceViewModelFactory(application);

        return _singleton;
    }

    /**
     * Public and writes the static application, so constructing a second factory replaces the
     * application used for models not yet created.
     */
    public CameraServiceViewModelFactory(Application application) {
        _application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The test asks whether the requested class is a supertype of TripViewModel, so a request
        // for ViewModel.class itself also lands in this branch.
        if (modelClass.isAssignableFrom(TripViewModel.class)) {
            if (_tripViewModelInstance == null)
                _tripViewModelInstance = new TripViewModel(_application);

            return (T) _tripViewModelInstance;
        } else if (modelClass.isAssignableFrom(CalibrationViewModel.class)) {
            if (_calibrationViewModelInstance == null)
            _calibrationViewModelInstance = new CalibrationViewModel(_application);

            return (T) _calibrationViewModelInstance;
        }

        throw new IllegalArgumentException("Unknown ViewModel class");
    }


    /**
     * Models already handed out keep working; only the cached references are dropped.
     */
    public static void dispose() {
        _tripViewModelInstance = null;
        _calibrationViewModelInstance = null;
        _singleton = null;
        _application = null;
    }
}
