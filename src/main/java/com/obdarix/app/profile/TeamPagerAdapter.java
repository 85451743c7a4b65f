/*
 * Supplies the two pages of the team pager: followed profiles at position 0 and followers at
 * position 1, each with its tab title. The owning TeamFragment is kept only to read string
 * resources for the titles. Any other position throws an AssertionError, so getCount, getItem and
 * getPageTitle must stay in step.
 */
package com.obdarix.app.profile;

import android.app.Fragment;
import android.app.FragmentManager;

import com.obdarix.app.R;

class TeamPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

    final TeamFragment owner;

    public TeamPagerAdapter(TeamFragment activity, FragmentManager fm) {
        super(fm);
        this.owner = activity;
    }

    @Override
    public int getCount() {
        // Fixed at two; must match the cases in getItem and getPageTitle.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built for each call; FragmentPagerAdapter calls this only when it has
        // no fragment stored for the position.
        TeamListFragment fragment;
        switch(position) {
            case 0:
                fragment = new TeamFollowingFragment();
                break;

            case 1:
                fragment = new FollowersFragment();
                break;

            default:
                throw new AssertionError();
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;

        switch(position) {
            case 0:
                title = owner.getString(R.string.team_following);
                break;

            case 1:
                title = owner.getString(R.string.team_follower);
                break;

            default:
                throw new AssertionError();
        }

        return title;
    }
}
