/*
 * Profiling step that asks when the user started smoking. It retitles the shared time layout and
 * limits the picker to the last 80 years up to now. On first creation the picker starts at the
 * profile's start date. On acceptance the date goes into the SmokerProfile, and a current smoker
 * goes straight to HowManyCigsFragment while anyone else goes to the quit-date step.
 */
package com.obdarix.app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obdarix.app.R;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class ProfilingDateStartFragment extends BaseAcceptFragment {

    private DatePicker datePicker;

    @Override
    protected String getScreenName() {
        return "ProfilingDateStartView";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_time_smoking, container, false);
        TextView title = (TextView) root.findViewById(R.id.profile_time_title);
        title.setText(R.string.smoker_started);

        datePicker = (DatePicker) root.findViewById(R.id.profile_time);
        datePicker.setMaxDate(new DateTime().getMillis());
        datePicker.setMinDate(new DateTime().minusYears(80).getMillis());

        // A recreated fragment keeps the picker's own restored value instead of resetting it.
        if (savedInstanceState == null) {
            LocalDate start = getSmokerProfile().getStart();
            // Joda's 1-based month is turned into the picker's 0-based month: month 12 becomes 11.
            datePicker.updateDate(start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());
        }

        return root;
    }

    @Override
    protected void onAccept() {
        // Picker month 11 becomes Joda month 12.
        LocalDate start = new LocalDate(datePicker.getYear(), (datePicker.getMonth() + 1), datePicker.getDayOfMonth());
        getSmokerProfile().setStart(start);

        BaseAcceptFragment next;
        // The base class's still-smoking state decides whether a quit date must be asked for.
        if (isStillSmoking()) {
            next = new HowManyCigsFragment();
        } else {
            next = new ProfilingDateEndFragment();
        }
        // The back stack entry lets Back return to this step, with the right-slide animations.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_left_in, R.animator.slide_left_out, R.animator.slide_right_in, R.animator.slide_right_out)
                .replace(R.id.container, next)
                .addToBackStack(null)
                .commit();
    }
}
