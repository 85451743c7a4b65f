/*
 * Holder for the trailing loading row; it carries no data, so bind does nothing.
 */
package com.obdarix.app.home;

import android.view.View;

import com.google.gson.JsonObject;

class LoadingEventViewHolder extends EventViewHolder {

    public LoadingEventViewHolder(View view, EventAdapter adapter) {
        super(view, adapter);
    }

    @Override
    public void bind(JsonObject data) {
    }

}
