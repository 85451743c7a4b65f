package com.obdarix.app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;

/**
 * Shows a DatePickerDialog bounded by min and max; the picked date goes to the host activity,
 * which must be a DatePickerListener.
 */
public class DatePickerDialogFragment extends DialogFragment implements DateSetListener {

    /**
     * All three dates must be non-null, since onCreateDialog reads each one without a check.
     */
    public static DatePickerDialogFragment newInstance(LocalDate initial, LocalDate min, LocalDate max) {
        Bundle args = new Bundle();
        args.putSerializable("initial", initial);
        args.putSerializable("min", min);
        args.putSerializable("max", max);
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments rather than fields, so the dialog can be rebuilt after the
        // fragment is recreated.
        LocalDate initial = (LocalDate) getArguments().getSerializable("initial");
        // Months are zero-based in the dialog.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, initial.getYear(),
                initial.getMonthOfYear() - 1, initial.getDayOfMonth());
        DatePicker picker = dialog.getDatePicker();
        // Bounds are the start of each day in the default time zone, taken as milliseconds.
        picker.setMinDate(((LocalDate) getArguments().getSerializable("min")).toDateTimeAtStartOfDay().getMillis());
        picker.setMaxDate(((LocalDate) getArguments().getSerializable("max")).toDateTimeAtStartOfDay().getMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The dialog's month is zero-based, so adding one gives Joda's month: a picked month 0
        // becomes January, 1.
        LocalDate date = new LocalDate(year, monthOfYear + 1, dayOfMonth);
        ((DatePickerListener) getActivity()).onDateSelected(date, DateUtils2.dateFormat.print(date));
    }
}
