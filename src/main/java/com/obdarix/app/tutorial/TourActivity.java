/*
 * Swipeable product tour shown in a ViewPager with a circle indicator. onCreate decides once
 * whether to use the US/JP variant and passes it to TourPagerAdapter, which sets the page count
 * and order. Each tour page reads the same flag back through isUsFormat, so the flag must be set
 * before the adapter builds any page.
 */
package com.obdarix.app.tutorial;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.obdarix.app.BaseActivity;
import com.obdarix.app.R;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.profile.Identity;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.util.AppUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

public class TourActivity extends BaseActivity {
    private boolean usFormat;

    @Override
    protected String getScreenName() {
        // Name reported for screen tracking.
        return "TakeATourView";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tour_activity);
        // Must run before the adapter is attached, because pages read isUsFormat while creating
        // their views.
        usFormat = resolveUsFormat();

        ViewPager pager = (ViewPager) findViewById(R.id.tour_pager);
        pager.setAdapter(new TourPagerAdapter(getFragmentManager(), usFormat));
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.tour_indicator);
        indicator.setViewPager(pager);
    }

    /**
     * A signed-in user (id above 0) is judged by the stored profile; otherwise the device locale's
     * country is used.
     */
    private boolean resolveUsFormat() {
        boolean usOrJp;
        final long userId = SessionManager.getUserId();
        if (userId > 0) {
            Identity profile = new ProfileStore(this).getUserProfile(userId);
            usOrJp = AppUtils.isUsOrJpProfile(profile);
        } else {
            usOrJp = AppUtils.isUsOrJpCode(Locale.getDefault().getCountry());
        }
        return usOrJp;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean answer;
        // Home behaves like back; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            answer = true;
        } else {
            answer = super.onOptionsItemSelected(item);
        }
        return answer;
    }

    public boolean isUsFormat() {
        return usFormat;
    }
}
