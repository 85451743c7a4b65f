/*
 * Holds the logo and label views of one category row for the RecyclerView, found once by id when
 * the row is created and reused each time it is rebound.
 */
package com.obdarix.app.preferences;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.app.R;

class CategoryAppViewHolder extends RecyclerView.ViewHolder {
    final TextView label;
    final ImageView logo;

    public CategoryAppViewHolder(View itemView) {
        super(itemView);
        this.logo = (ImageView) itemView.findViewById(R.id.apps_logo);
        this.label = (TextView) itemView.findViewById(R.id.apps_label);
    }
}
