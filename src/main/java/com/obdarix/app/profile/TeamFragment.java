/*
 * Top-level team screen: a toolbar tinted in the team colour above a two-page pager with matching
 * tabs. The host activity must be a DrawerActivity. It is kept from attach to detach and used
 * while the view is built to set up the toolbar. The pager pages come from TeamPagerAdapter, built
 * on the child fragment manager so the list fragments belong to this fragment.
 */
package com.obdarix.app.profile;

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

public class TeamFragment extends TrackedFragment {

    private DrawerActivity drawerActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the host is any other activity type.
        drawerActivity = (DrawerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no activity reference after detach.
        drawerActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.team_fragment, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        drawerActivity.setupToolbar(toolbar, android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_team));

        // view pager & tabs
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.team_pager);
        viewPager.setAdapter(new TeamPagerAdapter(this, getChildFragmentManager()));
        setupTabs((TabLayout) view.findViewById(R.id.team_tabs), viewPager);

        return view;
    }
    /**
     * The tabs are added in the same order as the pager pages: 0 following, 1 followers. The two
     * listeners keep them in sync both ways: a swipe selects the tab and a tab tap moves the
     * pager.
     */
    private void setupTabs(TabLayout tabsView, ViewPager viewPager) {
        TabLayout.Tab tab;

        tab = tabsView.newTab();
        tab.setText(R.string.team_following).setIcon(R.drawable.following)
        .setCustomView(R.layout.tab_with_icon);
        tabsView.addTab(tab);

        tab = tabsView.newTab();
        tab.setText(R.string.team_follower).setIcon(R.drawable.followers)
            .setCustomView(R.layout.tab_with_icon);
        tabsView.addTab(tab);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabsView));
        tabsView.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }
}
