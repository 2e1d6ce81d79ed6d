/*
 * Drives the catalogue tab of MainActivity end to end. It checks the counts per category for the
 * whole country and for one province, the photo download offered on picking a province, and where
 * tapping a category leads. Places and photo files are seeded first, then the activity is built,
 * so everything it reads is already there.
 */
package io.telrenix.tursimo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.activities.ResourceListActivity;
import io.telrenix.tursimo.activities.SubcategoryListActivity;
import io.telrenix.tursimo.fragments.CatalogueFragment;
import io.telrenix.tursimo.models.Resource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The catalogue section of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        // Applied before any activity is built, as every MainActivity test here does.
        TestSupport.skipFirstRun(context);
    }

    @Test
    public void countsByProvinceOpensListsAndOffersMissingPhotos() throws Exception {
        // The three Santiago places fall in different categories; the two Puerto Plata beaches
        // only add to the whole-country Atracciones count.
        Resource monument = TestSupport.place("Monumento", "Santiago", "Atracciones", "Atracciones y cultura", 19.45, -70.69);
        Resource hotel = TestSupport.place("Hotel Centro", "Santiago", "Alojamiento", "Hotel", 19.46, -70.70);
        Resource guide = TestSupport.place("Guia Juan", "Santiago", "Persona", "", 19.44, -70.70);
        TestSupport.place("Playa Dorada", "Puerto Plata", "Atracciones", "Playas", 19.79, -70.69);
        TestSupport.place("Playa Grande", "Puerto Plata", "Atracciones", "Playas", 19.80, -70.60);
        // The hotel's photo is on the device; the others only on the storage server.
        File storedHotelPhoto = TestSupport.photoFile(hotel.getPhotos().get(0));
        File monumentPhoto = monument.getPhotos().get(0).openFile();
        // Each Santiago photo gets a one-byte server object under images/<photo name> in the
        // firebase.storage.dir directory.
        for (Resource resource : Arrays.asList(monument, hotel, guide)) {
            File object = new File(System.getProperty("firebase.storage.dir"),
                    "images/" + resource.getPhotos().get(0).getName());
            object.getParentFile().mkdirs();
            Files.write(object.toPath(), new byte[]{9});
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs_sections)).getTabAt(1).select();
        // Idling runs the tab's pending fragment work, so section_holder holds the
        // CatalogueFragment.
        shadowOf(Looper.getMainLooper()).idle();
        // Dropped so the later getNextStartedActivity calls see only the activities started by row
        // clicks.
        shadowOf(activity).clearNextStartedActivities();
        CatalogueFragment fragment = (CatalogueFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.section_holder);
        ListView categories = fragment.getListView();

        // Whole country: Atracciones, Compras, Alojamiento, Restaurantes y Noche, Servicios,
        // Eventos, Emergencia, Persona.
        assertEquals(Arrays.asList("3", "0", "1", "0", "0", "0", "0", "1"), column(categories, R.id.text_count));
        assertEquals("Atracciones", column(categories, R.id.text_description).get(0));

        Spinner provinces = (Spinner) fragment.getView().findViewById(R.id.spinner_provinces);
        // The + 1 skips the extra first row this spinner puts ahead of the provinces array.
        provinces.setSelection(Arrays.asList(context.getResources().getStringArray(R.array.provinces))
                .indexOf("Santiago") + 1);
        shadowOf(Looper.getMainLooper()).idle();
        // With Santiago chosen, only the monument stays under Atracciones; the beaches drop out.
        assertEquals(Arrays.asList("1", "0", "1", "0", "0", "0", "0", "1"), column(categories, R.id.text_count));

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Deseas descargar las fotos de Santiago?",
                ((TextView) offer.findViewById(R.id.text_question)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The monument's missing file now holds the server bytes.
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(monumentPhoto.toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(storedHotelPhoto.toPath()));

        // Row 1 has a zero count, so the tap shows a toast and starts nothing.
        click(categories, 1);
        assertEquals("No hay lugares en esta categoría", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Persona opens the resource list directly, while Atracciones opens its subcategory list;
        // both carry the chosen province.
        click(categories, 7);
        assertStarted(ResourceListActivity.createIntent(context, "Persona", "Santiago"),
                shadowOf(activity).getNextStartedActivity());
        click(categories, 0);
        assertStarted(SubcategoryListActivity.createIntent(context, "Atracciones", "Santiago"),
                shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Builds the row view fresh from the adapter and clicks it, passing the position as the row id
     * too.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Compares the component and each extra by key, since Intent does not define equals; the
     * message names the failing key.
     */
    private static void assertStarted(Intent expected, Intent started) {
        assertEquals(expected.getComponent(), started.getComponent());
        assertEquals(expected.getExtras().keySet(), started.getExtras().keySet());
        for (String key : expected.getExtras().keySet()) {
            assertEquals(key, expected.getExtras().get(key), started.getExtras().get(key));
        }
    }

    /**
     * Inflates every row with no recycled view and reads the text of one view id, giving the
     * column as shown on screen.
     */
    private static List<String> column(ListView list, int viewId) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(viewId)).getText().toString());
        }
        return texts;
    }
}
