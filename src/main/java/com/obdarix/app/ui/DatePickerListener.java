package com.obdarix.app.ui;

/**
 * Host of a DatePickerDialogFragment: receives the date picked with OK and its yyyy-MM-dd text.
 */
public interface DatePickerListener {

    void onDateSelected(org.joda.time.LocalDate date, String dateText);
}
