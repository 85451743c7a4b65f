/*
 * Keeps the shown date in a Calendar apart from the stored text. The summary always prints the
 * Calendar, while persistString writes the date only when the dialog closes with OK and the change
 * listener accepts it, or writes null through clearDate. setDate changes only the Calendar and
 * refreshes the view. A new picker is built each time the dialog opens, with the current bounds
 * and the Calendar's date.
 */
package com.obdarix.app.ui;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;

import java.util.Calendar;
import java.util.Date;

/**
 * Date preference edited with a DatePicker dialog, stored as "yyyy-MM-dd" text; the summary is
 * the date. Min and max dates bound the picker.
 */
public class DatePickerPreference extends DialogPreference {

    private final Calendar calendar = Calendar.getInstance();
    /**
     * Long.MIN_VALUE and Long.MAX_VALUE mean no bound, and onCreateDialogView then leaves the
     * picker's own limits in place.
     */
    private long minDate = Long.MIN_VALUE;
    private long maxDate = Long.MAX_VALUE;
    private DatePicker picker;

    public DatePickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public DatePickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the live Calendar, so changes made by the caller show in the summary on its next
     * refresh.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    public void setDate(Date date) {
        calendar.setTime(date);
        notifyChanged();
    }

    public void setMinDate(long millis) {
        minDate = millis;
    }

    public void setMaxDate(long millis) {
        maxDate = millis;
    }

    /** Sets the date to today and forgets the stored value. */
    public void clearDate() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        persistString(null);
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return DateUtils2.dateFormat.print(new LocalDate(calendar.getTimeInMillis()));
    }

    @Override
    protected View onCreateDialogView() {
        picker = new DatePicker(getContext());
        if (minDate != Long.MIN_VALUE) {
            picker.setMinDate(minDate);
        }
        if (maxDate != Long.MAX_VALUE) {
            picker.setMaxDate(maxDate);
        }
        // Calendar months are zero-based like the picker's, so the fields pass straight through.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && picker != null) {
            // Clearing focus commits any date typed into the picker's fields before its values are
            // read.
            picker.clearFocus();
            // Only year, month and day change; the time of day stays, and the LocalDate made from
            // the millis ignores it.
            calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            String value = DateUtils2.dateFormat.print(new LocalDate(calendar.getTimeInMillis()));
            if (callChangeListener(value)) {
                persistString(value);
                notifyChanged();
            }
        }
    }
}
