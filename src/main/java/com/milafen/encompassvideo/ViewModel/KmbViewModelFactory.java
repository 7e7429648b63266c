/*
 * Hands out one KmbViewModel cached in a static field, so every create call through this factory
 * returns the same user details, which outlive any single screen. Unlike the firmware factory
 * there is no dispose, so the cached model lasts for the process and keeps the Application it was
 * first built with.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class KmbViewModelFactory implements ViewModelProvider.Factory {
    private static Application _application;
    private static KmbViewModel _kmbViewModelInstance;
    private static KmbViewModelFactory _singleton;

    public static KmbViewModelFactory getInstance(Application application) {
        if (_singleton == null) {
            _singleton = new KmbViewModelFactory(application);
        }
        return _singleton;
    }

    public KmbViewModelFactory(Application application) {
        _application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(KmbViewModel.class)) {
            if (_kmbViewModelInstance == null) {
                _kmbViewModelInstance = new KmbViewModel(_application);
            }
            return (T)_kmbViewModelInstance;
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
