/*
 * Row summing up one day of puffs. bind parses the JSON again, rewrites its "date" into a long
 * localized date before BaseCard sees it, then reads the puff count, nicotine, first and last
 * times and bar values through DailyGraphResponse. A click opens DrawerActivity on history and
 * sends an analytics action.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.ui.view.WeekBars;
import com.obdarix.app.util.DateUtils2;

/**
 * View layout for daily puffs data.
 */
public class WeekSummaryEventViewHolder extends BaseCard {

    private final TextView nicotineText;
    private final TextView puffsText;

    private final TextView firstText;
    private final TextView lastText;

    private final WeekBars weekBars;

    /**
     * Prints short times, used for the first and last timestamps.
     */
    private final org.joda.time.format.DateTimeFormatter dateFormatter = org.joda.time.format.DateTimeFormat.shortTime();

    public WeekSummaryEventViewHolder(View view, EventAdapter adapter) {
        super(view, adapter);
        nicotineText = (TextView) view.findViewById(R.id.event_nicotine);
        puffsText = (TextView) view.findViewById(R.id.event_puffs);
        firstText = (TextView) view.findViewById(R.id.event_first);
        lastText = (TextView) view.findViewById(R.id.event_last);
        weekBars = (WeekBars) view.findViewById(R.id.event_bars);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getAdapter().getActivity();
                Intent intent = new Intent(activity, DrawerActivity.class);
                intent.putExtra("Drawer.drawerItem", "Drawer.history");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);

                trackAction("action_userDailyGraph_showGraph");
            }
        });
    }

    @Override
    public void bind(JsonObject raw) {
        // Parsed again into a JsonObject; the "date" rewrite below is made on this object, which
        // feeds both super.bind and DailyGraphResponse.
        JsonObject data = getGson().fromJson(raw, JsonObject.class);
        // "date" must be present as a string DateUtils2.parseDate accepts; otherwise bind throws
        // and the adapter logs the failure.
        org.joda.time.LocalDate dt = DateUtils2.parseDate(data.get("date").getAsString());
        data.addProperty("date", org.joda.time.format.DateTimeFormat.longDate().print(dt));

        super.bind(data);

        DailyGraphResponse parsed = getGson().fromJson(data, DailyGraphResponse.class);

        puffsText.setText(String.format("%d", parsed.puffCount));
        // Uses the default locale and one decimal, e.g. 2.25 shows as "2.3", or "2,3" where the
        // comma is the decimal mark.
        nicotineText.setText(String.format("%.1f", parsed.nicotine));

        org.joda.time.DateTime first = parsed.getFirstDateTime();
        // A missing first or last time shows "-" instead of a time.
        if (first != null) {
            firstText.setText(dateFormatter.print(first));
        } else {
            firstText.setText("-");
        }

        org.joda.time.DateTime last = parsed.getLastDateTime();
        if (last != null) {
            lastText.setText(dateFormatter.print(last));
        } else {
            lastText.setText("-");
        }

        weekBars.setValues(parsed.graphData);
    }

}
