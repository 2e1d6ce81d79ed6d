/*
 * Fills the person form in CreateResourceActivity with CreatePlaceJobTest's steps. It sends the
 * form without a company and chamber, then completes both and checks the saved person.
 */
package io.telrenix.tursimo;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.telrenix.tursimo.activities.CreateResourceActivity;
import io.telrenix.tursimo.models.Resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CreateResourceActivity(createPerson) with name, company, chamber of commerce and photo.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatePersonJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void personIsSavedAtItsChamberOfCommerce() throws Exception {
        // Started with coordinates that differ from the chamber's, so the assertions can tell
        // which were saved.
        CreateResourceActivity create = CreatePlaceJobTest.startForm(
                CreatePlaceJobTest.formIntent(CreateResourceActivity.createPerson()), 19.45, -70.69);
        View form = CreatePlaceJobTest.form(create).getView();
        ((EditText) form.findViewById(R.id.edit_name)).setText("Ana Pérez");
        ((EditText) form.findViewById(R.id.edit_occupation)).setText("Guía");
        CreatePlaceJobTest.pickPhoto(create);

        // No company and no chamber chosen: refused.
        shadowOf(create).clickMenuItem(R.id.action_send);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_missing_required_fields),
                ShadowToast.getTextOfLatestToast());
        assertTrue(Resource.allResources().isEmpty());

        ((EditText) form.findViewById(R.id.edit_company)).setText("Tours del Caribe");
        Spinner chambers = (Spinner) form.findViewById(R.id.spinner_commerce_camera);
        // Position 5 is both the shown chamber and, as asserted below, the stored chamber id.
        chambers.setSelection(5);
        // Idling lets the spinner's selection callback run before the send.
        CreatePlaceJobTest.idle();
        assertEquals("Distrito Nacional", chambers.getSelectedItem().toString());
        shadowOf(create).clickMenuItem(R.id.action_send);

        // Connected is expected because the network is left at its default.
        Resource person = CreatePlaceJobTest.assertCreated(create, true);
        assertEquals("person", person.getSupercategory());
        assertEquals("Ana Pérez", person.getName());
        assertEquals("Tours del Caribe", person.getCompanyName());
        // Occupation was typed before the first send and survives the refused attempt.
        assertEquals("Guía", person.getOccupation());
        // The coordinates are the chamber's (assets/camaras.json), not the device's.
        assertEquals(Integer.valueOf(5), person.getCommerceCameraId());
        // Compared with a tolerance of 1e-9 since the values are doubles.
        assertEquals(18.4861, person.getLatitude(), 1e-9);
        assertEquals(-69.9312, person.getLongitude(), 1e-9);
    }
}
