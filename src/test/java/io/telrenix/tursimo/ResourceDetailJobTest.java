/*
 * Follows DetailResourceActivity through three kinds of resource. A saved place is opened by
 * tapping the first row of MainActivity's nearby list, which starts the detail screen for a
 * result. The test checks its labels, checkboxes, photo counter, static-map marker and description
 * dialog. The direction button then finishes the screen with RESULT_SHOW_IN_MAP and the
 * coordinates. Feeding that result back to MainActivity must show a ResourcesMapFragment with its
 * camera on the place. A person and an event, never saved, are opened straight from their intents,
 * and the event's claim item must start ReportResourceActivity for it.
 */
package io.telrenix.tursimo;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import io.telrenix.tursimo.activities.DetailResourceActivity;
import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.activities.ReportResourceActivity;
import io.telrenix.tursimo.fragments.ResourcesMapFragment;
import io.telrenix.tursimo.models.Resource;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DetailResourceActivity for a place tapped in MainActivity's nearby list (its direction
 * button leads back to MainActivity's map), a person and an event.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDetailJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The detail activity that the latest open() built; text() and checked() read their views from
     * it.
     */
    private DetailResourceActivity detail;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void placeDetailIsFilledAndItsDirectionShowsItOnTheMap() throws Exception {
        Resource place = TestSupport.place("Playa Rincón", "Samaná", "Atracciones", "Playas", 19.2806, -69.5411);
        place.setDescription("Arena blanca y cocoteros");
        place.setPriceRange(4);
        // Season bits 1, 2 and 8 are the first, second and fourth quarters, which the screen shows
        // below as two ranges.
        place.setRecomendedSeasons(1 | 2 | 8);
        // Day bit 1 is Monday and 16 (1 << 4) is Friday. On the next line, moment bits 1 and 4 are
        // morning and night, which leaves afternoon unchecked.
        place.setOpenDays(1 | 16);
        place.setMomentOfDay(1 | 4);
        // GregorianCalendar months count from zero, so month 2 appears as 03 in the update line.
        // Only the hour and minute of the open time are shown.
        place.setOpenDateLong(new GregorianCalendar(2024, 2, 5, 9, 30).getTimeInMillis());
        place.setUpdatedDate(new GregorianCalendar(2024, 2, 5).getTime());
        place.setOwnerUsername("ana");
        place.save();
        TestSupport.photoFile(place.getPhotos().get(0));
        TestSupport.skipFirstRun(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The place is the only stored row, so item 0 is this place. MainActivity starts the
        // detail for a result, which is why the for-result queue is read.
        assertTrue(shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(0));
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        open(opened.intent);

        assertEquals("Playa Rincón", text(R.id.text_name));
        assertEquals("Samaná, Samaná", text(R.id.text_location));
        assertEquals("Playas", text(R.id.text_subcategory));
        assertEquals(app.getString(R.string.expensive), text(R.id.text_expensiveness));
        assertEquals("Enero-Junio, Octubre-Diciembre", text(R.id.text_seasons));
        assertEquals("09:30 AM", text(R.id.text_open_date));
        assertEquals("Actualizado el 05/03/2024 por ana", text(R.id.text_updated_by));
        assertTrue(checked(R.id.checkbox_open_monday) && checked(R.id.checkbox_open_friday));
        assertFalse(checked(R.id.checkbox_open_tuesday) || checked(R.id.checkbox_afternoon));
        assertTrue(checked(R.id.checkbox_morning) && checked(R.id.checkbox_night));
        // The place has a single photo, so the counter reads 1/1.
        assertEquals("1/1", text(R.id.text_page_indicator));
        // The marker sits where the place lies on the static map of the country.
        View map = detail.findViewById(R.id.image_static_map);
        assertTrue(map.getWidth() > 0);
        View markerView = detail.findViewById(R.id.image_map_marker);
        ViewGroup.MarginLayoutParams marker = (ViewGroup.MarginLayoutParams) markerView.getLayoutParams();
        // For the left margin, the place's longitude is taken as a positive number and placed as a
        // fraction of the span from 72.124371 to 68.202252. That fraction is scaled to the map
        // width and reduced by 30. The top margin measures the latitude down from 20.156659 over
        // the span to 17.39726, scaled to the map height and reduced by 60.
        assertEquals((int) (map.getWidth() * (72.124371 - 69.5411) / (72.124371 - 68.202252)) - 30,
                marker.leftMargin);
        assertEquals((int) (map.getHeight() * (20.156659 - 19.2806) / (20.156659 - 17.39726)) - 60,
                marker.topMargin);
        // and is drawn there.
        assertEquals(marker.leftMargin + "," + marker.topMargin, markerView.getLeft() + "," + markerView.getTop());

        // Tapping the description opens a dialog that holds the full text in its own
        // text_description view.
        detail.findViewById(R.id.text_description).performClick();
        assertEquals("Arena blanca y cocoteros", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.text_description)).getText().toString());

        View direction = detail.findViewById(R.id.button_direction);
        assertEquals(View.VISIBLE, direction.getVisibility());
        direction.performClick();
        assertTrue(detail.isFinishing());
        assertEquals(DetailResourceActivity.RESULT_SHOW_IN_MAP, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(19.2806, result.getDoubleExtra(DetailResourceActivity.EXTRA_LATITUDE, 0), 1e-9);
        assertEquals(-69.5411, result.getDoubleExtra(DetailResourceActivity.EXTRA_LONGITUDE, 0), 1e-9);

        // Back in MainActivity the map section opens on the place.
        shadowOf(main).receiveResult(opened.intent, DetailResourceActivity.RESULT_SHOW_IN_MAP, result);
        idle();
        Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.section_holder);
        assertTrue(section instanceof ResourcesMapFragment);
        // A one-element array lets the lambda hand the map out. idle() then runs the async
        // callback before the camera is read.
        final GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) section.getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> shown[0] = googleMap);
        idle();
        assertEquals(19.2806, shown[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(-69.5411, shown[0].getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void personAndEventDetailsAreFilledAndClaimOpensTheReport() {
        Resource person = TestSupport.place("Ana Pérez", "Santiago", "Persona", "Persona", 19.45, -70.69);
        person.setSupercategory("person");
        person.setOccupation("Guía");
        person.setCompanyName("Tours del Caribe");
        // Neither the person nor the event is saved before its detail screen is opened.
        open(DetailResourceActivity.detailResourceActivityIntent(app, person));
        assertEquals("Guía", text(R.id.text_occupation));
        assertEquals("Tours del Caribe", text(R.id.text_company));
        assertEquals("Santiago, Santiago", text(R.id.text_location));

        Resource event = TestSupport.place("Festival", "Santiago", "Eventos", "Arte y Cultura", 19.45, -70.69);
        event.setSupercategory("event");
        event.setStartDate(new GregorianCalendar(2025, 6, 20).getTime());
        event.setEndDate(new GregorianCalendar(2025, 6, 27).getTime());
        open(DetailResourceActivity.detailResourceActivityIntent(app, event));
        assertEquals("Festival", text(R.id.text_name));
        assertEquals("Arte", text(R.id.text_subcategory));
        assertEquals("20/07/2025", text(R.id.text_start_date));
        assertEquals("27/07/2025", text(R.id.text_end_date));

        shadowOf(detail).clickMenuItem(R.id.action_claim);
        Intent claim = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReportResourceActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals(event.getFirebaseId(), claim.getStringExtra("resource_under_revision"));
    }

    private void open(Intent intent) {
        detail = Robolectric.buildActivity(DetailResourceActivity.class, intent).setup().get();
        // Every open replaces detail and runs the posted main-looper work, so views are read only
        // after it has finished.
        idle();
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CheckBox) detail.findViewById(id)).isChecked();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
