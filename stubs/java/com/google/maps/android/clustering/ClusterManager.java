// Stand-in for android-maps-utils' ClusterManager (its 0.4 jar needs the real maps classes): groups the items lying within 100 px of one another at the camera's zoom and hands the groups to the renderer.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {
    private static final double DISTANCE_PX = 100;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<T>();
    private DefaultClusterRenderer<T> renderer;
    private float zoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Each group starts at the first item not yet taken and takes every free item in a box of DISTANCE_PX around it. */
    public void cluster() {
        zoom = map.getCameraPosition().zoom;
        double half = DISTANCE_PX / (256 * Math.pow(2, zoom)) / 2;
        Set<Cluster<T>> clusters = new LinkedHashSet<Cluster<T>>();
        boolean[] taken = new boolean[items.size()];
        double[][] points = new double[items.size()][];
        for (int i = 0; i < items.size(); i++) points[i] = project(items.get(i).getPosition());
        for (int i = 0; i < items.size(); i++) {
            if (taken[i]) continue;
            double[] p = points[i];
            Group<T> group = new Group<T>(items.get(i).getPosition());
            for (int j = i; j < items.size(); j++) {
                double[] q = points[j];
                // An item stays in the first group that takes it; the real algorithm moves an item
                // to a later centre that is closer.
                if (!taken[j] && Math.abs(q[0] - p[0]) <= half && Math.abs(q[1] - p[1]) <= half) {
                    taken[j] = true;
                    group.items.add(items.get(j));
                }
            }
            clusters.add(group);
        }
        // Renders at once on the calling thread, whereas the real manager clusters on a background
        // task.
        renderer.onClustersChanged(clusters);
    }

    /** Mercator world coordinates, 0 to 1 on both axes. */
    private static double[] project(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        double y = 0.5 * Math.log((1 + sin) / (1 - sin)) / -(2 * Math.PI) + 0.5;
        return new double[]{latLng.longitude / 360 + 0.5, y};
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != zoom) cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Always false; the real manager passes the click on to its marker collections.
        return false;
    }

    private static class Group<T extends ClusterItem> implements Cluster<T> {
        final LatLng position;
        final List<T> items = new ArrayList<T>();

        Group(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
