/*
 * RecyclerView holder for one found-contact row, caching the picture, name and add button views
 * that TeamContactsAdapter binds.
 */
package com.obdarix.app.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ui.view.ProfilePictureView;

class ContactViewHolder extends RecyclerView.ViewHolder {
    final ProfilePictureView picture;
    final TextView nameView;
    final ImageView addButton;

    /**
     * Finds each view once by id in the inflated team_item layout, so binding a recycled row needs
     * no repeated searches.
     */
    public ContactViewHolder(View convertView) {
        super(convertView);
        picture = (ProfilePictureView) convertView.findViewById(R.id.team_picture);
        nameView = (TextView) convertView.findViewById(R.id.team_name);
        addButton = (ImageView) convertView.findViewById(R.id.team_add);
    }
}
