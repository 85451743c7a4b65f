/*
 * Header row of a profile feed, filled from a ProfileData2. It shows the name, a localized "using
 * since" date, a health percentage, money as whole currency units, smoking status or time since
 * quitting, and a progress value that also rotates an icon. The adapter creates it, may call
 * hideVitals right after construction, and binds it through bind(ProfileData2); the JSON bind used
 * for ordinary event rows does nothing here.
 */
package com.obdarix.app.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.R;
import com.obdarix.app.home.EventAdapter;
import com.obdarix.app.home.EventViewHolder;
import com.obdarix.app.util.AppUtils;

import java.text.NumberFormat;

public class ProfileHeaderHolder extends EventViewHolder {

    TextView nameView;
    ImageView iconView;
    TextView userSinceView;
    TextView valueView1;
    TextView valueView2;
    TextView valueView3;
    TextView valueView4;
    TextView valueView4Sub;
    final Button editButton;
    /**
     * Currency format for the default locale with no decimals, so 1234.7 prints as $1,235 in a US
     * locale.
     */
    NumberFormat currencyFormat;
    final View headerFrame;
    private final View vitalsFrame;
    private final View vitalsDivider;


    public ProfileHeaderHolder(View view, EventAdapter adapter) {
        super(view, adapter);

        headerFrame = itemView.findViewById(R.id.profile_header_frame);
        headerFrame.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(view.getContext(), R.color.blue_light));

        currencyFormat = NumberFormat.getCurrencyInstance();
        currencyFormat.setMaximumFractionDigits(0);

        nameView = (TextView) view.findViewById(R.id.prof_name);
        userSinceView = (TextView) view.findViewById(R.id.prof_user_since);
        valueView1= (TextView) view.findViewById(R.id.prof_value1);
        valueView2 = (TextView) view.findViewById(R.id.prof_value2);
        valueView3 = (TextView) view.findViewById(R.id.prof_value3);
        iconView = (ImageView) view.findViewById(R.id.prof_icon3);
        valueView4 = (TextView) view.findViewById(R.id.prof_value4);
        valueView4Sub = (TextView) view.findViewById(R.id.prof_value4_sub);
        editButton = (Button) view.findViewById(R.id.prof_edit_btn);

        vitalsFrame = view.findViewById(R.id.prof_vitals_frame);
        vitalsDivider = view.findViewById(R.id.prof_vitals_divider);
    }

    /**
     * GONE rather than INVISIBLE, so the vitals block and its divider take no space.
     */
    void hideVitals() {
        vitalsFrame.setVisibility(View.GONE);
        vitalsDivider.setVisibility(View.GONE);
    }


    @Override
    public void bind(JsonObject json) {
    }

    /**
     * A null profile leaves every view as it was, so earlier text stays on screen.
     */
    public void bind(ProfileData2 profile) {
        if (profile != null) {
            String name = AppUtils.joinNames(profile.getFirstName(), profile.getLastName());
            nameView.setText(name);

            // The "using since" text is built from getUserSince().
            org.joda.time.LocalDate createdAt = profile.getUserSince();
            if (createdAt != null) {
                // mediumDate follows the device locale.
                String timeAgo = org.joda.time.format.DateTimeFormat.mediumDate().print(createdAt);
                userSinceView.setText(getAdapter().getContext().getString(R.string.prof_using_since) + " " + timeAgo);
            }
            else {
                userSinceView.setText(null);
            }

            // Health is shown with a percent sign appended.
            String health = profile.getHealth() != null ? profile.getHealth() + "%" : "-";
            valueView1.setText(health);

            String money = profile.getMoney() != null ? currencyFormat.format(profile.getMoney()) : "-";
            valueView2.setText(money);

            // Three-way status. Unknown shows a dash, still smoking shows two fixed strings, and a
            // non-smoker with a quit date shows the elapsed time split into number and unit; a
            // non-smoker without a quit date falls back to the dash.
            Boolean stillSmoking = profile.getSmoker();
            if (stillSmoking == null) {
                valueView4.setText("-");
                valueView4Sub.setText(null);
            }
            else if (stillSmoking) {
                valueView4.setText(R.string.prof_still_smoker1);
                valueView4Sub.setText(R.string.prof_still_smoker2);
            }
            else if (profile.getQuitDate() != null) {
                // formatted as "<value> <unit>"
                String duration = AppUtils.formatTimeSpan(profile.getQuitDate().minusDays(1), getAdapter().getContext(), false, false);
                // The quit date is moved back one day before formatting. The first token goes to
                // the large view and the second to the subtitle; any further tokens are dropped.
                String[] parts = duration.split(" ");
                valueView4.setText(parts[0]);
                valueView4Sub.setText(parts[1]);
            }
            else {
                valueView4.setText("-");
                valueView4Sub.setText(null);
            }

            Integer progress = profile.getProgress();
            valueView3.setText(progress != null ? String.valueOf(progress) : "-");

            // 200 maps to a quarter turn, capped at 90 degrees
            float degrees = progress != null ? progress / 200f * 90f : 0;
            if (degrees > 90) {
                degrees = 90f;
            }
            // The -90 shift makes zero progress point at -90 degrees and full progress at 0.
            // Examples: 100 gives 45, then -45; 300 caps at 90, then 0; null gives -90.
            degrees -= 90f;
            iconView.setRotation(degrees);
        }
    }

}
