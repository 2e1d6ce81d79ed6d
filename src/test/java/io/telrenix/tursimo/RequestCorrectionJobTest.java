/*
 * Tests the correction form reached from MainActivity's menu. setUp marks the first run as done
 * and builds MainActivity, then clicks the menu item. It checks that the started intent targets
 * RequestCorrectionActivity and builds the form from it, so each test starts on a fresh form. One
 * test fills every field and expects a SENDTO mail intent started for a result, with the subject,
 * and a body of the message plus a sender line. Returning from the mail app, even cancelled,
 * finishes the form. The other test expects blank or whitespace-only fields to be flagged and
 * nothing sent.
 */
package io.telrenix.tursimo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.activities.RequestCorrectionActivity;
import io.telrenix.tursimo.utilities.Constants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's menu opens the correction form; empty fields are flagged; a filled one
 * opens the mail app addressed to Constants.INFO_EMAIL, and the form closes when it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestCorrectionJobTest {

    private RequestCorrectionActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.skipFirstRun(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_request_correction);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestCorrectionActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(RequestCorrectionActivity.class, intent).setup().get();
    }

    @Test
    public void sendsMailToProjectAndClosesOnReturn() {
        edit(R.id.edit_subject).setText("Horario equivocado");
        edit(R.id.edit_name).setText("Ana Perez");
        edit(R.id.edit_message).setText("El museo abre a las 9.");
        shadowOf(activity).clickMenuItem(R.id.action_send);

        Intent mail = mailIntent(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + Constants.INFO_EMAIL, mail.getDataString());
        assertArrayEquals(new String[]{Constants.INFO_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Horario equivocado", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("El museo abre a las 9.\n\nEnviado por Ana Perez", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(activity.isFinishing());

        // The mail app's return is fed back as cancelled, and the form still finishes, so no
        // success result is needed to close it.
        shadowOf(activity).receiveResult(mail, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAreFlagged() {
        edit(R.id.edit_subject).setText("Horario equivocado");
        // Spaces alone count as empty. The message is flagged along with the untouched name, while
        // the filled subject keeps no error.
        edit(R.id.edit_message).setText("   ");
        shadowOf(activity).clickMenuItem(R.id.action_send);

        String required = activity.getString(R.string.error_required);
        assertNull(edit(R.id.edit_subject).getError());
        assertEquals(required, edit(R.id.edit_name).getError().toString());
        assertEquals(required, edit(R.id.edit_message).getError().toString());
        assertNull(mailIntent(activity));
        assertFalse(activity.isFinishing());
    }

    /** The mail app's intent among the started ones, or null. */
    static Intent mailIntent(Activity activity) {
        ShadowActivity.IntentForResult next;
        // Drains the queue of activities started for a result, skipping any that are not SENDTO.
        // The intents it passes over are consumed and cannot be read again by the caller.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (Intent.ACTION_SENDTO.equals(next.intent.getAction())) return next.intent;
        }
        return null;
    }

    private EditText edit(int id) {
        return (EditText) activity.findViewById(id);
    }
}
