/*
 * Draws the markers on the puff map. Single points and clusters both use the same pin icon,
 * anchored at 0.3 of its width and at its bottom edge. Each title is the map_cluster string
 * followed by a count.
 */
package com.obdarix.app.history;

import com.google.android.gms.maps.model.MarkerOptions;
import com.obdarix.app.R;

class ClusterRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer<LocationPoint> {

    final TrendsMapFragment fragment;
    private final com.google.android.gms.maps.model.BitmapDescriptor pinIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.pin);
    private final String clusterLabel;


    public ClusterRenderer(TrendsMapFragment context) {
        // The map and cluster manager are read from the fragment's fields here, so the fragment
        // must set both before building this renderer, as initMap does.
        super(context.getActivity(), context.map, context.clusterManager);
        this.fragment = context;
        this.clusterLabel = context.getString(R.string.map_cluster);
    }


    /** Labels a cluster marker with the total count of its points. */
    @Override
    protected void onBeforeClusterRendered(com.google.maps.android.clustering.Cluster<LocationPoint> cluster, MarkerOptions markerOptions) {
        // The number shown is the sum of the points' puff counts, not the number of points. For
        // example, points with counts 3 and 5 give a title ending in 8.
        int num = 0;
        for (LocationPoint point : cluster.getItems()) {
            num = num + point.getCount();
        }
        markerOptions.icon(pinIcon).title(clusterLabel + num).anchor(0.3f, 1f);
    }

    /** Labels a single point marker with its count. */
    @Override
    protected void onBeforeClusterItemRendered(LocationPoint point, MarkerOptions markerOptions) {
        markerOptions.icon(pinIcon).title(clusterLabel + point.getCount()).anchor(0.3f, 1f);
    }

    /** Clusters only groups of more than one point. */
    @Override
    protected boolean shouldRenderAsCluster(com.google.maps.android.clustering.Cluster cluster) {
        // A group holding a single point is drawn through onBeforeClusterItemRendered instead.
        return cluster.getSize() > 1;
    }
}
