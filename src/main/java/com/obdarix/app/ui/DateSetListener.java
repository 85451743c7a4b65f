package com.obdarix.app.ui;

import android.widget.DatePicker;

/**
 * DatePickerDialog calls this when its positive button is pressed, passing the picker's current
 * date.
 */
public interface DateSetListener {

    /**
     * Called when a date is set.
     * 
     * @param view The view associated with this listener.
     * @param year The year that was set.
     * @param monthOfYear The month that was set (0-11) for compatibility with {@link java.util.Calendar}.
     * @param dayOfMonth The day of the month that was set.
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
}
