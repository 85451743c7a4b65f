package com.obdarix.app.home;

import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.obdarix.app.R;

/**
 * View layout for events with a button.
 */
public class ButtonEventViewHolder extends BaseCard {

    private final Button button;

    public ButtonEventViewHolder(View view, EventAdapter adapter) {
        super(view, adapter);

        button = (Button) view.findViewById(R.id.event_button);
    }

    @Override
    public void bind(JsonObject eventData) {
        super.bind(eventData);

        // The raw text comes from "text_button"; formatTemplate also gets the whole event
        // object.
        ButtonTextResponse data = getGson().fromJson(eventData, ButtonTextResponse.class);
        String buttonText = data.buttonText == null ? null : formatTemplate(eventData, data.buttonText);
        button.setText(buttonText);
    }

    /**
     * Exposed so subclasses can set the click listener and background.
     */
    protected Button getButton() {
        return button;
    }

}
