/*
 * Callback delivering a picked date with the caller's request code.
 */
package com.milafen.encompassvideo.Interfaces;

import java.util.Calendar;

public interface DatePickerListener {
    void onDatePicked(int requestCode, Calendar selectedDate);
}
