/*
 * Shows the apps of one category in a RecyclerView, reading fragment.apps directly for both the
 * count and each row, so the fragment must call notifyDataSetChanged after changing that list.
 * Each row gets the app's logo, loaded by Picasso, and its name.
 */
package com.obdarix.app.preferences;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.R;

class LinkedAppsCategoryAdapter extends RecyclerView.Adapter<CategoryAppViewHolder> {
    final LinkedAppsCategoryFragment fragment;

    LinkedAppsCategoryAdapter(LinkedAppsCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CategoryAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.linked_apps_detail_item, parent, false);
        return new CategoryAppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoryAppViewHolder holder, int position) {
        final LinkedApp app = fragment.apps.get(position);
        com.squareup.picasso.Picasso.with(fragment.getActivity())
                .load(app.getLogoUrl())
                .into(holder.logo);
        holder.label.setText(app.getName());
    }

    @Override
    public int getItemCount() {
        // Zero when the category has no matching apps or no data has arrived yet, which leaves the
        // list empty.
        return fragment.apps.size();
    }
}
