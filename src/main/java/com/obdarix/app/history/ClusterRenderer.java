package com.obdarix.app.history;

import com.google.android.gms.maps.model.MarkerOptions;
import com.obdarix.app.R;

class ClusterRenderer extends com.google.maps.android.a.b.b_2<LocationPoint> {

    final TrendsMapFragment fragment;
    private final com.google.android.gms.maps.model.a_2 pinIcon = com.google.android.gms.maps.model.b_2.a(R.drawable.pin);
    private final String clusterLabel;


    public ClusterRenderer(TrendsMapFragment context) {
        // Reads map and clusterManager from the fragment, so both must be set before this runs.
        super(context.getActivity(), context.map, context.clusterManager);
        this.fragment = context;
        // Used as a prefix with the count appended directly, with no separator.
        this.clusterLabel = context.getString(R.string.map_cluster);
    }


    /** Labels a cluster marker with the total count of its points. */
    @Override
    protected void a(com.google.maps.android.a.a_2<LocationPoint> cluster, MarkerOptions markerOptions) {
        int num = 0;
        for (LocationPoint point : cluster.b()) {
            // Sums puff counts, not points. Points with 3 and 4 puffs give a label of clusterLabel
            // followed by 7.
            num = num + point.getCount();
        }
        markerOptions.a(pinIcon).a(clusterLabel + num).a(0.3f, 1f);
    }

    /** Labels a single point marker with its count. */
    @Override
    protected void a(LocationPoint point, MarkerOptions markerOptions) {
        markerOptions.a(pinIcon).a(clusterLabel + point.getCount()).a(0.3f, 1f);
    }

    /** Clusters only groups of more than one point. */
    @Override
    protected boolean b(com.google.maps.android.a.a_2 cluster) {
        return cluster.c() > 1;
    }
}
