/*
 * View holder for a follower event that shows two members' pictures. bind reads FollowData into
 * both picture views and ids, picks the follow target and arms the shared button. The picture
 * listeners and the follow listener read the fields that the last bind left behind, so they always
 * act on the most recently bound event.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.ui.view.ProfilePictureView;

public class FollowerCard extends ButtonEventViewHolder {

    long followerId;
    long followedId;
    long targetId;

    private final ProfilePictureView followerPicView;
    private final ProfilePictureView followedPicView;

    private View.OnClickListener followClickListener = new FollowClickListener(this);

    public FollowerCard(View itemView, EventAdapter adapter) {
        super(itemView, adapter);
        followerPicView = (ProfilePictureView) itemView.findViewById(R.id.event_pic);
        followedPicView = (ProfilePictureView) itemView.findViewById(R.id.event_pic2);
        followerPicView.setOnClickListener(new FollowerProfileClickListener(this));
        followedPicView.setOnClickListener(new FollowedProfileClickListener(this));
    }

    /**
     * Both picture listeners use this when the clicked id equals getUserId().
     */
    final void openProfileDrawer() {
        Activity activity = getAdapter().getActivity();
        Intent intent = new Intent(activity, DrawerActivity.class);
        intent.putExtra("Drawer.drawerItem", "Drawer.profile");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void bind(JsonObject data) {
        super.bind(data);
        FollowData d = getGson().fromJson(data, FollowData.class);
        followerPicView.setInitials(d.followerFirstName, d.followerLastName);
        followerPicView.setImageUrl(d.followerPicture);
        followerId = d.followerIdValue;
        followedPicView.setInitials(d.followedFirstName, d.followedLastName);
        followedPicView.setImageUrl(d.followedPicture);
        followedId = d.followedIdValue;
        // The target is whichever side isn't getUserId(). Example: follower 7, followed 42 and
        // getUserId() 42 give target 7; with getUserId() 99 the target is 42.
        if (d.followedIdValue == getUserId()) {
            targetId = d.followerIdValue;
        } else {
            targetId = d.followedIdValue;
        }
        // When is_follow is true, the button is disabled and loses its listener, so a recycled
        // holder can't send a second follow.
        getButton().setEnabled(!d.isFollow);
        getButton().setOnClickListener(d.isFollow ? null : followClickListener);
    }
}
