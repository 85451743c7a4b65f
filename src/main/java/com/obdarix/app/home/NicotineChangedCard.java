/*
 * Shareable view holder for nicotine change events. bind shows the nicotine value with a mg/ml
 * unit in the limit view.
 */
package com.obdarix.app.home;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.R;

public class NicotineChangedCard extends ShareableEventHolder {

    private final TextView limitView;

    public NicotineChangedCard(View itemView, EventAdapter adapter) {
        super(itemView, adapter);
        limitView = (TextView) itemView.findViewById(R.id.event_limit);

    }

    @Override
    protected int getShareTextRes() {
        return R.string.event_share_changed_nicotine;
    }

    @Override
    protected String getShareAction() {
        return "action_nicotineChanged_share";
    }

    @Override
    public void bind(JsonObject data) {
        super.bind(data);
        NicotineData n = getGson().fromJson(data, NicotineData.class);
        // A missing nicotine key binds as 0 and shows "0 mg/ml"; a value of 6 shows "6 mg/ml".
        limitView.setText(n.nicotine + " mg/ml");
    }
}
