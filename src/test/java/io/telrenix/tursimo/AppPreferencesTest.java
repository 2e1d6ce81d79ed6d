/*
 * Checks AppPreferences round trips on a fresh application: each setter's value reads back, a null
 * province reads as empty text, and clearing restores every default.
 */
package io.telrenix.tursimo;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The defaults the start rests on (welcome and first download until cleared, epoch as last sync,
 * no province) and clearPrefereces bringing them back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the defaults are read, since assertDefaults fails if a value written
        // elsewhere is still stored.
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void defaultsAndClear() {
        // Checked first, so a changed value later can only come from the setters below.
        assertDefaults();

        AppPreferences.setWelcomeFlag(context, false);
        AppPreferences.setFirstDownloadFlag(context, false);
        // A fixed millisecond value, compared exactly below, shows the last sync keeps full
        // millisecond precision.
        AppPreferences.setLastSync(context, new Date(1500000000000L));
        AppPreferences.setLastKnownProvince(context, "Santiago");
        AppPreferences.setLastKnownMunicipality(context, "Santiago de los Caballeros");
        assertFalse(AppPreferences.getWelcomeFlag(context));
        assertFalse(AppPreferences.isFirstDownloadFlag(context));
        assertEquals(1500000000000L, AppPreferences.getLastSync(context).getTime());
        assertEquals("Santiago", AppPreferences.getLastKnownProvince(context));
        assertEquals("Santiago de los Caballeros", AppPreferences.getLastKnownMunicipality(context));

        // A cleared province (ProvincePicker) reads "" again, also when stored as null.
        AppPreferences.setLastKnownProvince(context, null);
        assertEquals("", AppPreferences.getLastKnownProvince(context));

        // Clearing must put back all five values, including both flags returning to true, not only
        // the strings.
        AppPreferences.clearPrefereces(context);
        assertDefaults();
    }

    /**
     * Expected defaults: both flags true, last sync at 0 milliseconds, and empty province and
     * municipality.
     */
    private void assertDefaults() {
        assertTrue(AppPreferences.getWelcomeFlag(context));
        assertTrue(AppPreferences.isFirstDownloadFlag(context));
        assertEquals(0L, AppPreferences.getLastSync(context).getTime());
        assertEquals("", AppPreferences.getLastKnownProvince(context));
        assertEquals("", AppPreferences.getLastKnownMunicipality(context));
    }
}
