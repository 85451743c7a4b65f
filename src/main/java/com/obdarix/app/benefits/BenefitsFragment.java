/*
 * Shows the benefits section inside the drawer activity: it colours the section toolbar green
 * through DrawerActivity, and a two-page pager with tabs holds the vitals and savings lists. On
 * the first visit, as recorded in the user's preferences, it marks the visit and shows
 * FirstVisitDialog. The host must be a DrawerActivity, because onAttach casts to it.
 */
package com.obdarix.app.benefits;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;
import com.obdarix.app.network.SessionManager;

/**
 * The drawer's benefits section: vitals and savings tabs. The first visit explains the section
 * with FirstVisitDialog.
 */
public class BenefitsFragment extends TrackedFragment {

    private DrawerActivity drawerActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException under any other activity; the reference is cleared on
        // detach so the fragment does not hold the old activity.
        drawerActivity = (DrawerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        drawerActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.benefits_fragment, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        drawerActivity.setupToolbar(toolbar, ContextCompat.getColor(getActivity(), R.color.green));

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.benefits_pager);
        // The child fragment manager makes the tab fragments belong to this fragment and go with
        // it; page 0 is vitals and page 1 savings.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        ((TabLayout) view.findViewById(R.id.benefits_tabs)).setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences prefs = SessionManager.getUserPreferences(getActivity());
        if (!prefs.getBoolean("benefits_visited", false)) {
            // The flag is saved before the dialog is shown, so the dialog appears once per user
            // even if the screen is left before it is closed.
            prefs.edit().putBoolean("benefits_visited", true).apply();
            new FirstVisitDialog().show(getFragmentManager(), null);
        }
    }

    private class PagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for the
            // position, so restored tab fragments are reused after recreation.
            return position == 0 ? new VitalsFragment() : new SavingsFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.benefits_vitals : R.string.benefits_savings);
        }
    }
}
