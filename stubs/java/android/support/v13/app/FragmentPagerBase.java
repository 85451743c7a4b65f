// Stand-in part (support-v13 not served): what the two fragment pager adapter stand-ins share, framework Fragments added in one transaction per update.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

abstract class FragmentPagerBase extends PagerAdapter {
    final FragmentManager fm;
    private FragmentTransaction tx;
    Fragment primary;

    FragmentPagerBase(FragmentManager fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    FragmentTransaction tx() {
        if (tx == null) tx = fm.beginTransaction();
        return tx;
    }

    static void show(Fragment f, boolean shown) {
        f.setMenuVisibility(shown);
        f.setUserVisibleHint(shown);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != primary) {
            if (primary != null) show(primary, false);
            if (object != null) show((Fragment) object, true);
            primary = (Fragment) object;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (tx != null) {
            tx.commitAllowingStateLoss();
            tx = null;
            fm.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
