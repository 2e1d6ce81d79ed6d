/*
 * Checks LocationUtilities.getMarkerLocation against fixed points. The marker's x grows with the
 * distance east of the image's west edge and its y with the distance south of its top edge, both
 * scaled to the ImageView's laid-out size and then moved 30 left and 60 up. The expected values
 * are traced below, with results truncated to whole pixels.
 */
package io.telrenix.tursimo;

import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.telrenix.tursimo.models.MarkerLocation;
import io.telrenix.tursimo.utilities.LocationUtilities;

import static org.junit.Assert.assertEquals;

/**
 * The marker of the detail screen's static map: a point mapped linearly onto the image of
 * the country, shifted up and left by the marker's size.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilitiesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void markerLocationMapsThePointOntoTheImage() {
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        // Not laid out yet: size 0.
        assertMarker(-30, -60, image, 18.4861, -69.9312);

        image.layout(0, 0, 1000, 800);
        // x is (-69.9312 + 72.124371) / 3.922119 * 1000 = 559.2, truncated to 559, minus 30 gives
        // 529; y is (20.156659 - 18.4861) / 2.759399 * 800 = 484.3, truncated to 484, minus 60
        // gives 424.
        assertMarker(529, 424, image, 18.4861, -69.9312);
        assertMarker(333, 144, image, 19.4517, -70.6970);
        // The image's corners.
        assertMarker(-30, -60, image, 20.156659, -72.124371);
        // The bottom right corner gives the full size minus the offset: 1000 - 30 and 800 - 60.
        assertMarker(970, 740, image, 17.39726, -68.202252);
        // Half a degree north-west of the top left corner mirrors to half a degree inside.
        assertMarker(97, 84, image, 20.656659, -72.624371);
        // x is 0.5 / 3.922119 * 1000 = 127.5, truncated to 127, minus 30 gives 97; y is 0.5 /
        // 2.759399 * 800 = 144.96, truncated to 144, minus 60 gives 84.
        assertMarker(97, 84, image, 19.656659, -71.624371);

        image.layout(0, 0, 500, 400);
        // Halving the image halves the mapped part but not the offset: 279.6 truncates to 279 and
        // minus 30 gives 249, while 242.2 truncates to 242 and minus 60 gives 182.
        assertMarker(249, 182, image, 18.4861, -69.9312);
    }

    private static void assertMarker(int x, int y, ImageView image, double latitude, double longitude) {
        MarkerLocation marker = LocationUtilities.getMarkerLocation(image, latitude, longitude);
        assertEquals("x of " + latitude + "," + longitude, x, marker.getX());
        assertEquals("y of " + latitude + "," + longitude, y, marker.getY());
    }
}
