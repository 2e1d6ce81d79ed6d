/*
 * Drives MainActivity's map section under Robolectric and checks what the GoogleMap shows: where
 * the camera starts and at what zoom, one marker per place with an icon for its category, one
 * cluster marker for places close together, and the detail screen opened from an info window. Each
 * test seeds places through TestSupport and then builds the activity, so the places are in place
 * before the activity starts. The map helper is the only way the tests reach the map. It must run
 * after the map tab is selected, because it looks the section up in the section holder.
 */
package io.telrenix.tursimo;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.telrenix.tursimo.activities.DetailResourceActivity;
import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.fragments.ResourcesMapFragment;
import io.telrenix.tursimo.models.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map section of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobTest {

    /**
     * Application context, used in the second test to reach the location manager and give it a
     * last fix.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs first in every test, so each test starts from the state reset leaves, before any
        // place is seeded.
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        TestSupport.skipFirstRun(context);
    }

    @Test
    public void showsAMarkerPerPlaceAndClustersCloseOnes() {
        // These two are far from each other and from the cluster below, so each keeps its own
        // marker with its category icon.
        TestSupport.place("Monumento", "Santiago", "Atracciones", "Atracciones y cultura", 19.45, -70.69);
        TestSupport.place("Resort Bavaro", "La Altagracia", "Alojamiento", "Resort", 18.68, -68.41);
        // Six places 0.002 degrees of latitude apart, from 18.470 to 18.480. At the starting zoom
        // of 8 they are close enough that the assertion below expects one marker of size 6.
        for (int i = 0; i < 6; i++) {
            TestSupport.place("Colonial " + i, "Distrito Nacional", "Atracciones", "Atracciones y cultura",
                    18.47 + i * 0.002, -69.88);
        }

        // After setup, tab index 2 is selected to show the map section. The cast in the map helper
        // fails if a different section sits in the holder.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs_sections)).getTabAt(2).select();
        GoogleMap map = map(activity);

        // No requested point and no last location: the whole country.
        assertEquals(new LatLng(19.002453, -70.418781), map.getCameraPosition().target);
        assertEquals(8f, map.getCameraPosition().zoom, 0f);

        List<String> markers = new ArrayList<>();
        Marker monument = null;
        // A cluster marker carries its Cluster as the tag. A single marker is described by its
        // title and icon resource id, so the assertion checks both the place and its category
        // icon.
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof Cluster) {
                markers.add("cluster of " + ((Cluster<?>) marker.getTag()).getSize());
            } else {
                markers.add(marker.getTitle() + " " + marker.getIcon().getResourceId());
                if ("Monumento".equals(marker.getTitle())) monument = marker;
            }
        }
        // Sorting removes any dependence on the order in which the map returns its markers.
        Collections.sort(markers);
        assertEquals(Arrays.asList("Monumento " + R.drawable.ic_attractions,
                "Resort Bavaro " + R.drawable.ic_accomodations, "cluster of 6"), markers);

        // Clearing first makes sure the activity read next is the one the info window click
        // starts, not one started during setup.
        shadowOf(activity).clearNextStartedActivities();
        map.clickInfoWindow(monument);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailResourceActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Monumento", ((Resource) detail.getSerializableExtra(
                "DetailResourceActivity:extra_resource")).getName());
    }

    @Test
    public void cameraGoesToTheRequestedPointElseTheLastLocation() {
        TestSupport.place("Monumento", "Santiago", "Atracciones", "Atracciones y cultura", 19.45, -70.69);
        // With no requested point, the camera starts at this last GPS fix (19.79, -70.69) at zoom
        // 16. Without a fix, the first test shows the camera at zoom 8.
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(19.79);
        last.setLongitude(-70.69);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, last);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs_sections)).getTabAt(2).select();
        assertEquals(new LatLng(19.79, -70.69), map(activity).getCameraPosition().target);
        assertEquals(16f, map(activity).getCameraPosition().zoom, 0f);

        // An explicit point moves the camera there at the same zoom of 16 and keeps the markers.
        // The only place, Monumento, is still the first marker.
        activity.showMap(18.47, -69.88);
        GoogleMap map = map(activity);
        assertEquals(new LatLng(18.47, -69.88), map.getCameraPosition().target);
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        assertEquals("Monumento", map.getMarkers().get(0).getTitle());
    }

    /** The map of the map section shown now, once it is ready and has drawn its markers. */
    private static GoogleMap map(MainActivity activity) {
        // Idling first runs pending main-thread work, such as the fragment change from the tab
        // selection, so the section fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        ResourcesMapFragment section = (ResourcesMapFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.section_holder);
        SupportMapFragment host = (SupportMapFragment) section.getChildFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the anonymous callback hand the map back to this method.
        final GoogleMap[] map = new GoogleMap[1];
        host.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // The ready callback comes through the main looper, so a second idle is needed before
        // map[0] is set. The assertion fails the test if the callback never ran.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map[0] != null);
        return map[0];
    }
}
