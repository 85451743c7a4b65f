/*
 * View holder for limit failed events, shared through its share text resource and tracked action.
 * bind reads type_of_limit: "puffs" colours the title teal, and anything else, including a missing
 * key, colours it salmon. It then swaps the matching placeholder word in the title for the
 * localized name.
 */
package com.obdarix.app.home;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.R;

/***
 * Holder for limit failed events.
 */
public class LimitFailedCard extends ShareableEventHolder{

    private final TextView titleView;

    public LimitFailedCard(View itemView, EventAdapter adapter) {
        super(itemView, adapter);
        titleView = (TextView) itemView.findViewById(R.id.event_title);
    }

    @Override
    protected int getShareTextRes() {
        return R.string.event_share_limit_failed;
    }

    @Override
    protected String getShareAction() {
        return "action_limitFailed_share";
    }

    @Override
    public void bind(JsonObject data) {
        super.bind(data);
        LimitTypeData item = getGson().fromJson(data, LimitTypeData.class);
        if ("puffs".equals(item.typeOfLimit)) {
            titleView.setTextColor(
                    ContextCompat.getColor(titleView.getContext(), R.color.teal));
            replaceText(getAdapter().getContext().getString(R.string.g_puffs_up),
                    "puffs",
                    getTitleView());

        } else {
            titleView.setTextColor(
                    ContextCompat.getColor(titleView.getContext(), R.color.salmon));
            replaceText(getAdapter().getContext().getString(R.string.history_nicotine),
                    "nicotine",
                    getTitleView());

        }
    }

    /**
     * Replaces each occurrence of the placeholder in txt with data. Text without the placeholder
     * is left as it was, so a title that has already been replaced is not changed again.
     */
    private void replaceText(String data, String replacement, TextView txt) {
        String initialText = txt.getText().toString();
        if (initialText.contains(replacement)) {
            txt.setText(initialText.replace(replacement, data));
        }

    }
}
