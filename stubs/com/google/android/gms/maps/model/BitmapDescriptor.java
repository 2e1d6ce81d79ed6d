// Stand-in for the map host (Google Maps SDK, com.google.android.gms.maps.model): a marker icon,
// kept as the drawable resource id it came from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
