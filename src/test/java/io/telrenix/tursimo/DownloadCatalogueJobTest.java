/*
 * Runs the resource download end to end against the Firebase Realtime Database and the local
 * tables read through Resource, Photo and Select. The first test seeds a place stored only locally
 * and two server places, then builds MainActivity with the welcome done and a logged-in user so
 * that its first download starts. It then changes the server and triggers the menu download,
 * checking each time that the local tables match the server exactly. The second test builds a
 * DownloadResources by hand and calls onCancelled directly, as the database would on a failed
 * read. It then checks the error dialog, the listener calls and that local rows are kept.
 */
package io.telrenix.tursimo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.models.User;
import io.telrenix.tursimo.network.DownloadResources;

import za.co.cporm.model.query.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's first download (and the menu's download action) replaces the local Resource
 * and Photo tables with the server's "resources" and their photos; a server error shows a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCatalogueJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void firstDownloadThenMenuDownloadReplaceTheLocalCatalogue() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        TestSupport.place("Old Place", "Azua", "Atracciones", "Playas", 18.45, -70.73);
        onServer("srv-1", "Monumento", "Santiago", "monumento_1.jpg", "monumento_2.jpg");
        onServer("srv-2", "Salto de Jimenoa", "La Vega", "jimenoa.jpg");
        // The welcome flag and the login are set before the activity is built, while the
        // first-download flag is still true.
        AppPreferences.setWelcomeFlag(context, false);
        User.getInstance(context).setIsLogged();
        assertTrue(AppPreferences.isFirstDownloadFlag(context));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The download finishes asynchronously; the flag turning false marks its end, after which
        // the tables are compared.
        TestSupport.waitFor(() -> !AppPreferences.isFirstDownloadFlag(context));

        // Sorting in names() makes this independent of storage order: two resources and all three
        // photos, with the seeded local place gone.
        assertEquals("[Monumento, Salto de Jimenoa] [jimenoa.jpg, monumento_1.jpg, monumento_2.jpg]", names());
        assertEquals(2, Photo.photosFromOwner("srv-1").size());
        // The place seeded only locally is deleted by the download, not merged with the server
        // data.
        assertNull(Resource.findByFirebaseId("fb-Old-Place"));
        assertFalse(progress().isShowing());
        // A completed download stores a sync time later than the epoch.
        assertTrue(AppPreferences.getLastSync(context).getTime() > 0);

        // The server changed: one place removed, one added; the menu action fetches it again.
        FirebaseDatabase.getInstance().getReference().child("resources/srv-2").setValue(null);
        onServer("srv-3", "Playa Dorada", "Puerto Plata", "dorada.jpg");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        // The progress dialog is taken right after the click, so it is the one this second
        // download opened; waiting for it to hide marks the end of the download.
        final ProgressDialog progress = progress();
        TestSupport.waitFor(() -> !progress.isShowing());

        // srv-2 and its photo are gone and srv-3 with its photo is in, so each download replaces
        // the tables rather than adding to them.
        assertEquals("[Monumento, Playa Dorada] [dorada.jpg, monumento_1.jpg, monumento_2.jpg]", names());
        assertEquals("Puerto Plata", Resource.findByFirebaseId("srv-3").getProvince());
    }

    @Test
    public void serverErrorShowsDialog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.skipFirstRun(context);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<String> outcome = new ArrayList<>();
        // The place is stored after the activity is set up, so only the failing download below
        // could remove it.
        Resource kept = TestSupport.place("Old Place", "Samaná", "Atracciones", "Playas", 19.2, -69.3);

        DownloadResources download = new DownloadResources(activity, new DownloadResources.OnDownloadResourcesListener() {
            @Override
            public void onDownloadFailed() {
                outcome.add("failed");
            }

            @Override
            public void onDownloadFinished() {
                outcome.add("finished");
            }
        });
        // The read fails before answering: the stored places stay.
        download.downloadResources("");
        // Calling onCancelled directly makes the failure deterministic; the DatabaseError carries
        // the exception's message, which the dialog must show verbatim.
        download.onCancelled(DatabaseError.fromException(new Exception("Permission denied")));
        assertNotNull(Resource.findByFirebaseId(kept.getFirebaseId()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Permission denied", shadowOf(dialog).getMessage().toString());
        // Only onDownloadFailed fires; a "finished" entry here would mean the failure path also
        // reported success.
        assertEquals("[failed]", outcome.toString());
    }

    /** Writes a place with photos under resources/<key> on the database server. */
    private static void onServer(String key, String name, String province, String... photos) {
        // The Resource becomes the value under resources/<key>; every place shares category,
        // coordinates and a municipality equal to its province, since the tests compare only
        // names, owners and province.
        Resource resource = new Resource();
        resource.setSupercategory("physical");
        resource.setName(name);
        resource.setProvince(province);
        resource.setMunicipality(province);
        resource.setCategory("Atracciones");
        resource.setLatitude(19.0);
        resource.setLongitude(-70.5);
        for (String photoName : photos) {
            Photo photo = new Photo(photoName);
            // The owner is the server key, which is what photosFromOwner("srv-1") matches after
            // the download; the photo id is built from the photo's name.
            photo.setOwner(key);
            photo.setFirebaseId("ph-" + photoName);
            resource.getPhotos().add(photo);
        }
        FirebaseDatabase.getInstance().getReference().child("resources/" + key).setValue(resource);
    }

    /** The sorted names of the stored resources, then of the stored photos. */
    private static String names() {
        List<String> resources = new ArrayList<>();
        for (Resource resource : Resource.allResources()) resources.add(resource.getName());
        List<String> photos = new ArrayList<>();
        for (Photo photo : Select.from(Photo.class).queryAsList()) photos.add(photo.getName());
        Collections.sort(resources);
        Collections.sort(photos);
        return resources + " " + photos;
    }

    /** The last progress dialog shown. */
    private static ProgressDialog progress() {
        // Scans every dialog shown so far and keeps the last ProgressDialog, so a call made right
        // after an action returns that action's dialog; it fails if none was shown.
        ProgressDialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) last = (ProgressDialog) dialog;
        }
        assertNotNull(last);
        return last;
    }
}
