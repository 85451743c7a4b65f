/*
 * Base row holder tied to its EventAdapter, which supplies the user id and host activity;
 * subclasses fill the row in bind from the event's JSON.
 */
package com.obdarix.app.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdarix.app.ObdarixApp;

public abstract class EventViewHolder extends RecyclerView.ViewHolder {

    private final EventAdapter adapter;

    public EventViewHolder(View itemView, EventAdapter adapter) {
        super(itemView);
        // A null adapter fails at construction rather than on first use.
        if (adapter == null) {
            throw new NullPointerException();
        }
        this.adapter = adapter;
    }

    protected EventAdapter getAdapter() {
        return adapter;
    }

    public long getUserId() {
        return adapter.getUserId();
    }

    /**
     * Sends a "ui_action" / "event_press" analytics hit labelled with the given action.
     */
    protected void trackAction(String action) {
        ObdarixApp.getInstance().getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("event_press")
                .setLabel(action)
                .build());
    }

    public abstract void bind(JsonObject eventData);

}
