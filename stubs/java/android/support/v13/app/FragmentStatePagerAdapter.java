// Stand-in for support-v13's FragmentStatePagerAdapter (not served): off-screen pages are removed and their saved state kept.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fm;
    private FragmentTransaction tx;
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final ArrayList<Fragment.SavedState> states = new ArrayList<Fragment.SavedState>();
    private Fragment primary;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    static Fragment showPrimary(Fragment old, Fragment f) {
        if (f != old) {
            if (old != null) {
                old.setMenuVisibility(false);
                old.setUserVisibleHint(false);
            }
            if (f != null) {
                f.setMenuVisibility(true);
                f.setUserVisibleHint(true);
            }
        }
        return f;
    }

    private static <E> void grow(ArrayList<E> list, int position) {
        while (list.size() <= position) list.add(null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        grow(fragments, position);
        Fragment f = fragments.get(position);
        if (f != null) return f;
        if (tx == null) tx = fm.beginTransaction();
        f = getItem(position);
        if (position < states.size() && states.get(position) != null) {
            f.setInitialSavedState(states.get(position));
        }
        f.setMenuVisibility(false);
        f.setUserVisibleHint(false);
        fragments.set(position, f);
        tx.add(container.getId(), f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        if (tx == null) tx = fm.beginTransaction();
        grow(states, position);
        states.set(position, f.isAdded() ? fm.saveFragmentInstanceState(f) : null);
        fragments.set(position, null);
        tx.remove(f);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        primary = showPrimary(primary, (Fragment) object);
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

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        state.putParcelableArray("states", states.toArray(new Fragment.SavedState[states.size()]));
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) fm.putFragment(state, "f" + i, f);
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable saved, ClassLoader loader) {
        if (saved == null) return;
        Bundle state = (Bundle) saved;
        state.setClassLoader(loader);
        states.clear();
        fragments.clear();
        Parcelable[] list = state.getParcelableArray("states");
        if (list != null) {
            for (Parcelable p : list) states.add((Fragment.SavedState) p);
        }
        for (String key : state.keySet()) {
            if (key.startsWith("f")) {
                Fragment f = fm.getFragment(state, key);
                if (f != null) {
                    int i = Integer.parseInt(key.substring(1));
                    grow(fragments, i);
                    f.setMenuVisibility(false);
                    fragments.set(i, f);
                }
            }
        }
    }
}
