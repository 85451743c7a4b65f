/*
 * View holder for a sponsorship event between two members. bind fills both pictures and ids from
 * SponsorData and decides the button's role: when the sponsor id equals getUserId(), the button
 * pokes the sponsored member; otherwise it follows the sponsor. The poke and follow listeners read
 * sponsorTarget and the picture listeners read the ids, so they all act on the last bound event.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.profile.Member;
import com.obdarix.app.profile.ProfileData;
import com.obdarix.app.ui.view.ProfilePictureView;

public class SponsorCard extends ButtonEventViewHolder {

    /**
     * Profile of the other side of the sponsorship, rebuilt on every bind.
     */
    Member sponsorTarget;
    long sponsorId;
    long sponsoredId;

    private final ProfilePictureView sponsorPicView;
    private final ProfilePictureView sponsoredPicView;

    private View.OnClickListener pokeClickListener = new PokeClickListener(this);
    private View.OnClickListener followClickListener = new SponsorFollowClickListener(this);

    public SponsorCard(View itemView, EventAdapter adapter) {
        super(itemView, adapter);
        sponsorPicView = (ProfilePictureView) itemView.findViewById(R.id.event_pic);
        sponsoredPicView = (ProfilePictureView) itemView.findViewById(R.id.event_pic2);
        sponsorPicView.setOnClickListener(new SponsorProfileClickListener(this));
        sponsoredPicView.setOnClickListener(new SponsoredProfileClickListener(this));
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
        SponsorData d = getGson().fromJson(data, SponsorData.class);

        sponsorPicView.setInitials(d.sponsorFirstName, d.sponsorLastName);
        sponsorPicView.setImageUrl(d.sponsorPicture);
        sponsorId = d.sponsorId;

        sponsoredPicView.setInitials(d.sponsoredFirstName, d.sponsoredLastName);
        sponsoredPicView.setImageUrl(d.sponsoredPicture);
        sponsoredId = d.sponsoredId;

        // Example: sponsor 5, sponsored 9 and getUserId() 5 give a poke aimed at 9. With
        // getUserId() 9 or any other id, the button follows 5.
        if (d.sponsorId == getUserId()) {
            sponsorTarget = new ProfileData(d.sponsoredId,
                    d.sponsoredFirstName,
                    d.sponsoredLastName,
                    d.sponsoredPicture);
            // A true poked flag disables the button and drops its listener, so the event can't be
            // poked twice after a rebind.
            getButton().setEnabled(!d.poked);
            getButton().setOnClickListener(d.poked ? null : pokeClickListener);
        } else {
            sponsorTarget = new ProfileData(d.sponsorId,
                    d.sponsorFirstName,
                    d.sponsorLastName,
                    d.sponsorPicture);
            // The same rule applies to is_follow, so an existing follow can't be sent again.
            getButton().setEnabled(!d.isFollow);
            getButton().setOnClickListener(d.isFollow ? null : followClickListener);
        }
    }
}
