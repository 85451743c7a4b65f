// Stand-in for support-v13's FragmentPagerAdapter (not served): pages are framework Fragments kept in the manager, detached when off screen.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends FragmentPagerBase {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Tag uses the position; the real adapter uses getItemId(position), which defaults to it.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) {
            tx().attach(f);
        } else {
            f = getItem(position);
            tx().add(container.getId(), f, tag);
        }
        if (f != primary) show(f, false);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        tx().detach((Fragment) object);
    }
}
