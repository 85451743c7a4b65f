/*
 * Plain holder for the trailing row after the trend records; it binds nothing.
 */
package com.obdarix.app.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class LoadingViewHolder extends RecyclerView.ViewHolder
{
	public LoadingViewHolder(View item)
	{
		super(item);
	}
}
