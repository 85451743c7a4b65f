/*
 * Fills the followers list: each row gets one of three view types and a status button set to
 * match. The type from getItemViewType must agree with the branch taken in bindHolderDetails and
 * with the swipe menu FollowersFragment builds for that type. The buttons on types 1 and 2 do not
 * act on their own; they open the row's swipe menu through the fragment's list view.
 */
package com.obdarix.app.profile;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.obdarix.app.R;

import java.util.List;

class FollowerListAdapter extends TeammateAdapter<Follower> {

    final FollowersFragment fragment;

    FollowerListAdapter(FollowersFragment fragment, Context context, List<Follower> teammates) {
        super(context, teammates);
        this.fragment = fragment;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 through 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Follower follower = getTeammate(position);
        // Waiting is checked first. waiting=true with following=true gives 2. Not waiting and not
        // following gives 1. Not waiting but following gives 0.
        return follower.isWaiting() ? 2 : !follower.isFollowing() ? 1 : 0;
    }

    @Override
    protected void initHolder(TeammateViewHolder holder) {
        // Follower rows hide the icon strip and always show the status button.
        holder.iconsView.setVisibility(View.GONE);
        holder.addButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindHolderDetails(final TeammateViewHolder holder, Follower follower, final int position) {
        if (!follower.isWaiting() && follower.isFollowing()) {
            holder.addButton.setImageResource(R.drawable.ic_action_accept);
            // A recycled view may still carry a listener from a type 1 or 2 row, so type 0 clears
            // it.
            holder.addButton.setOnClickListener(null);
            holder.addButton.setColorFilter(
                    ContextCompat.getColor(fragment.getActivity(), R.color.green));
        } else if (follower.isWaiting()) {
            holder.addButton.setImageResource(R.drawable.ic_sandclock_grey600_24dp);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(position);
                }
            });
            // Removes the green tint a recycled type 0 view may have left on the button.
            holder.addButton.clearColorFilter();
        } else {
            holder.addButton.setImageResource(R.drawable.plus);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(position);
                }
            });
            holder.addButton.clearColorFilter();
        }
    }

    private void removeItem(int position) {
        fragment.getListView().smoothOpenMenu(position);
    }
}
