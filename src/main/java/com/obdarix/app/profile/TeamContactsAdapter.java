/*
 * Holds the contact search results shown in a RecyclerView. addContacts merges each incoming batch
 * by email, re-sorts the whole list and redraws it. removeContact drops one row by user id with an
 * item-removed animation. Each row binds a picture, the joined name and an add button whose icon
 * and listener depend on the contact's state, and StickyHeaderAdapter reads rows through
 * getContact.
 */
package com.obdarix.app.profile;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.util.AppUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Found contacts, sorted with Obdarix users first and then by name. Ids come from getItemId, so
 * they are stable.
 */
class TeamContactsAdapter extends RecyclerView.Adapter {

    private final List<TeamContact> contacts = new ArrayList<>();
    /**
     * The host activity, which InviteClickListener uses for network checks, progress and error
     * display.
     */
    final SessionActivity activity;

    TeamContactsAdapter(TeamFindActivity activity) {
        this.activity = activity;
        // Stable ids let RecyclerView match rows across notifyDataSetChanged calls; getItemId
        // supplies them.
        setHasStableIds(true);
    }

    /**
     * A contact whose email is already listed replaces the old entry in place; others are
     * appended. The full sort runs after every batch, so one new Obdarix contact added to ten
     * non-Obdarix rows moves to the top.
     */
    void addContacts(List<TeamContact> contacts) {
        for (final TeamContact contact : contacts) {
            if (!mergeContact(contact))
                this.contacts.add(contact);
        }
        // ContactComparator keeps every Obdarix contact ahead of the rest, so each group stays
        // contiguous as StickyHeaderAdapter requires. A fresh default-locale Collator orders names
        // within a group.
        Collections.sort(this.contacts, new ContactComparator(Collator.getInstance()));
        notifyDataSetChanged();
    }

    /**
     * Linear scan by email. Only the first match is replaced before returning true, so duplicates
     * already in the list are left as they are.
     */
    private boolean mergeContact(TeamContact contact) {
        boolean found = false;
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getEmail().equals(contact.getEmail())) {
                contacts.set(i, contact);
                found = true;
                break;
            }
        }
        return found;
    }

    TeamContact getContact(int position) {
        return contacts.get(position);
    }

    void removeContact(long contactId) {
        // Integer.MIN_VALUE marks "not found" because it can never be a list index; an unknown id
        // changes nothing.
        int index = indexOfId(contactId);
        if (index != Integer.MIN_VALUE) {
            contacts.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Matches on user id only, so the first row with that id wins, whether or not it is an Obdarix
     * contact.
     */
    private int indexOfId(long contactId) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getUserId() == contactId)
                return i;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public long getItemId(int position) {
        // User id 42 gives item id 42 for an Obdarix contact and -42 otherwise, which keeps the
        // two groups' ids apart for the same number.
        TeamContact contact = contacts.get(position);
        // Contacts without Obdarix get negated ids
        return contact.hasObdarix() ? contact.getUserId() : -1 * contact.getUserId();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_item, parent, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TeamContact contact = contacts.get(position);
        ContactViewHolder viewHolder = (ContactViewHolder) holder;
        viewHolder.picture.setInitials(contact.getFirstName(), contact.getLastName());
        viewHolder.picture.setImageUrl(contact.getPicture());
        viewHolder.nameView.setText(AppUtils.joinNames(contact.getFirstName(), contact.getLastName()));

        // Visibility is reset on every bind because holders are recycled between rows.
        viewHolder.addButton.setVisibility(View.VISIBLE);
        if (contact.isPendingInvitation()) {
            viewHolder.addButton.setImageResource(R.drawable.ic_sandclock_grey600_24dp);
            // Clearing the listener matters for recycled holders, which may still carry an
            // InviteClickListener for an earlier contact.
            viewHolder.addButton.setOnClickListener(null);
        } else {
            // Obdarix users get a plus icon and everyone else a mail icon. The listener picks the
            // matching request.
            viewHolder.addButton.setImageResource(contact.hasObdarix() ? R.drawable.plus : R.drawable.ic_mail_grey600_24dp);
            // A new listener is created on each bind so the click acts on exactly this contact.
            viewHolder.addButton.setOnClickListener(new InviteClickListener(this, contact));
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

}
