/*
 * Row showing the cigarettes left before the limit: BaseCard fills the shared fields, then "rcigs"
 * is read through CigaretteLimitResponse into the limit badge and the title is tinted. A click
 * anywhere on the row opens DrawerActivity on its history item.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;

/**
 * View layout for cigarette limits.
 * <p/>
 * e.g. "remaining cigarettes before reaching your daily limit"
 */
public class LimitEventViewHolder extends BaseCard {

    private final TextView limitText;
    private final TextView titleText;

    public LimitEventViewHolder(View view, EventAdapter adapter) {
        super(view, adapter);

        limitText = (TextView) view.findViewById(R.id.event_limit);
        titleText = (TextView) view.findViewById(R.id.event_title);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getAdapter().getActivity();
                Intent intent = new Intent(activity, DrawerActivity.class);
                intent.putExtra("Drawer.drawerItem", "Drawer.history");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void bind(JsonObject eventData) {
        super.bind(eventData);

        // A missing "rcigs" leaves Gson's int at its default 0, so the badge shows "0".
        CigaretteLimitResponse data = getGson().fromJson(eventData, CigaretteLimitResponse.class);
        limitText.setText(String.valueOf(data.remainingCigs));
        // Background and title color are set on every bind, so a recycled view always ends up with
        // these values.
        limitText.setBackgroundResource(R.drawable.event_bg_limit_cigs);
        titleText.setTextColor(android.support.v4.content.ContextCompat.getColor(titleText.getContext(), R.color.green_grayish));
    }

}
