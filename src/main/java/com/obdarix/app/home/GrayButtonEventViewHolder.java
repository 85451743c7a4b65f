/*
 * Button event row with a gray button background and a darker title, whose button clicks go to a
 * GrayButtonClickListener given this holder.
 */
package com.obdarix.app.home;

import android.view.View;
import android.widget.TextView;

import com.obdarix.app.R;

/**
 * View layout for user requests, same as {@link com.obdarix.app.home.ButtonEventViewHolder},
 * with a different color.
 *
 * @see com.obdarix.app.home.ButtonEventViewHolder
 */
public class GrayButtonEventViewHolder extends ButtonEventViewHolder {

    public GrayButtonEventViewHolder(View view, EventAdapter adapter) {
        super(view, adapter);
        // Set in the constructor, so each holder gets one listener that stays through rebinding to
        // other events.
        getButton().setOnClickListener(new GrayButtonClickListener(this));
        getButton().setBackgroundResource(R.drawable.event_bg_gray_btn);

        TextView titleText = (TextView) view.findViewById(R.id.event_title);
        titleText.setTextColor(android.support.v4.content.ContextCompat.getColor(titleText.getContext(),
                R.color.gray_darker));
    }

}
