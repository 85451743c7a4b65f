// Stand-in for support-v13's FragmentStatePagerAdapter (not served): off-screen pages are removed and their saved state kept.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends FragmentPagerBase {
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final ArrayList<Fragment.SavedState> states = new ArrayList<Fragment.SavedState>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private static <E> void grow(ArrayList<E> list, int position) {
        while (list.size() <= position) list.add(null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        grow(fragments, position);
        Fragment f = fragments.get(position);
        if (f != null) return f;
        f = getItem(position);
        if (position < states.size() && states.get(position) != null) {
            f.setInitialSavedState(states.get(position));
        }
        show(f, false);
        fragments.set(position, f);
        tx().add(container.getId(), f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        grow(states, position);
        states.set(position, f.isAdded() ? fm.saveFragmentInstanceState(f) : null);
        fragments.set(position, null);
        tx().remove(f);
    }

    @Override
    public Parcelable saveState() {
        // Always returns a Bundle, even with no pages; the real adapter returns null when it has
        // no saved states and no added fragments.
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
