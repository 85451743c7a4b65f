package com.obdarix.app.history;

import android.app.Fragment;
import android.app.FragmentManager;

import com.obdarix.app.R;
import com.obdarix.app.SessionFragment;

/**
 * Maintains a set of fragments for each tab of the History screen.
 * <p/>
 * Any change to the set of tabs has to be consistent across this
 * adapter and the setupTabs method of HistoryFragment.
 */
class HistoryPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {

    /**
     * Used only to resolve the tab title strings.
     */
    final HistoryFragment historyFragment;


    public HistoryPagerAdapter(HistoryFragment context, FragmentManager fm) {
        super(fm);
        this.historyFragment = context;
    }

    /** Number of tabs. */
    @Override
    public int getCount() {
        // Must equal the number of tabs added in HistoryFragment.setupTabs and the cases handled
        // below.
        return 3;
    }

    /** Creates the fragment shown at the given tab position. */
    @Override
    public Fragment getItem(int position) {
        SessionFragment fragment;
        switch (position) {
            case 0:
                fragment = new TrendsFragment();
                break;
            case 1:
                fragment = new TrendsDetailsFragment();
                break;
            case 2:
                fragment = new TrendsMapFragment();
                break;
            default:
                // A position outside 0 to 2 means the count and this switch disagree.
                throw new AssertionError();
        }
        return fragment;
    }

    /** Title of the tab at the given position. */
    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                // Same strings and order as the tabs built in setupTabs.
                title = historyFragment.getString(R.string.trends_title);
                break;
            case 1:
                title = historyFragment.getString(R.string.g_week);
                break;
            case 2:
                title = historyFragment.getString(R.string.map_title);
                break;
            default:
                throw new AssertionError();
        }
        return title;
    }
}
