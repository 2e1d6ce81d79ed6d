// Stand-in for the map host's clustering library (com.google.maps.android.clustering): groups
// items that lie within about 100 px of each other at the map's zoom and hands the groups to a
// renderer when the camera goes idle. It also serves as its own marker manager for info-window
// clicks.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    /** Items closer than this many pixels (on both axes) at the current zoom share a group. */
    private static final double CLUSTER_PX = 100;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }

    /** The listener to give to GoogleMap.setOnInfoWindowClickListener (this manager itself). */
    public GoogleMap.OnInfoWindowClickListener getMarkerManager() {
        return this;
    }

    public void addItem(T item) {
        items.add(item);
    }

    @Override
    public void onCameraIdle() {
        // Groups are built and handed to the renderer at once on the calling thread here, whereas
        // the library clusters in a background task before rendering.
        double worldPx = 256 * Math.pow(2, map.getCameraPosition().zoom);
        List<T> left = new ArrayList<>(items);
        List<Cluster<T>> clusters = new ArrayList<>();
        while (!left.isEmpty()) {
            T first = left.remove(0);
            double x = x(first) * worldPx;
            double y = y(first) * worldPx;
            List<T> group = new ArrayList<>();
            group.add(first);
            for (int i = 0; i < left.size(); i++) {
                T item = left.get(i);
                if (Math.abs(x(item) * worldPx - x) <= CLUSTER_PX / 2
                        && Math.abs(y(item) * worldPx - y) <= CLUSTER_PX / 2) {
                    group.add(left.remove(i--));
                }
            }
            clusters.add(new Cluster<>(group));
        }
        renderer.onClustersChanged(clusters);
    }

    /** A tap on the info window of a single item's marker goes to the item listener. */
    @Override
    @SuppressWarnings("unchecked")
    public void onInfoWindowClick(Marker marker) {
        Object tag = marker.getTag();
        if (itemInfoWindowClickListener != null && tag instanceof ClusterItem) {
            itemInfoWindowClickListener.onClusterItemInfoWindowClick((T) tag);
        }
    }

    /** Mercator x of the item, 0..1 across the world. */
    private static double x(ClusterItem item) {
        return item.getPosition().longitude / 360 + 0.5;
    }

    /** Mercator y of the item, 0..1 from north to south. */
    private static double y(ClusterItem item) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(item.getPosition().latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
