/*
 * Fills the event form in CreateResourceActivity with the shared steps from CreatePlaceJobTest. It
 * first sends the form incomplete, then completes the subcategory and dates and checks the saved
 * event.
 */
package io.telrenix.tursimo;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.telrenix.tursimo.activities.CreateResourceActivity;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.utilities.DateFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CreateResourceActivity(createEvent) with name, subcategory, start and end dates and photo.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateEventJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void eventIsSavedWithItsSubcategoryAndDates() throws Exception {
        // The location given here becomes the event's coordinates, as the last assertions show.
        CreateResourceActivity create = CreatePlaceJobTest.startForm(
                CreatePlaceJobTest.formIntent(CreateResourceActivity.createEvent()), 19.7934, -70.6884);
        View form = CreatePlaceJobTest.form(create).getView();
        ((EditText) form.findViewById(R.id.edit_name)).setText("Festival del Merengue");
        CreatePlaceJobTest.pickPhoto(create);

        // No subcategory and no dates: refused.
        shadowOf(create).clickMenuItem(R.id.action_send);
        // A missing subcategory is toasted on its own, and the generic missing-fields toast comes
        // last.
        assertTrue(ShadowToast.showedToast("Debe seleccionar una sub-categoría"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_missing_required_fields),
                ShadowToast.getTextOfLatestToast());
        // A refused send stores nothing.
        assertTrue(Resource.allResources().isEmpty());

        ((Spinner) form.findViewById(R.id.spinner_subcategory)).setSelection(1);
        // DatePicker months count from zero, so each month passed here is one less than the month
        // in the formatted string checked below.
        pickDate(form.findViewById(R.id.text_start_date), 2025, 6, 20);
        pickDate(form.findViewById(R.id.text_end_date), 2025, 6, 27);
        shadowOf(create).clickMenuItem(R.id.action_send);

        // The network is left at its default here, so the result flag expects a connected
        // creation.
        Resource event = CreatePlaceJobTest.assertCreated(create, true);
        assertEquals("event", event.getSupercategory());
        assertEquals("Eventos", event.getCategory());
        assertEquals("Música", event.getSubCategory());
        assertEquals("Festival del Merengue", event.getName());
        assertEquals("20/07/2025", DateFormatter.formatSimpleDate(event.getStartDate()));
        assertEquals("27/07/2025", DateFormatter.formatSimpleDate(event.getEndDate()));
        assertEquals(19.7934, event.getLatitude(), 1e-9);
        assertEquals(-70.6884, event.getLongitude(), 1e-9);
    }

    /**
     * Opens the field's date dialog, sets the date, confirms and idles so the field takes the
     * value.
     */
    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        // The latest dialog is the one this click opened.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CreatePlaceJobTest.idle();
    }
}
