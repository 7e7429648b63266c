/*
 * Builds UnitViewModel instances from an Application kept in a static field, so each new factory
 * replaces the application that all factories use, until dispose clears it.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class UnitViewModelFactory implements ViewModelProvider.Factory {
    private static Application _application;

    public UnitViewModelFactory(Application app) {
        _application = app;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // True for UnitViewModel or any of its supertypes; e.g. a request for
        // AndroidViewModel.class also gets a UnitViewModel.
        if (modelClass.isAssignableFrom(UnitViewModel.class)) {
            return (T) new UnitViewModel(_application);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }

    public static void dispose() {
        _application = null;
    }
}
