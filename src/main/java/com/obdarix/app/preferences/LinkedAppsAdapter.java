/*
 * Fills the list of apps that can be linked, one row per app, with its logo, its name and a green
 * icon showing whether it is linked. Rows are recycled: a new row gets a holder stored in its tag,
 * and bindView fills it from the activity's app list by position.
 */
package com.obdarix.app.preferences;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obdarix.app.R;

import java.util.List;

class LinkedAppsAdapter extends ArrayAdapter<LinkedApp> {
    final LinkedAppsListFragment fragment;

    public LinkedAppsAdapter(LinkedAppsListFragment fragment, List<LinkedApp> apps) {
        super(fragment.getActivity(), R.layout.linked_apps_item, apps);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppListViewHolder holder;
        // Only a freshly inflated row is made visible and tinted here; a recycled row keeps both
        // settings, so bindView changes only the icon image.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.linked_apps_item, parent, false);
            holder = new AppListViewHolder(convertView);
            convertView.setTag(holder);

            holder.plusIcon.setVisibility(View.VISIBLE);
            holder.plusIcon.setColorFilter(ContextCompat.getColor(parent.getContext(),
                    R.color.green));
        } else {
            holder = (AppListViewHolder) convertView.getTag();
        }

        bindView(holder, position);

        return convertView;
    }

    private void bindView(AppListViewHolder holder, int position) {
        LinkedApp app = fragment.activity.getApps().get(position);
        com.squareup.picasso.Picasso.with(fragment.getActivity())
                .load(app.getLogoUrl())
                .into(holder.logo);
        holder.label.setText(app.getName());
        // A linked app shows the accept icon and any other app the plus icon, e.g. an unlinked app
        // at position 2 shows plus.
        holder.plusIcon.setImageResource(app.isLinked()
                ? R.drawable.ic_action_accept
                : R.drawable.plus);
    }
}
