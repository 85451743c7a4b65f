package com.obdarix.app.history;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;

/**
 * HistoryFragment is the main component for all history reporting.
 * It contains a tab panel that can hold multiple views of the user's
 * usage data.
 */
public class HistoryFragment extends TrackedFragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private DrawerActivity drawerActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DrawerActivity; any other host throws ClassCastException here.
        drawerActivity = (DrawerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        drawerActivity = null;
    }

    public HistoryFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_fragment, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Relies on drawerActivity from onAttach, which always runs before onCreateView.
        drawerActivity.setupToolbar(toolbar, android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.teal));

        // ask the PagerAdapter to create views on demand
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.history_pager);
        // The child fragment manager nests the page fragments inside this fragment, so they follow
        // its lifecycle.
        viewPager.setAdapter(new HistoryPagerAdapter(this, getChildFragmentManager()));

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.history_tabs);
        setupTabs(tabLayout, viewPager);
        return view;
    }


    /**
     * Adds one tab to the indicator for each fragment provided by the
     * HistoryPagerAdapter.
     */
    private void setupTabs(TabLayout tabLayout, ViewPager viewPager) {

        // Tab order must match the positions in HistoryPagerAdapter: trends, week, then map.
        tabLayout.addTab(tabLayout.newTab()
                .setText(R.string.trends_title)
                .setIcon(R.drawable.charticon1)
                .setCustomView(R.layout.tab_with_icon));

        tabLayout.addTab(tabLayout.newTab()
                .setText(R.string.g_week)
                .setIcon(R.drawable.charticon2)
                .setCustomView(R.layout.tab_with_icon));

        tabLayout.addTab(tabLayout.newTab()
                .setText(R.string.map_title)
                .setIcon(R.drawable.charticon3)
                .setCustomView(R.layout.tab_with_icon));

        // Synchronize the tabs with user swiping pager
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Synchronize the pager with tab selection
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }
}
