/*
 * Shows a DatePickerDialog opening on today's date and reports the chosen date to the hosting
 * activity through DatePickerListener. onAttach takes the activity as the listener, and
 * onCreateDialog reads the view id and optional date bounds from the fragment arguments. onDateSet
 * passes that id back with the picked date, so one activity can tell several date fields apart.
 */
package com.milafen.encompassvideo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.milafen.encompassvideo.Interfaces.DatePickerListener;
import com.milafen.encompassvideo.Utility.Log;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private final String LOGGER_TAG = "[DatePickerFragment]";

    public static final String BUNDLE_KEY_VIEW = "viewId";
    public static final String BUNDLE_USE_DATE_BOUNDS = "useDateBounds";
    public static final String BUNDLE_MIN_DATE = "minDate";
    public static final String BUNDLE_MAX_DATE = "maxDate";

    /**
     * The caller's key, returned unchanged with the picked date; it is 0 if the arguments omit it.
     */
    private int _viewId;
    private boolean _useDateBounds = false;
    /**
     * Bounds in milliseconds, as setMinDate and setMaxDate expect. They are applied only when
     * _useDateBounds is true.
     */
    private long _minDate;
    private long _maxDate;

    private DatePickerListener _listener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If the activity does not implement DatePickerListener, the cast throws, the message
            // is logged and _listener stays null.
            this._listener = (DatePickerListener) this.getActivity();
        } catch (ClassCastException ex) {
            Log.d(LOGGER_TAG, "DatePickerFragment used in unsupported activity; Activity must implement DatePickerListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get any parameters that may have been added
        Bundle params = getArguments();
        _viewId = params.getInt(BUNDLE_KEY_VIEW, 0);
        _useDateBounds = params.getBoolean(BUNDLE_USE_DATE_BOUNDS, false);
        _minDate = params.getLong(BUNDLE_MIN_DATE, 0);
        _maxDate = params.getLong(BUNDLE_MAX_DATE, 0);

        // Use the current date as the default date in the picker
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months count from 0, which matches what DatePickerDialog expects, so no
        // adjustment is made.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dlg = new DatePickerDialog(getActivity(), this, year, month, day);
        // Without the flag, both bounds are ignored even if they were supplied, so a missing bound
        // read as 0 is never applied.
        if (_useDateBounds) {
            dlg.getDatePicker().setMinDate(_minDate);
            dlg.getDatePicker().setMaxDate(_maxDate);
        }

        return dlg;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // Starts from the current time, so the result carries the hour, minute and second at the
        // moment of picking rather than midnight.
        Calendar dateManual = Calendar.getInstance();
        dateManual.set(Calendar.YEAR, year);
        dateManual.set(Calendar.MONTH, month);
        dateManual.set(Calendar.DAY_OF_MONTH, day);

        _listener.onDatePicked(_viewId, dateManual);

        dismiss();
    }

}
