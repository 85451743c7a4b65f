/*
 * Builds the day rows for TrendsDetailsFragment by reading the fragment's week and selectedIndex
 * directly, without keeping its own copy, so the item count and content follow whatever the
 * fragment last set. Each row shows the day, nicotine, puffs and first and last times. A colors
 * panel is shifted right by a shared offset measured from the first laid-out row. Tapping a row
 * slides its panel back and closes any other open row, so at most one row is expanded.
 */
package com.obdarix.app.history;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.R;

import java.util.List;

class WeekAdapter extends RecyclerView.Adapter
{
    final TrendsDetailsFragment fragment;

    /**
     * Pattern E gives the short day name, for example "Mon", and bindWeek keeps only its first
     * letter, uppercased. Both formats follow the default locale.
     */
    private final org.joda.time.format.DateTimeFormatter dayFormat = org.joda.time.format.DateTimeFormat.forPattern("E");
    private final org.joda.time.format.DateTimeFormatter timeFormat = org.joda.time.format.DateTimeFormat.shortTime();

    /**
     * Adapter position of the expanded row, or -1 when no row is expanded.
     */
    int expandedPosition = -1;
    /**
     * Pixel shift for collapsed panels, 0 until measured. Once set, every row reuses it.
     */
    int offset;

    WeekAdapter(TrendsDetailsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWeekHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWeek((WeekViewHolder) holder, position);
    }

    void notifyWeekChanged()
    {
        collapse();
    }

    void collapse() {
        expandedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fragment.week == null ? 0 : getWeekDays().size();
    }

    public WeekViewHolder createWeekHolder(ViewGroup container, int i) {
        final View v = LayoutInflater.from(container.getContext())
                .inflate(R.layout.history_week_item, container, false);
        return new WeekViewHolder(v);
    }

    public void bindWeek(final WeekViewHolder holder, final int position)
    {
        final DayStats day = getDay(position);
        holder.dayLabel.setText(dayFormat.print(day.getDate()).substring(0, 1).toUpperCase());
        holder.nicotineText.setText(String.format("%.1f", day.getNicotine()));
        holder.puffsText.setText(String.format("%d", day.getNbPuffs()));

        if (day.getFirst() != null) {
            holder.firstText.setText(timeFormat.print(day.getFirst()));
        } else {
            holder.firstText.setText("-");
        }

        if (day.getLast() != null) {
            holder.lastText.setText(timeFormat.print(day.getLast()));
        } else {
            holder.lastText.setText("-");
        }

        holder.bars.setValues(day.getPuffs());
        if (offset != 0) {
            applyOffset(holder, position);
        }
        else {
            // the offset is only known once the row has been laid out
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    int colorsWidth = holder.colorsFrame.getWidth();
                    int nicotineWidth = holder.nicotineFrame.getWidth();
                    if (colorsWidth > nicotineWidth && nicotineWidth > 0)
                        offset = colorsWidth - nicotineWidth;
                    applyOffset(holder, position);
                }
            });
        }
    }

    private void applyOffset(final WeekViewHolder holder, final int position)
    {
        int width = holder.barsFrame.getLayoutParams().width;
        // The bars frame is resized only when its width differs from the offset, so an unchanged
        // bind does not request a layout.
        if (offset != width) {
            holder.barsFrame.getLayoutParams().width = offset;
            holder.barsFrame.requestLayout();
        }
        if (expandedPosition == position) {
            holder.colorsFrame.setTranslationX(0);
        } else {
            holder.colorsFrame.setTranslationX(offset);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandedPosition == position) {
                    holder.colorsFrame.animate().translationX(offset);
                    expandedPosition = -1;
                } else {
                    // Closing the previous row first keeps at most one row expanded.
                    collapseExpanded();
                    expandedPosition = position;
                    holder.colorsFrame.animate().translationX(0);
                }
            }
        });
    }

    final void collapseExpanded() {
        if (expandedPosition >= 0) {
            // An expanded row that is off screen has no holder to animate, so it is rebound
            // instead. By then expandedPosition is -1, so applyOffset gives it the collapsed
            // translation.
            WeekViewHolder holder = (WeekViewHolder)
                    fragment.recycler.findViewHolderForAdapterPosition(expandedPosition);
            if (holder != null)
                holder.colorsFrame.animate().translationX(offset);
            else
                notifyItemRangeChanged(expandedPosition, 1);
        }
        expandedPosition = -1;
    }


    // model

    private DayStats getDay(int position)
    {
        return getWeekDays().get(position);
    }

    private List<DayStats> getWeekDays()
    {
        return getSource().getDays();
    }

    private WeekSummary getSource()
    {
        switch (fragment.selectedIndex)
        {
            case 1: return fragment.week.getAverageWeek();
            default: return fragment.week.getWeek();
        }
    }
}
