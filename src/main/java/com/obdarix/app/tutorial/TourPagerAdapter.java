/*
 * Supplies the tour pages to the ViewPager, choosing count and order by the US/JP flag from
 * TourActivity.
 */
package com.obdarix.app.tutorial;

import android.app.Fragment;
import android.app.FragmentManager;

import com.obdarix.app.TrackedFragment;

class TourPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
    private final boolean usFormat;

    public TourPagerAdapter(FragmentManager fm, boolean usFormat) {
        super(fm);
        this.usFormat = usFormat;
    }

    @Override
    public int getCount() {
        // US/JP shows 4 pages, others 5.
        return usFormat ? 4 : 5;
    }

    @Override
    public Fragment getItem(int position) {
        TrackedFragment f;
        // Default order is e-cig, histogram, icons, faces, buy; US/JP drops the icons page, giving
        // e-cig, histogram, faces, buy.
        switch(position) {
            case 0:
                f = new TourECigFragment();
                break;
            case 1:
                f = new TourHistogramFragment();
                break;
            case 2:
                f = usFormat ? new TourFacesFragment() : new TourIconsFragment();
                break;
            case 3:
                f = usFormat ? new TourFragment5() : new TourFacesFragment();
                break;
            default:
                // Reached at position 4 only in the 5-page default order.
                f = new TourFragment5();
                break;
        }
        return f;
    }
}
