/*
 * Binds VitalsItem rows to a RecyclerView list: title and subtitle text plus a progress bar
 * colored from red through orange to green by the row's percent. A hideProgress switch empties
 * every bar without changing the list, and setItems replaces the whole list; both redraw all rows.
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

import com.obdarix.app.R;
import com.obdarix.app.ui.DisplayUtils;

import java.util.Collections;
import java.util.List;

class VitalsAdapter extends RecyclerView.Adapter<VitalsFragment.ViewHolder> {
    final VitalsFragment fragment;
    /**
     * Empty until setItems, so the list shows no rows before the first load.
     */
    private List<VitalsItem> items = Collections.emptyList();
    private boolean hideProgress;

    /**
     * Read once from the fragment's activity in the constructor, which must therefore be attached.
     */
    private final int redColor, orangeColor, greenColor;

    VitalsAdapter(VitalsFragment fragment) {
        this.fragment = fragment;
        redColor = ContextCompat.getColor(fragment.getActivity(), R.color.red);
        orangeColor = ContextCompat.getColor(fragment.getActivity(), R.color.orange);
        greenColor = ContextCompat.getColor(fragment.getActivity(), R.color.green);
    }

    public void setItems(List<VitalsItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Notifies only on an actual change, so repeated calls with the same value cause no redraw.
     */
    public void setHideProgress(boolean hide) {
        if (hide != hideProgress) {
            hideProgress = hide;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VitalsFragment.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.benefits_vitals_item, parent, false);
        return new VitalsFragment.ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(VitalsFragment.ViewHolder holder, int position) {
        VitalsItem item = items.get(position);
        holder.title.setText(item.title);
        holder.subtitle.setText(item.subtitle);

        if (hideProgress) {
            // Only the level is zeroed; the bar keeps whatever drawable it had.
            holder.progressBar.setProgress(0);
        } else {
            // Truncated to an int, e.g. 49.9 becomes 49 and falls in the red-to-orange half.
            int percent = (int)item.percent;

            int color;
            if (percent < 50) {
                // less than 50%: red to orange
                color = DisplayUtils.interpolateColor(percent*2f/100f, redColor, orangeColor);
            } else {
                // more than or equal to 50%: orange to green
                color = DisplayUtils.interpolateColor((percent-50)*2f/100f, orangeColor, greenColor);
            }
            // A new drawable on each bind replaces the color a recycled holder kept from its
            // previous row.
            Drawable drawable = new ClipDrawable(new ColorDrawable(color), Gravity.START, ClipDrawable.HORIZONTAL);
            holder.progressBar.setProgressDrawable(drawable);

            // reset to 0 before applying the new value
            holder.progressBar.setProgress(0);
            // The preceding reset matters because ProgressBar skips a setProgress call with its
            // current value.
            holder.progressBar.setProgress(percent);
        }
    }
}
