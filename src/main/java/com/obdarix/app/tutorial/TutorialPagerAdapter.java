/*
 * Supplies the tutorial pager with exactly four pages, each a new TutorialPageFragment built from
 * its position; TutorialFragment's menu check relies on this count.
 */
package com.obdarix.app.tutorial;

import android.app.Fragment;
import android.app.FragmentManager;

class TutorialPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {
	
	public TutorialPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Fragment getItem(int position) {
		return TutorialPageFragment.newInstance(position);
	}
}
