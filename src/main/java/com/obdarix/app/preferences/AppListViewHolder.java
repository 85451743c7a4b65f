/*
 * Caches the logo, label and plus icon views of one linked-app list row, so a recycled row needs
 * no further findViewById calls.
 */
package com.obdarix.app.preferences;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.app.R;

class AppListViewHolder {
    final TextView label;
    final ImageView logo;
    final ImageView plusIcon;

    public AppListViewHolder(View itemView) {
        logo = (ImageView) itemView.findViewById(R.id.apps_logo);
        label = (TextView) itemView.findViewById(R.id.apps_label);
        plusIcon = (ImageView) itemView.findViewById(R.id.apps_plus);
    }
}
