/*
 * A date preference whose summary shows the number of whole years from the picked date to today,
 * instead of the date itself.
 */
package com.obdarix.app.ui;

import android.content.Context;
import android.util.AttributeSet;

import org.joda.time.Years;
import org.joda.time.LocalDate;

public class AgePickerPreference extends DatePickerPreference {

    public AgePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AgePickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    
    /**
     * Partial years are dropped: a date one day short of 30 years ago gives 29.
     */
    @Override
    public CharSequence getSummary() {
        // Age in years between the picked date and now
        return String.valueOf(Years.yearsBetween(new LocalDate(getCalendar().getTimeInMillis()), new LocalDate()).getYears());
    }
    
}
