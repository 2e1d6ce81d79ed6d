/*
 * Checks the permission flow when MainActivity starts. Location is asked for first, and storage is
 * asked for after the location answer, whatever that answer was. A grant with a known GPS fix
 * leads to a lookup of the province and municipality through the GeocodingServer started in setUp.
 * setUp starts the server, points the app at it through a system property, seeds the GPS fix and
 * builds the activity, then checks the first request. tearDown removes the property and stops the
 * server.
 */
package io.telrenix.tursimo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.stubs.GeocodingServer;
import io.telrenix.tursimo.utilities.ExternalStoragePermissionValidation;
import io.telrenix.tursimo.utilities.LocationPermissionValidation;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity asks for location, then storage; a grant with a known location finds the
 * current province, a denial leaves it unset.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsJobTest {

    private GeocodingServer server;
    private Context context;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = GeocodingServer.start();
        // The property is set before the activity is built, so the lookup goes to this server. It
        // is cleared in tearDown, so later tests do not see it.
        System.setProperty("tursimo.geocoding.url", server.url());
        context = RuntimeEnvironment.getApplication();
        TestSupport.skipFirstRun(context);
        // Santiago de los Caballeros.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(19.4517);
        location.setLongitude(-70.6970);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and given a last fix, so a grant has a location to look up.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the activity is enough for it to ask for fine location with the location
        // request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(LocationPermissionValidation.LOCATION_PERMISSION_REQUEST, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
    }

    @After
    public void tearDown() {
        System.clearProperty("tursimo.geocoding.url");
        server.stop();
    }

    @Test
    public void grantFindsTheProvince() throws Exception {
        // The permission is granted in the shadow application as well as answered in the callback,
        // so the app's own permission checks also see the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answerLocation(PackageManager.PERMISSION_GRANTED);

        // Polls rather than idling once, so the test waits until the province preference is no
        // longer empty before checking its value.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppPreferences.getLastKnownProvince(context).isEmpty();
            }
        });
        assertEquals("Santiago", AppPreferences.getLastKnownProvince(context));
        assertEquals("Santiago de los Caballeros", AppPreferences.getLastKnownMunicipality(context));
        assertTrue(AppPreferences.locationGranted);
    }

    @Test
    public void denialLeavesTheProvinceUnset() {
        // The denial is only answered through the callback. Nothing is granted in the shadow
        // application.
        answerLocation(PackageManager.PERMISSION_DENIED);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppPreferences.locationGranted);
        assertNull(AppPreferences.currentLocation);
        // The province stays at the empty string, and no current location is kept.
        assertEquals("", AppPreferences.getLastKnownProvince(context));
    }

    /** Answers the location request; storage is asked next either way. */
    private void answerLocation(int result) {
        // Calls the activity's result callback directly with the location request code, as the
        // system would after its dialog. It then checks that the storage request came next.
        activity.onRequestPermissionsResult(LocationPermissionValidation.LOCATION_PERMISSION_REQUEST,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{result});
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(ExternalStoragePermissionValidation.EXTERNAL_STORAGE_PERMISSION_REQUEST, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
    }
}
