// Stand-in for the map host (Google Maps SDK, com.google.android.gms.maps): map-ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
