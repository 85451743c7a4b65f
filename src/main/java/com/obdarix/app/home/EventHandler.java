/*
 * Factory hook that builds the card view holder for one event type, tied to the given adapter.
 */
package com.obdarix.app.home;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public interface EventHandler {
	EventViewHolder createHolder(LayoutInflater inf, ViewGroup parent, EventAdapter adapter);
}
