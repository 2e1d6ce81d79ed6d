// Stand-in for the map host's clustering library (com.google.maps.android.clustering.view): what
// the cluster manager hands its groups to.
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.List;

public interface ClusterRenderer<T extends ClusterItem> {
    /**
     * Takes a List here; the library's renderer receives a Set and also declares methods such as
     * onAdd and onRemove.
     */
    void onClustersChanged(List<Cluster<T>> clusters);
}
