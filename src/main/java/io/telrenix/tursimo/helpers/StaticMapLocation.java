/*
 * Places a marker image over a static map image inside one frame layout.
 * LocationUtilities.getMarkerLocation converts a latitude and longitude into pixel offsets, which
 * become the marker's margins.
 */
package io.telrenix.tursimo.helpers;

import android.content.Context;
import android.location.Location;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.models.MarkerLocation;
import io.telrenix.tursimo.utilities.LocationUtilities;

public class StaticMapLocation {
    private Context context;
    private ImageView staticMapView, mapMarkerView;

    /**
     * The frame must contain views with both ids, because showCurrentLocation uses both.
     */
    public StaticMapLocation(FrameLayout staticMapFrame) {
        context = staticMapFrame.getContext();
        mapMarkerView = (ImageView) staticMapFrame.findViewById(R.id.image_map_marker);
        staticMapView = (ImageView) staticMapFrame.findViewById(R.id.image_static_map);
    }

    public StaticMapLocation(FrameLayout staticMapFrame, Location currentLocation) {
        this(staticMapFrame);
        showCurrentLocation(currentLocation);
    }

    /**
     * A null location leaves the marker where it is. The offsets become the marker's left and top
     * margins, with right and bottom set to zero, so its layout params must be
     * FrameLayout.LayoutParams for the cast to succeed.
     */
    public void showCurrentLocation(Location currentLocation) {
        if (currentLocation != null) {
            double latitude = currentLocation.getLatitude();
            double longitude = currentLocation.getLongitude();

            MarkerLocation markerLocation = LocationUtilities.getMarkerLocation(staticMapView, latitude, longitude);

            FrameLayout.LayoutParams lp =
                    (FrameLayout.LayoutParams) mapMarkerView.getLayoutParams();
            lp.setMargins(markerLocation.getX(), markerLocation.getY(), 0, 0);
            mapMarkerView.setLayoutParams(lp);
        }
    }
}
