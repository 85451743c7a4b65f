/*
 * View holder for limit operation events. bind formats the event's text key through formatTemplate
 * with the whole event data and shows the result in the limit view. The type key then chooses the
 * puffs or nicotine background and the title colour. Tapping the card opens the goals page of
 * DrawerActivity through the nested listener.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;

/***
 * Holder for limit operation events.
 */
public class LimitOperationCard extends ShareableEventHolder {

    private final TextView limitView;
    private final TextView titleView;

    public LimitOperationCard(View itemView, EventAdapter adapter) {
        super(itemView, adapter);
        limitView = (TextView) itemView.findViewById(R.id.event_limit);
        titleView = (TextView) itemView.findViewById(R.id.event_title);
        // Registered once in the constructor, so every bind of this holder keeps the same tap
        // action.
        itemView.setOnClickListener(new OperationGoalsClickListener(this));
    }

    @Override
    protected int getShareTextRes() {
        return R.string.event_share_limit_operation;
    }

    @Override
    protected String getShareAction() {
        return "action_limitOperation_share";
    }

    @Override
    public void bind(JsonObject data) {
        super.bind(data);
        LimitTextData item = getGson().fromJson(data, LimitTextData.class);
        // The raw JSON goes in along with the text key, and the limit view shows the formatted
        // result, not the raw text.
        String textToDisplay = formatTemplate(data, item.text);
        limitView.setText(textToDisplay);

        // Only the exact value "puffs" picks the puffs style. Null or any other type falls to the
        // nicotine style.
        if ("puffs".equals(item.type)) {
            limitView.setBackgroundResource(R.drawable.event_bg_limit_puffs);
            titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.teal));
        } else {
            limitView.setBackgroundResource(R.drawable.event_bg_limit_nicotine);
            titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.salmon));
        }
    }

    /**
     * Static, so it keeps no hidden reference to an outer instance, only the card it was given. It
     * builds the same goals intent as GoalsClickListener.
     */
    static class OperationGoalsClickListener implements View.OnClickListener {
        final LimitOperationCard owner;

        OperationGoalsClickListener(LimitOperationCard owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            Activity activity = owner.getAdapter().getActivity();
            Intent intent = new Intent(activity, DrawerActivity.class);
            intent.putExtra("Drawer.drawerItem", "Drawer.goals");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
}
