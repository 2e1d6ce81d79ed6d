// Stand-in for the map host's clustering library (com.google.maps.android.clustering): a group of
// items lying close together; its position is the mean of theirs.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.List;

/**
 * A concrete class filled from a list here, unlike the maps utility library, where Cluster is an
 * interface.
 */
public class Cluster<T extends ClusterItem> {
    private final List<T> items;

    public Cluster(List<T> items) {
        this.items = items;
    }

    public int getSize() {
        return items.size();
    }

    public Collection<T> getItems() {
        return items;
    }

    public LatLng getPosition() {
        double latitude = 0;
        double longitude = 0;
        for (T item : items) {
            latitude += item.getPosition().latitude;
            longitude += item.getPosition().longitude;
        }
        return new LatLng(latitude / items.size(), longitude / items.size());
    }
}
