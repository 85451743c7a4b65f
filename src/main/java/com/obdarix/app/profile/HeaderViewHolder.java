/*
 * RecyclerView holder for a sticky section header, caching the single TextView that
 * StickyHeaderAdapter fills with the group title.
 */
package com.obdarix.app.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdarix.app.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    final TextView headerView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerView = (TextView) itemView.findViewById(R.id.team_header);
    }
}
