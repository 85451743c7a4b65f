/*
 * Profiling step that asks for the quit date on the shared time layout. The picker runs from the
 * profile's start day to now and starts at the stored stop date on first creation. On acceptance
 * the date goes into the host's SmokerProfile and HowManyCigsFragment is pushed onto the back
 * stack.
 */
package com.obdarix.app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.obdarix.app.R;
import org.joda.time.LocalDate;

public class ProfilingDateEndFragment extends BaseAcceptFragment {

    private DatePicker datePicker;

    @Override
    protected String getScreenName() {
        return "ProfilingDateEndView";
    }

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public ProfilingDateEndFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_time_smoking, container, false);

        datePicker = (DatePicker) root.findViewById(R.id.profile_time);
        datePicker.setMaxDate(System.currentTimeMillis());
        // The start date must already be set, as the start-date step does before this one, or this
        // call has no value to read.
        datePicker.setMinDate(getMinDateMillis());

        // On recreation the DatePicker restores its own selection, so the profile value is applied
        // only the first time.
        if (savedInstanceState == null) {
            LocalDate stop = getSmokerProfile().getStop();
            // DatePicker months are 0-based and Joda months are 1-based, so March (3) is passed as
            // 2.
            datePicker.updateDate(stop.getYear(), stop.getMonthOfYear() - 1, stop.getDayOfMonth());
        }

        return root;
    }

    private long getMinDateMillis() {
        LocalDate start = getSmokerProfile().getStart();
        return start.toDateTimeAtStartOfDay().getMillis();
    }

    @Override
    protected void onAccept() {
        // The reverse mapping: picker month 2 becomes Joda month 3.
        LocalDate stop = new LocalDate(datePicker.getYear(), (datePicker.getMonth() + 1), datePicker.getDayOfMonth());
        getSmokerProfile().setStop(stop);

        HowManyCigsFragment next = new HowManyCigsFragment();
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_left_in, R.animator.slide_left_out, R.animator.slide_right_in, R.animator.slide_right_out)
                .replace(R.id.container, next)
                .addToBackStack(null)
                .commit();
    }
}
