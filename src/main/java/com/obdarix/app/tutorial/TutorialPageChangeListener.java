/*
 * Keeps the host activity's title and options menu in step with the tutorial pager. Each page
 * selection invalidates the menu, which makes TutorialFragment rebuild it, and then sets a title
 * chosen by position.
 */
package com.obdarix.app.tutorial;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.obdarix.app.R;

class TutorialPageChangeListener implements ViewPager.OnPageChangeListener {

    final TutorialFragment fragment;

    TutorialPageChangeListener(TutorialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        final AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        activity.supportInvalidateOptionsMenu();

        int titleId;
        // Positions 1 and 2 share one title; with the adapter's four pages, the default case is
        // reached only by a position above 3.
        switch (position) {
            case 0:
                titleId = R.string.tutorial_title1;
                break;
            case 1:
            case 2:
                titleId = R.string.tutorial_title2;
                break;
            case 3:
                titleId = R.string.tutorial_title4;
                break;
            default:
                titleId = R.string.tutorial_title;
                break;
        }
        activity.setTitle(titleId);
    }
}
