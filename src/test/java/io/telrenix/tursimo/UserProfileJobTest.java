/*
 * Fills UserLoginInfoActivity's fields, presses the go-ahead button and reads the database back to
 * check what was written, or that nothing was. setUp builds a new activity after reset, so each
 * test starts with no logged user and an empty tree. The valid case checks the stored node, the
 * logged flag and the move to MainActivity. The invalid case checks the error shown on each field
 * and that back opens a dialog instead of leaving.
 */
package io.telrenix.tursimo;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.activities.UserLoginInfoActivity;
import io.telrenix.tursimo.models.User;
import io.telrenix.tursimo.utilities.DateFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile form checks its fields, writes the user to users/<email with '.'→'*'>, marks
 * the user logged and opens MainActivity; back does not leave it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileJobTest {

    /**
     * A new activity for each test, built after reset has cleared the static user.
     */
    private UserLoginInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(UserLoginInfoActivity.class).setup().get();
    }

    @Test
    public void validProfileIsStoredAndOpensMainScreen() {
        fill("ana_perez", "Ana Perez", "ana.perez@mail.com", "1990");
        ((Spinner) activity.findViewById(R.id.provinces_spinner)).setSelection(2); // Bahoruco
        // Lets the spinner's selection listener run before the click reads the province.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.button_go_ahead).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Every '.' in the email is turned into '*' in the key, since a database key may not hold
        // '.'.
        User.HollowUser stored = read("users/ana*perez@mail*com");
        assertEquals("ana_perez", stored.userName);
        assertEquals("Ana Perez", stored.name);
        assertEquals("Bahoruco", stored.province);
        // The birthday is stored as a date and formatted back to the year that was typed.
        assertEquals("1990", DateFormatter.formatYear(stored.birthday));
        assertTrue(User.getInstance(activity).isLogged());
        // On success the form finishes itself and starts MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badFieldsAreFlaggedAndBackIsRefused() {
        // Each field breaks a different rule: an empty user name, a name of only a space that
        // still counts as empty, an email with nothing after @, and a year the form rejects.
        fill("", " ", "ana.perez@", "2999");
        activity.findViewById(R.id.button_go_ahead).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.required), error(R.id.edit_user_name));
        assertEquals(activity.getString(R.string.required), error(R.id.edit_name));
        assertEquals(activity.getString(R.string.format_invalid), error(R.id.edit_email));
        assertEquals(activity.getString(R.string.invalid_year), error(R.id.edit_year_of_birth));
        // Reading the users node itself shows that nothing was written under it at all.
        assertNull(read("users"));
        assertFalse(User.getInstance(activity).isLogged());
        // No screen is opened while any field has an error.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Back shows a dialog saying the step must be completed, and the activity stays open.
        assertEquals("Es requerido completar este paso.", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
    }

    /**
     * Types the four text fields; the province spinner is left at its default.
     */
    private void fill(String userName, String name, String email, String year) {
        ((EditText) activity.findViewById(R.id.edit_user_name)).setText(userName);
        ((EditText) activity.findViewById(R.id.edit_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_year_of_birth)).setText(year);
    }

    /**
     * Returns null when the field shows no error, so assertEquals against a message fails clearly.
     */
    private String error(int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The node at path as the database server holds it, or null. */
    private static User.HollowUser read(String path) {
        // One-element arrays let the anonymous listener hand values back to this method.
        final User.HollowUser[] result = new User.HollowUser[1];
        // The answered flag tells no data, where the callback ran with null, apart from a callback
        // that never ran.
        final boolean[] answered = new boolean[1];
        FirebaseDatabase.getInstance().getReference().child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        answered[0] = true;
                        result[0] = snapshot.getValue(User.HollowUser.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Idling the main looper delivers the single-value callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered[0]);
        return result[0];
    }
}
