/*
 * Exercises the province dialog opened from MainActivity's menu and its three buttons: positive
 * stores the province, filters the nearby list and offers the photo download; negative clears the
 * province; neutral only closes. Places and photo files are seeded before MainActivity is built,
 * so the first list already holds them.
 */
package io.telrenix.tursimo;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu's province picker sets or clears the last known province and refreshes the nearby
 * list; a province with photos offers the download of its missing photo files.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseProvinceJobTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void selectClearAndClose() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two places in La Vega and one in Santiago, so the nearby list holds 3 unfiltered and 2
        // for La Vega.
        Resource jimenoa = TestSupport.place("Salto de Jimenoa", "La Vega", "Atracciones", "Cascadas", 19.13, -70.50);
        Resource cerro = TestSupport.place("Santo Cerro", "La Vega", "Atracciones", "Iglesias", 19.25, -70.53);
        TestSupport.place("Monumento", "Santiago", "Atracciones", "Monumentos", 19.45, -70.69);
        // Jimenoa's photo is absent on the device but present on the server as {4, 5, 6}. Cerro's
        // is stored locally as {9} while the server holds {7}, so a needless download would show
        // up as {7}.
        Photo missing = jimenoa.getPhotos().get(0);
        File stored = TestSupport.photoFile(cerro.getPhotos().get(0));
        Files.write(stored.toPath(), new byte[]{9});
        File object = new File(System.getProperty("firebase.storage.dir"), "images/" + missing.getName());
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), new byte[]{4, 5, 6});
        Files.write(new File(object.getParentFile(), cerro.getPhotos().get(0).getName()).toPath(), new byte[]{7});
        TestSupport.skipFirstRun(context);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No province is stored yet, so all three places are listed.
        assertEquals(3, nearbyCount());

        AlertDialog picker = choose("La Vega", AlertDialog.BUTTON_POSITIVE);
        assertEquals("La Vega", AppPreferences.getLastKnownProvince(context));
        assertEquals(2, nearbyCount());
        // The total line counts only the filtered places.
        assertEquals("2 lugares en La Vega", nearbyTotal());

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer is a second dialog shown after the picker.
        assertNotSame(picker, offer);
        assertEquals("¿Deseas descargar las fotos de La Vega?",
                ((TextView) offer.findViewById(R.id.text_question)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(missing.openFile().toPath()));
        // A file already on the device is not downloaded again.
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(stored.toPath()));

        // The picker opens again on the last choice.
        shadowOf(activity).clickMenuItem(R.id.action_province);
        assertEquals("La Vega", ((Spinner) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.spinner_provinces)).getSelectedItem());

        choose("Santiago", AlertDialog.BUTTON_NEGATIVE);
        // Negative stores an empty province, and the list goes back to all three.
        assertEquals("", AppPreferences.getLastKnownProvince(context));
        assertEquals(3, nearbyCount());

        AlertDialog closed = choose("Santiago", AlertDialog.BUTTON_NEUTRAL);
        // Neutral changes nothing and opens no further dialog; the latest dialog is still this
        // picker.
        assertEquals("", AppPreferences.getLastKnownProvince(context));
        assertEquals(3, nearbyCount());
        assertSame(closed, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Opens the picker from the menu, picks the province and presses the button. */
    private AlertDialog choose(String province, int button) {
        shadowOf(activity).clickMenuItem(R.id.action_province);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner_provinces);
        String[] provinces = activity.getResources().getStringArray(R.array.provinces);
        spinner.setSelection(Arrays.asList(provinces).indexOf(province));
        // Idling lets the spinner's selection callback run before the button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(button).performClick();
        // Idling again lets the button's effects, such as refreshing the list, finish before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * The nearby section is the ListFragment placed in section_holder.
     */
    private ListFragment nearby() {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.section_holder);
    }

    private int nearbyCount() {
        return nearby().getListAdapter().getCount();
    }

    private String nearbyTotal() {
        return ((TextView) nearby().getView().findViewById(R.id.text_total_resources)).getText().toString();
    }
}
