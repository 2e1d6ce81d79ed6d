/*
 * Drives SubcategoryListActivity through its ExpandableListView. Places stored with
 * TestSupport.place are filtered by category and province, counted per subcategory group, and
 * shown as child rows with name, location and photo text. Groups with no places still appear with
 * a count of 0. Group clicks go through performItemClick and then idle the main looper so posted
 * expand and collapse work runs. A child click starts DetailResourceActivity with the Resource as
 * a serializable extra.
 */
package io.telrenix.tursimo;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.telrenix.tursimo.activities.DetailResourceActivity;
import io.telrenix.tursimo.activities.SubcategoryListActivity;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subcategory groups of one category in one province.
 */
@RunWith(RobolectricTestRunner.class)
public class SubcategoryListsJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void groupsPlacesBySubcategoryOneGroupOpenAtATime() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.place("Playa Grande", "Santiago", "Atracciones", "Playas", 19.45, -70.69);
        TestSupport.place("Cayo Arena", "Santiago", "Atracciones", "Playas", 19.46, -70.70);
        // This place gets no photo of its own once its only photo is moved to another owner below,
        // so its row shows the no-photo text.
        Photo elsewhere = TestSupport.place("Campo de Golf", "Santiago", "Atracciones", "Golf", 19.47, -70.71)
                .getPhotos().get(0);
        elsewhere.setOwner("another place");
        // The change is saved because the activity reads photos from storage, not from this
        // object.
        elsewhere.save();
        // Same category and subcategory as the beaches above but another province, so it must not
        // be counted.
        TestSupport.place("Playa Dorada", "Puerto Plata", "Atracciones", "Playas", 19.79, -70.69);
        // Same province and subcategory but another category, so it must not be counted either.
        TestSupport.place("Hotel Centro", "Santiago", "Alojamiento", "Playas", 19.46, -70.70);

        SubcategoryListActivity activity = Robolectric.buildActivity(SubcategoryListActivity.class,
                SubcategoryListActivity.createIntent(context, "Atracciones", "Santiago")).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            groups.add(text(adapter.getGroupView(g, false, null, list), R.id.text_header)
                    + " " + text(adapter.getGroupView(g, false, null, list), R.id.text_count));
        }
        // Playas 2 counts only the two Santiago attractions, and Golf 1 is the re-owned place,
        // which still counts without a photo.
        assertEquals(Arrays.asList("Cines y Teatros 0", "Golf 1", "Spa y Belleza 0", "Atracciones y cultura 0",
                "Playas 2", "Parques y Naturaleza 0", "Excursiones 0", "Aventura y Ecoturismo 0", "Otros 0"), groups);
        // Child 1 is the second beach stored, so rows do not come out in alphabetical order.
        assertEquals("Cayo Arena", text(adapter.getChildView(4, 1, true, null, list), R.id.text_name));
        // Both halves read Santiago because TestSupport.place sets the municipality to the
        // province.
        assertEquals("Santiago, Santiago", text(adapter.getChildView(4, 1, true, null, list), R.id.text_location));
        // A row that said "no photo" is reused for a place with photos.
        View row = adapter.getChildView(1, 0, true, null, list);
        assertEquals(context.getString(R.string.no_photo), text(row, R.id.text_photo_available));
        // The no-photo row is passed back as convertView for a place with a photo, and its photo
        // text must be cleared to empty or the stale message would stay on screen.
        assertEquals("", text(adapter.getChildView(4, 0, false, row, list), R.id.text_photo_available));

        clickGroup(list, 4);
        assertTrue(list.isGroupExpanded(4));
        clickGroup(list, 1);
        assertTrue(list.isGroupExpanded(1));
        // Expanding group 1 collapsed group 4, so only one group is open at a time.
        assertFalse(list.isGroupExpanded(4));

        // Flat position of child 0 in group 1, the golf place; the id argument is not used by
        // these checks.
        list.performItemClick(null, list.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailResourceActivity.class.getName(), detail.getComponent().getClassName());
        // The extra key must match what DetailResourceActivity reads, or the detail screen would
        // get no resource.
        assertEquals("Campo de Golf", ((Resource) detail.getSerializableExtra(
                "DetailResourceActivity:extra_resource")).getName());

        clickGroup(list, 1);
        // Clicking an open group collapses it.
        assertFalse(list.isGroupExpanded(1));
        clickGroup(list, 0);
        // A group with no places shows a toast instead of opening.
        assertEquals("No hay lugares en esta subcategoría", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idles the main looper after the click so any work the click posts has run before the caller
     * asserts.
     */
    private static void clickGroup(ExpandableListView list, int group) {
        list.performItemClick(null, list.getFlatListPosition(
                ExpandableListView.getPackedPositionForGroup(group)), group);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the text of one TextView inside a row; it throws ClassCastException if the id is not a
     * TextView.
     */
    private static String text(View row, int viewId) {
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }
}
