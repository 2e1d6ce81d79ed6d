// Stand-in for the map host's clustering library (com.google.maps.android.clustering.view): puts
// one marker per accepted group, or one per item, on the map. Each marker's tag is the Cluster or
// the item behind it.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

    private final GoogleMap map;
    private final List<Marker> markers = new ArrayList<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        // The context and cluster manager are ignored in this stub; the library's renderer uses
        // them for icons and marker collections.
        this.map = map;
    }

    /** Removes the markers drawn last time, then draws the given groups. */
    @Override
    public void onClustersChanged(List<Cluster<T>> clusters) {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                add(options, cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    add(options, item);
                }
            }
        }
    }

    private void add(MarkerOptions options, Object tag) {
        Marker marker = map.addMarker(options);
        marker.setTag(tag);
        markers.add(marker);
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Titles the cluster marker with its item count. */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        // Sets only a title here; the library instead draws the count into the cluster marker's
        // icon.
        markerOptions.title(String.valueOf(cluster.getSize()));
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 4;
    }
}
