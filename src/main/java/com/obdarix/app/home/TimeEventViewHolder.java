package com.obdarix.app.home;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.R;

/**
 * View layout for the date row displayed before each event.
 */
public class TimeEventViewHolder extends EventViewHolder {

    private static final g.a.a.e.d_2 timeFormatter = g.a.a.e.a_2.b();
    private static final g.a.a.e.d_2 weekdayFormatter = g.a.a.e.a_2.a("EEEE");
    private static final g.a.a.e.d_2 dateFormatter = g.a.a.e.a_2.f();

    private final TextView timeText;

    public TimeEventViewHolder(View view, EventAdapter adapter) {
        super(view, adapter);
        timeText = (TextView) view.findViewById(R.id.event_time);
    }

    /**
     * Time rows are filled by bindEventHolder through setDateTime, never through bind.
     */
    @Override
    public void bind(JsonObject data) {
        // the time is set through setDateTime()
    }

    /**
     * A diff of 0 shows the time only, 1 adds "yesterday", anything below 7 (negatives included)
     * adds the weekday, and larger values show the date only.
     */
    void setDateTime(g.a.a.c_2 dt) {
        int diff = g.a.a.l.a(dt.h_(), new g.a.a.u()).c();
        if (diff == 0) {
            timeText.setText(timeFormatter.a(dt));
        } else if (diff == 1) {
            timeText.setText(
                    timeText.getContext().getString(R.string.g_yesterday) + ", " +
                            timeFormatter.a(dt)
            );
        } else if (diff < 7) {
            timeText.setText(
                    weekdayFormatter.a(dt) + ", " +
                            timeFormatter.a(dt)
            );
        } else {
            timeText.setText(dateFormatter.a(dt));
        }
    }

}
