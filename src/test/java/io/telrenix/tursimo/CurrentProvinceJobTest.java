/*
 * Drives MainActivity under Robolectric with a granted location permission and a preset last known
 * GPS fix, then checks what the province lookup leaves in AppPreferences. Before each test, setUp
 * starts a local geocoding server and points the app at it through a system property, so the
 * lookup is answered by that server; tearDown stops it afterwards. The first test waits for a
 * province to appear and then checks both stored names. The second seeds names, uses a point the
 * lookup cannot place, and checks that the seeded names survive. start() must run after any
 * seeding, because building the activity is what begins the lookup.
 */
package io.telrenix.tursimo;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.models.Logger;
import io.telrenix.tursimo.stubs.GeocodingServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity turns the last known location into the province and municipality through
 * GeocodeRequest and the geocoding server, and keeps them in AppPreferences; a failed lookup
 * (onFailure logs it) leaves them as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentProvinceJobTest {

    private GeocodingServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = GeocodingServer.start();
        // The property is set before any activity is built, so the request made during setup
        // already goes to this server's URL.
        System.setProperty("tursimo.geocoding.url", server.url());
    }

    @After
    public void tearDown() {
        // Stops the server after every test, so each setUp works with a fresh one.
        server.stop();
    }

    @Test
    public void mainActivityStoresProvinceOfLastKnownLocation() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        start(19.4517, -70.6970);
        // The lookup finishes asynchronously, so polling until the province is no longer empty
        // keeps the asserts from running before the answer is stored.
        TestSupport.waitFor(() -> !AppPreferences.getLastKnownProvince(context).isEmpty());

        assertEquals("Santiago", AppPreferences.getLastKnownProvince(context));
        assertEquals("Santiago de los Caballeros", AppPreferences.getLastKnownMunicipality(context));
    }

    @Test
    public void locationAtSeaLeavesPreferences() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.setLastKnownProvince(context, "La Vega");
        AppPreferences.setLastKnownMunicipality(context, "Jarabacoa");
        start(25.0, -60.0);
        // A failed lookup changes nothing in the preferences, so the test waits for the failure
        // line in the log instead; once that line is there, the stored values must still be the
        // seeded ones.
        TestSupport.waitFor(() -> Logger.fetchLogger().toString().contains("No se pudo obtener la provincia"));

        assertEquals("La Vega", AppPreferences.getLastKnownProvince(context));
        assertEquals("Jarabacoa", AppPreferences.getLastKnownMunicipality(context));
    }

    /** The main screen, with location granted and a last known GPS fix at the point. */
    private static void start(double latitude, double longitude) {
        Application application = RuntimeEnvironment.getApplication();
        TestSupport.skipFirstRun(application);
        // Permission, enabled provider and last known fix are all in place before setup(), which
        // runs the activity's lifecycle in a single call.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Robolectric.buildActivity(MainActivity.class).setup();
    }
}
