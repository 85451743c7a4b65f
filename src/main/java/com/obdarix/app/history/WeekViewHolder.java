/*
 * Holds one day row's views, looked up once when the row is created so WeekAdapter can bind text,
 * bars and offsets without repeated findViewById calls. The adapter measures and moves the three
 * frames. The widths of the nicotine and colors frames set the shared offset, the colors frame is
 * translated to expand or collapse the row, and the bars frame is resized to the offset.
 */
package com.obdarix.app.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ui.view.WeekBars;

class WeekViewHolder extends RecyclerView.ViewHolder
    {
        final TextView dayLabel;
        final TextView nicotineText;
        final TextView puffsText;
        final TextView firstText;
        final TextView lastText;
        final WeekBars bars;
        final View nicotineFrame;
        final View colorsFrame;
        final View barsFrame;

        WeekViewHolder(View v)
        {
            super(v);
            dayLabel = (TextView) v.findViewById(R.id.week_day);
            nicotineText = (TextView) v.findViewById(R.id.week_nicotine);
            puffsText = (TextView) v.findViewById(R.id.week_puffs);
            firstText = (TextView) v.findViewById(R.id.week_first);
            lastText = (TextView) v.findViewById(R.id.week_last);
            nicotineFrame = v.findViewById(R.id.week_nicotine_frame);
            colorsFrame = v.findViewById(R.id.week_colors_frame);
            barsFrame = v.findViewById(R.id.week_bars_frame);
            bars = (WeekBars) v.findViewById(R.id.week_bars);
        }
    }
