package com.obdarix.app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obdarix.app.R;
import g.a.a.c_2;
import g.a.a.u;

/**
 * Profiling step asking when the user started smoking. Smokers go next to the cigarette count,
 * others to the quit date.
 */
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
        datePicker.setMaxDate(new c_2().c());
        datePicker.setMinDate(new c_2().b(80).c());

        // The profile value is applied only on first creation; after recreation the DatePicker
        // restores its own selection.
        if (savedInstanceState == null) {
            u start = getSmokerProfile().getStart();
            // DatePicker months are 0-based, so one is subtracted here and added back in onAccept.
            datePicker.updateDate(start.g(), start.h() - 1, start.i());
        }

        return root;
    }

    @Override
    protected void onAccept() {
        // Converts the DatePicker's 0-based month, so getMonth() 0 becomes month 1.
        u start = new u(datePicker.getYear(), (datePicker.getMonth() + 1), datePicker.getDayOfMonth());
        getSmokerProfile().setStart(start);

        BaseAcceptFragment next;
        if (isStillSmoking()) {
            next = new HowManyCigsFragment();
        } else {
            next = new ProfilingDateEndFragment();
        }
        // Added to the back stack so Back returns to this step with the reverse slide.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_left_in, R.animator.slide_left_out, R.animator.slide_right_in, R.animator.slide_right_out)
                .replace(R.id.container, next)
                .addToBackStack(null)
                .commit();
    }
}
