/*
 * Date row shown above each event; the adapter fills it through setDateTime with the event's date,
 * not through bind.
 */
package com.obdarix.app.home;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.R;

/**
 * View layout for the date row displayed before each event.
 */
public class TimeEventViewHolder extends EventViewHolder {

    /**
     * Static, so one set of formatters serves every row.
     */
    private static final org.joda.time.format.DateTimeFormatter timeFormatter = org.joda.time.format.DateTimeFormat.shortTime();
    private static final org.joda.time.format.DateTimeFormatter weekdayFormatter = org.joda.time.format.DateTimeFormat.forPattern("EEEE");
    private static final org.joda.time.format.DateTimeFormatter dateFormatter = org.joda.time.format.DateTimeFormat.longDate();

    private final TextView timeText;

    public TimeEventViewHolder(View view, EventAdapter adapter) {
        super(view, adapter);
        timeText = (TextView) view.findViewById(R.id.event_time);
    }

    @Override
    public void bind(JsonObject data) {
        // the time is set through setDateTime()
    }

    void setDateTime(org.joda.time.DateTime dt) {
        // Counts calendar days between the event's local date and today, so an event yesterday at
        // 22:00 gives 1 even under 24 hours later. 0 shows the time only, 1 the "yesterday" string
        // and the time, 2 to 6 the weekday and the time, and 7 or more the long date alone; a
        // future date gives a negative diff and takes the weekday branch.
        int diff = org.joda.time.Days.daysBetween(dt.toLocalDate(), new org.joda.time.LocalDate()).getDays();
        if (diff == 0) {
            timeText.setText(timeFormatter.print(dt));
        } else if (diff == 1) {
            timeText.setText(
                    timeText.getContext().getString(R.string.g_yesterday) + ", " +
                            timeFormatter.print(dt)
            );
        } else if (diff < 7) {
            timeText.setText(
                    weekdayFormatter.print(dt) + ", " +
                            timeFormatter.print(dt)
            );
        } else {
            timeText.setText(dateFormatter.print(dt));
        }
    }

}
