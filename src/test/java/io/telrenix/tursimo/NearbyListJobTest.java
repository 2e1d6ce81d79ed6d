/*
 * Checks the nearby list in MainActivity's first section. The list shows only the places of the
 * last known province, nearest to the current location first. Each row has a distance and a
 * subcategory, and a total line counts the rows. The tests also cover filtering by search text,
 * opening the detail screen on a tap, and an instructions panel shown while the province has no
 * places. Each test sets the location, the province and the places before startMain builds the
 * activity. Rows are read through column, which builds each row from the adapter.
 */
package io.telrenix.tursimo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import io.telrenix.tursimo.activities.DetailResourceActivity;
import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.fragments.NearbyResourcesFragment;
import io.telrenix.tursimo.models.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The nearby list of MainActivity's first section.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyListJobTest {

    /**
     * Application context, used for the location service and the province preference.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        TestSupport.skipFirstRun(context);
    }

    @Test
    public void listsPlacesOfTheProvinceNearestFirstAndFiltersByName() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.45);
        here.setLongitude(-70.70);
        // The location goes both to AppPreferences.currentLocation and to the location manager's
        // last fix, so the list has it whichever of the two it reads.
        AppPreferences.currentLocation = here;
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AppPreferences.setLastKnownProvince(context, "Santiago");
        // The differences in latitude from here (19.45) are 0.05, 0.10 and 0.01 degrees. That
        // gives the expected order Hotel Centro, Monumento, Playa Lejana. Playa Dorada is in
        // another province and must not appear.
        TestSupport.place("Monumento", "Santiago", "Atracciones", "Atracciones y cultura", 19.50, -70.70);
        TestSupport.place("Playa Lejana", "Santiago", "Atracciones", "Playas", 19.55, -70.70);
        TestSupport.place("Hotel Centro", "Santiago", "Alojamiento", "Hotel", 19.46, -70.70);
        TestSupport.place("Playa Dorada", "Puerto Plata", "Atracciones", "Playas", 19.79, -70.69);
        // A person resource in Santiago at exactly the current location. It would come first if it
        // were listed, and its name also matches the search below. Its absence from both checks
        // shows that persons are left out of this list.
        Resource guide = new Resource();
        guide.setSupercategory("person");
        guide.setCategory("Persona");
        guide.setName("Playa Guia");
        guide.setProvince("Santiago");
        guide.setLatitude(19.45);
        guide.setLongitude(-70.70);
        guide.save();

        MainActivity activity = startMain();
        NearbyResourcesFragment fragment = (NearbyResourcesFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.section_holder);
        ListView list = fragment.getListView();
        TextView total = (TextView) fragment.getView().findViewById(R.id.text_total_resources);

        assertEquals(Arrays.asList("Hotel Centro", "Monumento", "Playa Lejana"), column(list, R.id.text_name));
        // 0.01 degrees of latitude is about 1.11 km, shown with a tilde and two decimals.
        assertEquals("~1.11 km", column(list, R.id.text_distance).get(0));
        assertEquals("Hotel", column(list, R.id.text_subcategory).get(0));
        assertEquals("3 lugares en Santiago", total.getText().toString());
        // The instructions panel is hidden once the province has places.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.layout_first_instructions).getVisibility());

        // Case and spaces around the text do not matter.
        SearchView search = (SearchView) fragment.getView().findViewById(R.id.search_view);
        // The query is submitted in capitals with spaces around it, and it still matches only
        // Playa Lejana. The total line counts the filtered rows, not all of them.
        search.setQuery(" PLAYA ", true);
        assertEquals(Arrays.asList("Playa Lejana"), column(list, R.id.text_name));
        assertEquals("1 lugares en Santiago", total.getText().toString());
        // Clearing the text without submitting brings back all three rows, so the list follows
        // changes to the text and not only submits.
        search.setQuery("", false);
        assertEquals(3, list.getAdapter().getCount());

        // Row 1 is Monumento in the unfiltered order. This screen starts the detail screen for a
        // result, so the getter for activities started for a result is used.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DetailResourceActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Monumento", ((Resource) detail.getSerializableExtra(
                "DetailResourceActivity:extra_resource")).getName());
    }

    @Test
    public void showsInstructionsUntilTheProvinceGetsAPlace() {
        // Azua has no places, and the only place seeded here is in Puerto Plata. The list is
        // therefore empty and the instructions show.
        AppPreferences.setLastKnownProvince(context, "Azua");
        TestSupport.place("Playa Dorada", "Puerto Plata", "Atracciones", "Playas", 19.79, -70.69);

        MainActivity activity = startMain();
        NearbyResourcesFragment fragment = (NearbyResourcesFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.section_holder);
        View instructions = fragment.getView().findViewById(R.id.layout_first_instructions);
        assertEquals(View.VISIBLE, instructions.getVisibility());
        assertEquals(0, fragment.getListView().getAdapter().getCount());

        // A place is added in Azua after the activity is already running. Idling is then enough
        // for the list and the total to update without rebuilding the activity.
        TestSupport.place("Bahia de Ocoa", "Azua", "Atracciones", "Playas", 18.35, -70.60);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, instructions.getVisibility());
        assertEquals(Arrays.asList("Bahia de Ocoa"), column(fragment.getListView(), R.id.text_name));
        assertEquals("1 lugares en Azua", ((TextView) fragment.getView()
                .findViewById(R.id.text_total_resources)).getText().toString());

        // A province without places chosen in the menu's picker shows the panel again.
        shadowOf(activity).clickMenuItem(R.id.action_province);
        // The province action opens a dialog with a spinner over the provinces array. The index of
        // Pedernales is looked up in that array, so the test does not depend on the order of the
        // provinces.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) picker.findViewById(R.id.spinner_provinces)).setSelection(Arrays.asList(
                activity.getResources().getStringArray(R.array.provinces)).indexOf("Pedernales"));
        // The first idle lets the spinner's selection go through before the positive button is
        // pressed. The second idle lets the list reload for Pedernales, which has no places.
        shadowOf(Looper.getMainLooper()).idle();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, instructions.getVisibility());
    }

    /**
     * Builds MainActivity through its full start and idles the main looper, so the first section
     * has loaded its list before the test reads it.
     */
    private static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The text the list's rows show in the given view. */
    private static List<String> column(ListView list, int viewId) {
        // Each row is built fresh from the adapter with no recycled view, so its text matches the
        // adapter's current data even for rows not on screen.
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(viewId)).getText().toString());
        }
        return texts;
    }
}
