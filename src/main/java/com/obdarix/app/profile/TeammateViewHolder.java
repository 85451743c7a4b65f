/*
 * Plain holder for a teammate row, kept in the row view's tag by TeammateAdapter. It looks up the
 * picture, name, icon area, four stat texts with their icons and the add button once. It gives
 * each stat text the same minimum text size.
 */
package com.obdarix.app.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ui.view.AutoResizeTextView;
import com.obdarix.app.ui.view.ProfilePictureView;

class TeammateViewHolder {
    protected final ProfilePictureView picture;
    protected final TextView nameView;
    protected final View iconsView;

    protected final AutoResizeTextView smokeView;
    protected final AutoResizeTextView vitalsView;
    protected final AutoResizeTextView moneyView;
    protected final AutoResizeTextView progressView;

    protected final ImageView smokePic;
    protected final ImageView vitalsPic;
    protected final ImageView moneyPic;
    protected final ImageView progressPic;

    protected final ImageView addButton;

    public TeammateViewHolder(View convertView) {
        picture = (ProfilePictureView) convertView.findViewById(R.id.team_picture);
        nameView = (TextView) convertView.findViewById(R.id.team_name);
        iconsView = convertView.findViewById(R.id.team_icons);

        // Converts 8 density-independent pixels to raw pixels using the screen density, so a
        // density of 2.0 gives 16 px.
        final float minTextSize = 8.0f * convertView.getResources().getDisplayMetrics().density;
        smokeView = (AutoResizeTextView) convertView.findViewById(R.id.team_smoke);
        smokeView.setMinTextSize(minTextSize);

        vitalsView = (AutoResizeTextView) convertView.findViewById(R.id.team_vitals);
        vitalsView.setMinTextSize(minTextSize);

        moneyView = (AutoResizeTextView) convertView.findViewById(R.id.team_money);
        moneyView.setMinTextSize(minTextSize);

        progressView = (AutoResizeTextView) convertView.findViewById(R.id.team_progress);
        progressView.setMinTextSize(minTextSize);

        smokePic = (ImageView) convertView.findViewById(R.id.team_smoke_pic);
        vitalsPic = (ImageView) convertView.findViewById(R.id.team_vitals_pic);
        moneyPic = (ImageView) convertView.findViewById(R.id.team_money_pic);
        progressPic = (ImageView) convertView.findViewById(R.id.team_progress_pic);

        addButton = (ImageView) convertView.findViewById(R.id.team_add);
    }

    /**
     * Hides both the vitals text and its icon; GONE also removes them from layout, not just from
     * view.
     */
    void hideVitals() {
        vitalsView.setVisibility(View.GONE);
        vitalsPic.setVisibility(View.GONE);
    }
}
