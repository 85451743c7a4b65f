/*
 * View holder for a type label event. bind colours the title teal for "puff" and salmon otherwise.
 * It then swaps the matching placeholder in the title for the localized name, and makes a tap
 * anywhere on the card open the goals page.
 */
package com.obdarix.app.home;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.R;

public class TypeLabelCard extends BaseCard {

    public TypeLabelCard(View itemView, EventAdapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void bind(JsonObject data) {
        super.bind(data);
        TypeData item = getGson().fromJson(data, TypeData.class);
        // Only the exact value "puff" matches; "puffs", null or any other value takes the nicotine
        // branch.
        if ("puff".equals(item.type)) {
            getTitleView().setTextColor(
                    ContextCompat.getColor(getTitleView().getContext(), R.color.teal));
            replaceText(getAdapter().getContext().getString(R.string.g_puffs_up),
                    "puff",
                    getTitleView());
        } else {
            getTitleView().setTextColor(
                    ContextCompat.getColor(getTitleView().getContext(), R.color.salmon));
            replaceText(getAdapter().getContext().getString(R.string.history_nicotine),
                    "nicotine",
                    getTitleView());
        }
        // A new listener is set on each bind, and it replaces the one set before.
        itemView.setOnClickListener(new GoalsClickListener(this));
    }


    /**
     * Replaces each occurrence of the placeholder in txt with data, and leaves the text unchanged
     * when the placeholder is absent.
     */
    private void replaceText(String data, String replacement, TextView txt) {
        String initialText = txt.getText().toString();
        if (initialText.contains(replacement)) {
            txt.setText(initialText.replace(replacement, data));
        }

    }

}
