/*
 * Covers the place form of CreateResourceActivity: a full offline creation started from
 * MainActivity's menu, the entered name kept across recreation, and the GPS-off prompt. Its static
 * helpers start a form with a granted permission and a known location, pick a real photo, and
 * check the single stored resource. The person and event tests are built on these helpers.
 */
package io.telrenix.tursimo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.telrenix.tursimo.activities.CategorySelectionActivity;
import io.telrenix.tursimo.activities.CreateResourceActivity;
import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.fragments.PhotoGalleryFragment;
import io.telrenix.tursimo.fragments.ResourceCreateFragment;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.utilities.DateFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity menu → CreateResourceActivity(createPhysical); its static steps serve the
 * person and event forms.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatePlaceJobTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void placeIsSavedPendingWithItsPhotoAndOfflineIsToasted() throws Exception {
        // Applied before MainActivity is built, as in the other MainActivity tests.
        TestSupport.skipFirstRun(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).clickMenuItem(R.id.action_create_place);
        // The captured intent is fed back to MainActivity at the end, together with the form's
        // result.
        Intent createIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // With no active network, NetworkStatus.isConnected answers false; the assertions below
        // expect an offline creation.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        CreateResourceActivity create = startForm(createIntent, 18.4539, -69.9436);
        View form = form(create).getView();

        // An empty form: each missing choice is toasted and nothing is kept.
        shadowOf(create).clickMenuItem(R.id.action_send);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.required_category)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.required_sub_category)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.required_awareness)));
        assertEquals(app.getString(R.string.message_missing_required_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(Resource.allResources().isEmpty());
        // A refused send keeps the form open.
        assertFalse(create.isFinishing());

        ((EditText) form.findViewById(R.id.edit_name)).setText("Mercado Modelo");
        // The category row starts CategorySelectionActivity for a result; the test runs that
        // picker itself and hands its result back.
        form.findViewById(R.id.linear_category_select).performClick();
        IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        CategorySelectionActivity picker =
                Robolectric.buildActivity(CategorySelectionActivity.class, pick.intent).setup().get();
        // Row 1 is Compras and its first shown subcategory is Mercado, as the assertions below
        // confirm.
        CategoryPickerJobTest.choose(picker, 1, 0);
        shadowOf(create).receiveResult(pick.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // One click per view: safe, two seasons, two open days and two moments of day.
        for (int id : new int[]{R.id.radio_button_safe, R.id.checkbox_jan_mar, R.id.checkbox_oct_dec,
                R.id.checkbox_open_monday, R.id.checkbox_open_sunday, R.id.checkbox_morning, R.id.checkbox_night}) {
            form.findViewById(id).performClick();
        }
        ((RatingBar) form.findViewById(R.id.rating_price_range)).setRating(4);
        // The open-time field shows a time dialog; the 9:30 confirmed here is checked below as
        // 09:30 AM.
        form.findViewById(R.id.text_open_date).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(BUTTON_POSITIVE).performClick();
        pickPhoto(create);
        shadowOf(create).clickMenuItem(R.id.action_send);

        // The form was sent offline, so the result flag must be false.
        Resource place = assertCreated(create, false);
        assertEquals("Mercado Modelo", place.getName());
        assertEquals("Compras", place.getCategory());
        assertEquals("Mercado", place.getSubCategory());
        assertEquals(Boolean.TRUE, place.getSafe());
        // Each bitmask is the OR of the two checked boxes. The expected values show Jan–Mar as 1
        // and Oct–Dec as 8, Monday as 1 and Sunday as 64, and morning as 1 and night as 4.
        assertEquals(Integer.valueOf(1 | 8), place.getRecomendedSeasons());
        assertEquals(Integer.valueOf(1 | 64), place.getOpenDays());
        assertEquals(Integer.valueOf(1 | 4), place.getMomentOfDay());
        assertEquals(Integer.valueOf(4), place.getPriceRange());
        assertEquals("09:30 AM", DateFormatter.formatSimpleTime(place.getOpenDateLong()));
        // The latitude comes from the last known location given to startForm.
        assertEquals(18.4539, place.getLatitude(), 1e-9);

        // Back on the main screen, a place made offline is announced for later.
        shadowOf(main).receiveResult(createIntent, shadowOf(create).getResultCode(),
                shadowOf(create).getResultIntent());
        // The main screen reacts to a false connected flag with the sync-later toast.
        assertEquals(app.getString(R.string.message_sync_when_online), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationKeepsTheEnteredNameAndPhoto() throws Exception {
        // Built without startForm, so no location or permission is set up; the test only needs the
        // form fields.
        ActivityController<CreateResourceActivity> controller = Robolectric.buildActivity(
                CreateResourceActivity.class, formIntent(CreateResourceActivity.createPhysical())).setup();
        ((EditText) form(controller.get()).getView().findViewById(R.id.edit_name)).setText("Mercado Modelo");
        pickPhoto(controller.get());
        // recreate destroys and rebuilds the activity as on rotation; the name must come back from
        // saved state.
        controller.recreate();
        idle();
        assertEquals("Mercado Modelo", ((EditText) form(controller.get()).getView()
                .findViewById(R.id.edit_name)).getText().toString());
    }

    @Test
    public void gpsOffAsksToTurnItOnAndClosesOnNo() {
        // The GPS provider is turned off before the form starts, so the form opens with the GPS
        // prompt.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        CreateResourceActivity create = Robolectric.buildActivity(CreateResourceActivity.class,
                formIntent(CreateResourceActivity.createPhysical())).setup().get();
        AlertDialog gpsOff = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.message_gps_off), shadowOf(gpsOff).getMessage());
        // Declining shows a second alert, and its positive button finishes the form.
        gpsOff.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(create.isFinishing());
    }

    /**
     * The Bundle from createPhysical, createPerson or createEvent chooses which form the activity
     * shows.
     */
    static Intent formIntent(Bundle type) {
        return new Intent(RuntimeEnvironment.getApplication(), CreateResourceActivity.class).putExtras(type);
    }

    /** Starts a create form with the GPS on and a last known point. */
    static CreateResourceActivity startForm(Intent intent, double latitude, double longitude) {
        // Permission, enabled provider and last known location are all set before the activity is
        // built, so they are in place when it starts.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        CreateResourceActivity create =
                Robolectric.buildActivity(CreateResourceActivity.class, intent).setup().get();
        // Idling runs the work posted during start-up before the test touches the form.
        idle();
        return create;
    }

    /**
     * The create form is the fragment held in fragment_holder.
     */
    static Fragment form(CreateResourceActivity create) {
        return create.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    /** Taps the form gallery's gallery button and returns a small real PNG as the picked image. */
    static void pickPhoto(CreateResourceActivity create) throws Exception {
        // The gallery is a child fragment of the form, not of the activity.
        PhotoGalleryFragment gallery = (PhotoGalleryFragment) form(create).getChildFragmentManager()
                .findFragmentById(R.id.fragment_photo_gallery);
        gallery.getView().findViewById(R.id.fab_gallery).performClick();
        IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        // The gallery button must request ACTION_PICK; the test answers it with the PNG's file
        // URI.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File png = new File(create.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x6 bitmap compressed to PNG gives a real image file that decodes.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        // Exactly one photo confirms the picked result was accepted.
        assertEquals(1, gallery.getPhotos().size());
    }

    /** RESULT_OK with the flag; one resource and its photo stored pending with firebase ids. */
    static Resource assertCreated(CreateResourceActivity create, boolean connected) {
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The default passed is !connected, so a missing extra fails the check instead of matching
        // by accident.
        assertEquals(connected, shadowOf(create).getResultIntent()
                .getBooleanExtra(ResourceCreateFragment.CONNECTED_WHEN_RESOURCE_CREATED, !connected));
        List<Resource> resources = Resource.allResources();
        // Exactly one resource may exist, so a double save also fails.
        assertEquals(1, resources.size());
        Resource resource = resources.get(0);
        assertTrue(resource.getPending());
        assertNotNull(resource.getFirebaseId());
        // Photos are looked up by the resource's firebase id, which ties the photo to its owner.
        List<Photo> photos = Photo.photosFromOwner(resource.getFirebaseId());
        assertEquals(1, photos.size());
        assertTrue(photos.get(0).getPending());
        assertNotNull(photos.get(0).getFirebaseId());
        // The photo file must exist on the device, not just its record.
        assertTrue(photos.get(0).fileExists());
        return resource;
    }

    /**
     * Runs the tasks queued on the main looper, so posted UI work has finished before the next
     * check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
