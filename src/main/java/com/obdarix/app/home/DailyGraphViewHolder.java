/*
 * Binds one daily-summary card of the home feed: the member's picture and four tiles for savings,
 * health, progression and time since the last event. bind rewrites the item's date into a long
 * localized form, passes that item to the base card, then maps it onto EventSummary to fill each
 * tile. A tile with no value shows "-" and a gray-tinted icon. The userId kept by bind is what a
 * click on the card opens in the team profile screen.
 */
package com.obdarix.app.home;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.R;
import com.obdarix.app.profile.TeamProfileActivity;
import com.obdarix.app.ui.view.ProfilePictureView;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.DateUtils2;

import java.text.NumberFormat;

import org.joda.time.LocalDate;

public class DailyGraphViewHolder extends BaseCard {

    /**
     * Set to zero fraction digits in the constructor, so 12.6 is rounded and shown as 13 with the
     * locale's currency symbol.
     */
    protected final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
    /**
     * SRC_IN keeps each icon's shape and alpha but paints it light gray; bind applies it to empty
     * tiles and clears it on filled ones.
     */
    protected final PorterDuffColorFilter grayFilter;

    private final ProfilePictureView picture;
    private final TextView smokeText;
    private final ImageView smokeIcon;
    private final TextView savingsText;
    private final ImageView savingsIcon;
    private final TextView vitalsText;
    private final ImageView vitalsIcon;
    private final TextView progressText;
    private final ImageView progressIcon;
    private final View vitalsFrame;

    /**
     * Copied from the summary on each bind and read by the card click listener; it stays 0 until
     * the first bind.
     */
    long userId;

    public DailyGraphViewHolder(View itemView, EventAdapter adapter) {
        super(itemView, adapter);

        currencyFormat.setMaximumFractionDigits(0);

        int gray = android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.gray_light);
        grayFilter = new PorterDuffColorFilter(gray, PorterDuff.Mode.SRC_IN);

        picture = (ProfilePictureView) itemView.findViewById(R.id.event_pic);

        smokeText = (TextView) itemView.findViewById(R.id.event_smoke);
        smokeIcon = (ImageView) itemView.findViewById(R.id.event_smoke_pic);

        savingsText = (TextView) itemView.findViewById(R.id.event_savings);
        savingsIcon = (ImageView) itemView.findViewById(R.id.event_savings_pic);

        vitalsText = (TextView) itemView.findViewById(R.id.event_vitals);
        vitalsIcon = (ImageView) itemView.findViewById(R.id.event_vitals_pic);

        progressText = (TextView) itemView.findViewById(R.id.event_progress);
        progressIcon = (ImageView) itemView.findViewById(R.id.event_progress_pic);

        vitalsFrame = itemView.findViewById(R.id.event_vitals_frame);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamProfileActivity.start(getAdapter().getActivity(), userId);
                trackAction("action_userDailyGraph_profil");
            }
        });

        // With the adapter's header shown, the savings tile takes a left-edge background, and bind
        // hides the vitals tile.
        if (adapter.isHeaderVisible()) {
            itemView.findViewById(R.id.event_savings_frame).setBackgroundResource(
                    R.drawable.event_bg_savings_left);
        }
    }

    @Override
    public void bind(JsonObject feedItem) {
        // Reformat the date field of a copy of the item before binding it.
        JsonObject usedFeedItem = getGson().fromJson(feedItem, JsonObject.class);
        // The item must carry a "date" string; Joda's long date style prints it in the default
        // locale before the base card binds it.
        LocalDate date = DateUtils2.parseDate(usedFeedItem.get("date").getAsString());
        usedFeedItem.addProperty("date", org.joda.time.format.DateTimeFormat.longDate().print(date));

        super.bind(usedFeedItem);

        EventSummary summary = getGson().fromJson(usedFeedItem, EventSummary.class);

        userId = summary.userId;

        picture.setInitials(summary.firstName, summary.lastName);
        picture.setImageUrl(summary.pictureUrl);

        // Each tile sets both its text and its icon tint in every branch because a reused holder
        // may still show the previous item's state.
        if (summary.money != null) {
            savingsText.setText(currencyFormat.format(summary.money));
            savingsIcon.clearColorFilter();
        } else {
            savingsText.setText("-");
            savingsIcon.setColorFilter(grayFilter);
        }

        if (summary.health != null) {
            vitalsText.setText(summary.health + "%");
            vitalsIcon.clearColorFilter();
        } else {
            vitalsText.setText("-");
            vitalsIcon.setColorFilter(grayFilter);
        }

        if (summary.progression != null) {
            // For example 45.6 prints as "46%"; 100 gives 100 / 200 * 90 = 45 degrees, while 300
            // gives 135 and is held at 90.
            progressText.setText(String.format("%.0f%%", summary.progression));
            // 200% progression maps to a quarter turn, capped at 90 degrees.
            float baseshit = summary.progression / 200 * 90;
            float rotation = baseshit > 90 ? 90 : baseshit;
            progressIcon.setRotation(rotation);
            progressIcon.clearColorFilter();
        } else {
            progressText.setText("-");
            // Resets a turn left by a previous item so an empty tile shows the icon upright.
            progressIcon.setRotation(0);
            progressIcon.setColorFilter(grayFilter);
        }

        if (summary.getLastEventDate() == null) {
            smokeText.setText("-");
            smokeIcon.setColorFilter(grayFilter);
        } else {
            // The last event date is moved back one day before AppUtils formats the span from it.
            smokeText.setText(AppUtils.formatTimeSpan(summary.getLastEventDate().minusDays(
                    1), smokeText.getContext(), false, true));
            smokeIcon.clearColorFilter();
        }

        // Checked on every bind so the vitals tile follows the current header state.
        vitalsFrame.setVisibility(getAdapter().isHeaderVisible() ? View.GONE : View.VISIBLE);
    }
}
