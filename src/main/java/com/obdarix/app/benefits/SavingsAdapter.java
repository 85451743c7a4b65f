/*
 * Binds SavingsItem rows to a RecyclerView list: each row shows a title, a subtitle telling how
 * far its date lies from today, and a progress bar whose fill and color follow the row's percent.
 * The owning SavingsFragment supplies the view holder type, the strings and the activity used for
 * colors and relative-time text. setItems swaps the whole list and redraws every row.
 */
package com.obdarix.app.benefits;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ui.DisplayUtils;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;

import java.util.Collections;
import java.util.List;

class SavingsAdapter extends RecyclerView.Adapter<SavingsFragment.ViewHolder> {
    final SavingsFragment fragment;
    /**
     * Starts empty so getItemCount returns 0 before the first setItems call.
     */
    private List<SavingsItem> items = Collections.emptyList();

    /**
     * Resolved once in the constructor, so the fragment must already have its activity when the
     * adapter is built.
     */
    private final int redColor, orangeColor, greenColor;

    SavingsAdapter(SavingsFragment fragment) {
        this.fragment = fragment;
        redColor = ContextCompat.getColor(fragment.getActivity(), R.color.red);
        orangeColor = ContextCompat.getColor(fragment.getActivity(), R.color.orange);
        greenColor = ContextCompat.getColor(fragment.getActivity(), R.color.green);
    }

    public void setItems(List<SavingsItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SavingsFragment.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.benefits_savings_item, parent, false);
        return new SavingsFragment.ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(SavingsFragment.ViewHolder holder, int position) {
        SavingsItem item = items.get(position);
        holder.title.setText(item.title);
        // Casting truncates, so 99.9 becomes 99 and setSubtitle words the date as not yet reached.
        int percent = (int)item.percent;

        setSubtitle(holder.subtitle, item.date, percent);

        applyProgress(holder.progressBar, percent);
    }

    /**
     * A null date clears the text; a date equal to today shows the today string; any other date is
     * shown as relative time, worded as past only when percent is exactly 100 and as future
     * otherwise.
     */
    private void setSubtitle(TextView subtitle, String dateStr, int percent) {
        if (dateStr == null) {
            subtitle.setText(null);
        } else {
            // Only the leading yyyy-MM-dd part of the string is read.
            LocalDate date = DateUtils2.parseDate(dateStr);
            if (date.equals(new LocalDate())) {
                subtitle.setText(fragment.getString(R.string.g_today));
            } else {
                String ago = AppUtils.formatTimeAgo(date, fragment.getActivity());
                if (percent == 100)
                    subtitle.setText(fragment.getString(R.string.benefits_date_past, ago));
                else
                    subtitle.setText(fragment.getString(R.string.benefits_date_future, ago));
            }
        }
    }

    private void applyProgress(ProgressBar progressBar, int percent) {
        int color;
        // Two-segment gradient: percent 25 gives fraction 0.5 between red and orange, 75 gives 0.5
        // between orange and green, and 100 gives full green.
        if (percent < 50) {
            // less than 50%: red to orange
            color = DisplayUtils.interpolateColor(percent*2f/100f, redColor, orangeColor);
        } else {
            // more than or equal to 50%: orange to green
            color = DisplayUtils.interpolateColor((percent-50)*2f/100f, orangeColor, greenColor);
        }
        // A fresh drawable on each bind replaces the color a recycled holder kept from its
        // previous row; the clip reveals the color from the start edge in proportion to the
        // progress level.
        Drawable drawable = new ClipDrawable(new ColorDrawable(color), Gravity.START, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(drawable);

        // reset to 0 before applying the new value
        progressBar.setProgress(0);
        // ProgressBar ignores a setProgress call with its current value, so the reset makes the
        // new drawable receive its level even when percent matches the old one.
        progressBar.setProgress(percent);
    }
}
