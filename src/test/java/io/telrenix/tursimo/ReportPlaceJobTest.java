/*
 * Drives the claim flow from start to finish. A stored place has a name, phone and open time but
 * no description, price, safety, seasons, days or closing time. It is opened in
 * DetailResourceActivity, and its claim menu item starts ReportResourceActivity, where the report
 * is sent twice. The first send, with both sender fields empty, must only set errors. The second
 * must copy into the stored resource just the values it lacked and mark it pending. It must also
 * start a mail intent whose body holds the sender's message, their address and the edited resource
 * as JSON.
 */
package io.telrenix.tursimo;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.telrenix.tursimo.activities.DetailResourceActivity;
import io.telrenix.tursimo.activities.ReportResourceActivity;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.utilities.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DetailResourceActivity "claim" → ReportResourceActivity for a stored place that lacks some
 * values.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportPlaceJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void reportFillsTheMissingValuesAndMailsTheChange() throws Exception {
        Resource place = TestSupport.place("Playa Rincón", "Samaná", "Atracciones", "Playas", 19.2806, -69.5411);
        place.setPhone("809-555-0100");
        place.setOpenDateLong(1765801800000L); // opens at a stored time, no closing time
        place.save();
        TestSupport.photoFile(place.getPhotos().get(0));
        DetailResourceActivity detail = Robolectric.buildActivity(DetailResourceActivity.class,
                DetailResourceActivity.detailResourceActivityIntent(app, place)).setup().get();
        shadowOf(detail).clickMenuItem(R.id.action_claim);
        ReportResourceActivity report = Robolectric.buildActivity(ReportResourceActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Runs any work the two activities posted to the main looper before the form fields are
        // touched.
        shadowOf(Looper.getMainLooper()).idle();

        // Empty sender fields are flagged; nothing is saved or sent.
        EditText email = field(report, R.id.edit_sender_email);
        EditText message = field(report, R.id.edit_sender_message);
        // The message field is left as the form gave it, so both it and the cleared email must
        // carry the required error.
        email.setText("");
        shadowOf(report).clickMenuItem(R.id.action_send);
        assertEquals(app.getString(R.string.error_required), email.getError().toString());
        assertEquals(app.getString(R.string.error_required), message.getError().toString());
        // No intent was started and the stored place is still not pending, so a failed check
        // neither saves nor sends.
        assertNull(shadowOf(report).getNextStartedActivity());
        assertFalse(Resource.findByFirebaseId(place.getFirebaseId()).getPending());

        email.setText("ana@example.com");
        message.setText("Falta el horario");
        // The new name and phone differ from the stored ones and must not replace them. The
        // description, price, safety, season and day entered here fill gaps instead.
        field(report, R.id.edit_name).setText("Playa Rincon Grande");
        field(report, R.id.edit_description).setText("Arena blanca");
        field(report, R.id.edit_phone).setText("809-555-0199");
        ((RatingBar) report.findViewById(R.id.rating_price_range)).setRating(2);
        report.findViewById(R.id.radio_button_safe).performClick();
        // The July–September box is the third quarter bit (1 << 2 = 4) and Saturday is the sixth
        // day bit (1 << 5 = 32), the values asserted below.
        report.findViewById(R.id.checkbox_jul_sep).performClick();
        report.findViewById(R.id.checkbox_open_saturday).performClick();
        shadowOf(report).clickMenuItem(R.id.action_send);

        // Only what the place lacked is taken; it waits for the sync.
        Resource stored = Resource.findByFirebaseId(place.getFirebaseId());
        assertTrue(stored.getPending());
        assertEquals("Playa Rincón", stored.getName());
        assertEquals("809-555-0100", stored.getPhone());
        assertEquals("Arena blanca", stored.getDescription());
        assertEquals(Integer.valueOf(2), stored.getPriceRange());
        assertEquals(Boolean.TRUE, stored.getSafe());
        assertEquals(Integer.valueOf(4), stored.getRecomendedSeasons());
        assertEquals(Integer.valueOf(32), stored.getOpenDays());
        // Times and category left alone stay as stored; no closing time is made up.
        assertEquals(Long.valueOf(1765801800000L), stored.getOpenDateLong());
        assertNull(stored.getCloseDateLong());

        Intent mail = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + Constants.INFO_EMAIL), mail.getData());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Falta el horario\n"));
        assertTrue(text, text.contains("ana@example.com"));
        // The resource as the sender edited it, as JSON.
        assertTrue(text, text.contains("\"name\":\"Playa Rincon Grande\""));
        assertTrue(text, text.contains("\"firebaseId\":\"" + place.getFirebaseId() + "\""));
        assertTrue(text, text.contains("\"category\":\"Atracciones\",\"subCategory\":\"Playas\""));
        assertTrue(text, text.contains("\"openDateLong\":1765801800000"));
        // A null closeDateLong is left out of the JSON entirely rather than written as null.
        assertFalse(text, text.contains("closeDateLong"));
    }

    private static EditText field(ReportResourceActivity report, int id) {
        return (EditText) report.findViewById(id);
    }
}
