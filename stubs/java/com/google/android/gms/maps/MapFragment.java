// Stand-in for play-services-maps' MapFragment (not served): a blank view holding a GoogleMap stand-in.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap();
        return new FrameLayout(inflater.getContext());
    }

    /** Null until the fragment has its view, as with the real map. */
    public final GoogleMap getMap() {
        return map;
    }
}
