// Stand-in for the map host's clustering library (com.google.maps.android.clustering): an item
// that can be grouped on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Only getPosition here; the library's ClusterItem also declares getTitle and getSnippet.
 */
public interface ClusterItem {
    LatLng getPosition();
}
