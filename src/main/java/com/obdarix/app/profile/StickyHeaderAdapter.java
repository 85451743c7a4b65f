/*
 * Supplies section headers for the contacts list by reading contacts at the same positions from
 * the wrapped TeamContactsAdapter. Items that share a header id are drawn under one header, and
 * the bound title names the Obdarix or non-Obdarix group.
 */
package com.obdarix.app.profile;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.R;

/**
 * Header grouping relies on the adapter's sort, which keeps Obdarix and non-Obdarix contacts
 * contiguous.
 */
class StickyHeaderAdapter implements com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter {

    private final TeamContactsAdapter adapter;

    StickyHeaderAdapter(TeamContactsAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Returns 1 for Obdarix contacts and 0 for others, one value per group.
     */
    @Override
    public long getHeaderId(int position) {
        TeamContact contact = adapter.getContact(position);
        return contact.hasObdarix() ? 1 : 0;
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent) {
        // The header is inflated without being attached to the parent, so the sticky headers
        // library decides where to place it.
        View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_item_header, parent, false);
        return new HeaderViewHolder(header);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        // The title is derived per position by the same test as getHeaderId, so an item's header
        // id and its title always agree.
        TeamContact contact = adapter.getContact(position);
        headerViewHolder.headerView.setText(
                contact.hasObdarix() ? R.string.team_header_obdarix : R.string.team_header_no_obdarix);
    }

}
