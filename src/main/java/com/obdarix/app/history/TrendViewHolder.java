/*
 * Looks up the two date labels and two bars of one trend row once, when the view is inflated, so
 * the adapter can rebind a recycled row without searching its view tree again.
 */
package com.obdarix.app.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ui.view.TrendBar;

class TrendViewHolder extends RecyclerView.ViewHolder
{
	final TextView dateTop;
	final TextView dateBottom;
	final TrendBar barTop;
	final TrendBar barBottom;


	public TrendViewHolder(View item)
	{
		super(item);
		dateTop = (TextView) item.findViewById(R.id.trend_date_top);
		dateBottom = (TextView) item.findViewById(R.id.trend_date_bottom);
		barTop = (TrendBar) item.findViewById(R.id.trend_bar_top_front);
		barBottom = (TrendBar) item.findViewById(R.id.trend_bar_bottom_front);
	}
}
