/*
 * Checks that User keeps its profile in the default shared preferences rather than in the object.
 * A second User made with new, not getInstance, reads back every field once it has a context. The
 * email is read back decoded while the raw preference holds the encoded form, and clearing the
 * birthday writes -1.
 */
package io.telrenix.tursimo;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.telrenix.tursimo.models.User;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The profile lives in the preferences, not in the instance; the email is kept with '.' turned
 * into '*' (a database key may not hold '.') and read back decoded; no birthday is stored as -1.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Reset first, so getInstance below builds a new User instead of one left by an earlier
        // test.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void profileSurvivesANewInstanceWithEmailEncoded() {
        User user = User.getInstance(context);
        user.setUserName("ana_perez");
        user.setName("Ana Perez");
        user.setProvince("Samaná");
        user.setEmail("ana.m.perez@mail.com");
        user.setBirthday(new Date(631152000000L));
        user.setIsLogged();

        // Built with new rather than getInstance, so its values can only come from the
        // preferences.
        User again = new User();
        again.setContext(context);
        assertEquals("ana_perez", again.getUserName());
        assertEquals("Ana Perez", again.getName());
        assertEquals("Samaná", again.getProvince());
        assertEquals("ana.m.perez@mail.com", again.getEmail());
        assertEquals(631152000000L, again.getBirthday().getTime());
        assertTrue(again.isLogged());
        assertEquals("ana*m*perez@mail*com",
                PreferenceManager.getDefaultSharedPreferences(context).getString("email", null));
        assertEquals("ana*m*perez@mail*com", again.getEmailFirebase());
    }

    @Test
    public void noBirthdayIsStoredAsMinusOne() {
        User user = User.getInstance(context);
        user.setBirthday(new Date(631152000000L));
        // Setting null after a real date must overwrite it rather than leave the old value in
        // place.
        user.setBirthday(null);
        // The default 0 differs from -1, so this proves that -1 was written.
        assertEquals(-1L, PreferenceManager.getDefaultSharedPreferences(context).getLong("birthday", 0));
        assertNull(user.getBirthday());
    }
}
