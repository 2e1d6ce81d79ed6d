/*
 * Static location helpers: one places a map marker on a static map image by scaling latitude and
 * longitude linearly between fixed geographic bounds. Others read the last known device location,
 * test whether the GPS provider is on, and show a dialog when GPS is off.
 */
package io.telrenix.tursimo.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.models.MarkerLocation;

import java.util.Iterator;

public class LocationUtilities
{
    /**
     * Uses the view's current size, so before layout, when height and width are 0, the result is
     * just the fixed offsets (-30, -60). Example: with a 600-pixel-high image, a latitude halfway
     * between topY and bottomY gives 300, minus 60, so the top is 240. On an 800-pixel-wide image,
     * a longitude halfway between the edges gives 400 - 30 = 370.
     */
    public static MarkerLocation getMarkerLocation(@NonNull ImageView staticMapView, @NonNull Double latitude,
                                             @NonNull Double longitude) {

        int imageHeight = staticMapView.getHeight();
        int imageWidth = staticMapView.getWidth();

        // Geographic bounds covered by the static map image
        double leftX = -72.124371;
        double topY = 20.156659;
        double rightX = -68.202252;
        double bottomY = 17.39726;

        int markerTop = (int) Math.abs(imageHeight * (topY - latitude.doubleValue()) / (topY - bottomY)) - 60;
        int markerLeft = (int) Math.abs(imageWidth * (leftX - longitude.doubleValue()) / (leftX - rightX)) - 30;

        return new MarkerLocation(markerLeft, markerTop);
    }

    public static Location getLastKnownLocation(@NonNull Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location lastLocation = null;
        try {
            // GPS is tried first; only when it has no fix are the other providers tried in the
            // order getAllProviders returns them, and the first non-null location wins.
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocation == null){
                Iterator<String> providers = locationManager.getAllProviders().iterator();
                while (providers.hasNext()) {
                    lastLocation = locationManager.getLastKnownLocation(providers.next());
                    if (lastLocation != null) break;
                }
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        // Null when no provider has a last known location.
        return lastLocation;
    }

    public static boolean isGPSActive(@NonNull Context context) {
        final LocationManager gpslocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return gpslocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void buildAlertMessageNoGps(@NonNull Context context,
                                              @NonNull DialogInterface.OnClickListener startActivityListener,
                                              @NonNull DialogInterface.OnClickListener cancelListener)
    {
        // Not cancelable, so the user must press yes or no; yes runs startActivityListener, and
        // the dialog is shown at once.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.message_gps_off)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, startActivityListener)
                .setNegativeButton(R.string.no, cancelListener);
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
