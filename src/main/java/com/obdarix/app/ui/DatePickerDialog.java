/*
 * Date-picking dialog built on the support AlertDialog. Its picker is inflated from one of two
 * layouts, and its OK and Cancel buttons both report to this class. The constructor sets the
 * picker's date and registers the dialog as its change listener. Each change re-registers the
 * listener and refreshes the title, and OK passes the picker's year, 0-based month and day to the
 * DateSetListener. The instance state carries the chosen date across recreation.
 */
package com.obdarix.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.obdarix.app.R;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialog extends android.support.v7.app.AlertDialog implements DialogInterface.OnClickListener,
        DatePicker.OnDateChangedListener {

    private final DateSetListener callback;

    private final Calendar calendar;

    private final DatePicker datePicker;

    private boolean showingDateTitle = true;


    public DatePickerDialog(Context context, DateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        // Theme id 0 means the theme is taken from the context's alertDialogTheme attribute.
        this(context, 0, callBack, year, monthOfYear, dayOfMonth);
    }


    public DatePickerDialog(Context context, int themeResId, DateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, resolveDialogTheme(context, themeResId));
        this.callback = listener;

        calendar = Calendar.getInstance();

        // Inflate the view
        final Context themeContext = getContext();
        final LayoutInflater inflater = LayoutInflater.from(themeContext);

        // Use the Samsung picker on Samsung devices with Lollipop if the language is not English
        final View view;
        // Upper-cased with a fixed locale so that the comparison does not depend on the device
        // language.
        final String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.US);
        final String language = Locale.getDefault().getLanguage();
        // The Samsung layout is used only when all three conditions hold: the maker is Samsung,
        // the API level is 21 or 22, and the default language is not English.
        if (manufacturer.equals("SAMSUNG")
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                && !"en".equals(language)) {

            view = inflater.inflate(R.layout.date_picker_dialog_samsung, null);
        } else {
            view = inflater.inflate(R.layout.date_picker_dialog, null);
        }
        setView(view);

        // Both buttons are handled by onClick below.
        setButton(DialogInterface.BUTTON_POSITIVE, themeContext.getString(android.R.string.ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, themeContext.getString(android.R.string.cancel), this);

        // Initialize to the wanted date
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        // Sets the starting date and makes this dialog the listener, so onDateChanged runs on
        // every change.
        datePicker.init(year, monthOfYear, dayOfMonth, this);
    }


    static int resolveDialogTheme(Context context, int resid) {
        if (resid == 0) {
            final TypedValue outValue = new TypedValue();
            // Resolved with reference resolution on, so resourceId holds the theme that the
            // attribute points to.
            context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
            resid = outValue.resourceId;
        }
        return resid;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        datePicker.init(year, month, day, this);
        updateTitle(year, month, day);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Validating
                if (callback != null) {
                    // Values are read from the picker at click time; the month is 0-based, as in
                    // Calendar.
                    callback.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // Cancelling
                cancel();
                break;

            default:
                break;
        }
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    private void updateTitle(int year, int month, int day) {
        // The date title shows only while the picker's calendar view is hidden. When the calendar
        // view is shown, the title is cleared once, and showingDateTitle prevents clearing it
        // again on every change.
        if (!datePicker.getCalendarViewShown()) {
            // Update title in the view
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // Formats the date with the weekday and month abbreviated, plus the year, following
            // the context's locale conventions.
            setTitle(DateUtils.formatDateTime(getContext(), calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
            showingDateTitle = true;
        } else {
            if (showingDateTitle) {
                showingDateTitle = false;
                setTitle(null);
            }
        }
    }

    /**
     * CUSTOM INSTANCE STATE SAVING / RESTORING
     */

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle state = super.onSaveInstanceState();
        // Stored next to the superclass state, under the same keys that onRestoreInstanceState
        // reads back.
        state.putInt("year", datePicker.getYear());
        state.putInt("month", datePicker.getMonth());
        state.putInt("day", datePicker.getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final int year = savedInstanceState.getInt("year");
        final int month = savedInstanceState.getInt("month");
        final int day = savedInstanceState.getInt("day");
        // A missing key is read as 0.
        datePicker.init(year, month, day, this);
    }
}
