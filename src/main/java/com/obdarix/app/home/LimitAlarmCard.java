/*
 * View holder for limit alarm events, shared through its share text resource and tracked action.
 * The constructor sets the limit label and its orange background once. bind picks a teal or salmon
 * title colour from type_of_limit. It then swaps the placeholder word puffs or nicotine in the
 * limit and title texts for the localized name.
 */
package com.obdarix.app.home;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.R;

/***
 * Holder for limit alarm events.
 */
public class LimitAlarmCard extends ShareableEventHolder {

    private final TextView titleView;

    public LimitAlarmCard(View itemView, EventAdapter adapter) {
        super(itemView, adapter);
        TextView limitView = (TextView) itemView.findViewById(R.id.event_limit);
        // The alarm always shows a fixed 80% label.
        limitView.setText("80%");
        limitView.setBackgroundResource(R.drawable.event_bg_orange);
        titleView = (TextView) itemView.findViewById(R.id.event_title);
    }

    @Override
    protected int getShareTextRes() {
        return R.string.event_share_limit_alarm;
    }

    @Override
    protected String getShareAction() {
        return "action_limitAlarm_share";
    }

    @Override
    public void bind(JsonObject data) {
        super.bind(data);
        TypeOfLimitData item = getGson().fromJson(data, TypeOfLimitData.class);
        // Only the exact value "puffs" matches. A missing key or any other value takes the
        // nicotine branch.
        if ("puffs".equals(item.typeOfLimit)) {
            titleView.setTextColor(
                    ContextCompat.getColor(titleView.getContext(), R.color.teal));
            String puffs = getAdapter().getContext().getString(R.string.g_puffs_up);
            // The limit text gets the lower-case name; the title gets the name as written.
            replaceText(puffs.toLowerCase(),
                    "puffs",
                    getLimitView());
            replaceText(puffs,
                    "puffs",
                    getTitleView());
        } else {
            titleView.setTextColor(
                    ContextCompat.getColor(titleView.getContext(), R.color.salmon));
            String nicotineName = getAdapter().getContext().getString(R.string.history_nicotine);
            replaceText(nicotineName.toLowerCase(),
                    "nicotine",
                    getLimitView());
            replaceText(nicotineName,
                    "nicotine",
                    getTitleView());

        }
    }


    /**
     * Replaces each occurrence of the placeholder in txt with data. When the placeholder is
     * absent, the text is left unchanged. Example: "puffs limit" with data "Puffs" becomes "Puffs
     * limit".
     */
    private void replaceText(String data, String replacement, TextView txt) {
        String initialText = txt.getText().toString();
        if (initialText.contains(replacement)) {
            txt.setText(initialText.replace(replacement, data));
        }

    }
}
