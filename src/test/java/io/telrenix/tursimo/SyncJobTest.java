/*
 * Runs PostService end to end against a local geocoding stub and the database and storage servers
 * that the test setup points at. Each test stores resources with pending(), so they look like what
 * the creation form saves, then builds the service and either idles the main looper or polls with
 * TestSupport.waitFor, since the work finishes on other threads. onServer and stored read back
 * what the two servers actually hold, so the checks cover the remote side as well as the local
 * pending flags. The cases cover a full sync, no network, a photo whose file is gone, and a
 * resource whose photo is already synced.
 */
package io.telrenix.tursimo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.services.PostService;
import io.telrenix.tursimo.stubs.GeocodingServer;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PostService, started when a resource is stored while MainActivity lives, writes the pending
 * resources to resources/<firebaseId> (geocoding those without a province first), then uploads
 * the pending photos' files to images/<name> and clears pending; without network it stops and
 * everything stays pending.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    /**
     * A fresh geocoding stub is started in setUp and stopped in tearDown, so no test sees
     * another's server.
     */
    private GeocodingServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = GeocodingServer.start();
        // The app takes the geocoding base URL from this system property, so the province lookup
        // for a resource without one reaches the stub.
        System.setProperty("tursimo.geocoding.url", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storedResourceIsSyncedResourcesFirstThenPhotos() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without this MainActivity would show its first-run screens and not the main screen that
        // starts the sync.
        TestSupport.skipFirstRun(context);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Resource fortaleza = pending("Fortaleza San Luis", "Santiago", 19.4517, -70.6970);
        // A null province makes this resource go through geocoding before it is written.
        Resource unknown = pending("Mirador sin provincia", null, 19.46, -70.70);
        // Lets the activity react to the saves, so the service start is recorded and can be read
        // below.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(PostService.class.getName(), started.getComponent().getClassName());
        // The service starts on construction. Resources go first: before anything runs on the main
        // looper the known one is written and no photo file is uploaded yet.
        ServiceController<PostService> controller = Robolectric.buildService(PostService.class, started);
        assertFalse(stored(fortaleza).exists());
        assertEquals("Fortaleza San Luis", onServer(fortaleza).getName());
        // create() runs onCreate; the uploads then continue off the main thread.
        PostService service = controller.create().get();

        // Polls until neither resources nor photos are pending; the file uploads finish on other
        // threads, so a single idle would not be enough.
        TestSupport.waitFor(() -> !Resource.anyResourceForSync() && !Photo.anyPhotoForSync());
        // One more idle so the stop and the notification, posted after the last flag clears, have
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        // The geocoded province and municipality were written to the server, not only to the local
        // copy.
        Resource geocoded = onServer(unknown);
        assertEquals("Santiago", geocoded.getProvince());
        assertEquals("Santiago de los Caballeros", geocoded.getMunicipality());
        // The local record was updated as well, so the two copies agree.
        assertEquals("Santiago", Resource.findByFirebaseId(unknown.getFirebaseId()).getProvince());
        // The uploaded files hold the three bytes that TestSupport.photoFile wrote.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(stored(fortaleza).toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(stored(unknown).toPath()));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(PostService.isSyncing());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The end of the sync is reported by a notification whose text is resources_synced.
        assertEquals(context.getString(R.string.resources_synced), shadowOf(manager).getNotification(823)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void withoutNetworkItStopsAndKeepsEverythingPending() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no network at all, which stops the service before any
        // upload.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Resource fortaleza = pending("Fortaleza San Luis", "Santiago", 19.4517, -70.6970);

        PostService service = Robolectric.buildService(PostService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(PostService.isSyncing());
        // Both pending flags stay set, so a later sync picks the same records up again.
        assertTrue(Resource.findByFirebaseId(fortaleza.getFirebaseId()).getPending());
        assertTrue(Photo.photosFromOwner(fortaleza.getFirebaseId()).get(0).getPending());
        // Nothing reached either server.
        assertNull(onServer(fortaleza));
        assertFalse(stored(fortaleza).exists());
    }

    @Test
    public void photoWhoseFileIsGoneStaysPendingAndTheSyncEnds() throws Exception {
        Resource fortaleza = pending("Fortaleza San Luis", "Santiago", 19.4517, -70.6970);
        // The assertion also proves the file existed before it was deleted.
        assertTrue(fortaleza.getPhotos().get(0).openFile().delete());

        PostService service = Robolectric.buildService(PostService.class).create().get();
        // Waits only for resources, because the photo can never upload without its file.
        TestSupport.waitFor(() -> !Resource.anyResourceForSync());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Fortaleza San Luis", onServer(fortaleza).getName());
        // The photo stays pending while the sync still ends, so a missing file does not leave the
        // service running.
        assertTrue(Photo.photosFromOwner(fortaleza.getFirebaseId()).get(0).getPending());
        assertFalse(PostService.isSyncing());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void resourceWithoutPendingPhotosEndsTheSync() throws Exception {
        Photo photo = pending("Fortaleza San Luis", "Santiago", 19.4517, -70.6970).getPhotos().get(0);
        // With its only photo already synced, the resource alone is pending, and the service must
        // still stop itself once it is written.
        photo.setPending(false);
        photo.save();

        PostService service = Robolectric.buildService(PostService.class).create().get();
        TestSupport.waitFor(() -> !Resource.anyResourceForSync());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A place saved the way the creation form saves it: pending, with one pending photo and its file. */
    private static Resource pending(String name, String province, double latitude, double longitude)
            throws Exception {
        // Saved as pending with one pending photo and a file on disk, the state the sync looks
        // for.
        Resource resource = new Resource(true);
        resource.setSupercategory("physical");
        resource.setName(name);
        resource.setProvince(province);
        resource.setMunicipality(province);
        resource.setCategory("Atracciones");
        resource.setLatitude(latitude);
        resource.setLongitude(longitude);
        // push().getKey() makes a new unique key each time, so resources from separate calls never
        // share a server path.
        resource.setFirebaseId(FirebaseDatabase.getInstance().getReference().push().getKey());
        // The photo's file name comes from the place name with spaces turned into underscores, so
        // two places with the same name would share a file.
        Photo photo = new Photo(name.replace(' ', '_') + ".jpeg");
        photo.setPending(true);
        photo.setOwner(resource.getFirebaseId());
        photo.setFirebaseId(FirebaseDatabase.getInstance().getReference().push().getKey());
        // The file is written before the records are saved, so the photo already has its bytes
        // when the service looks.
        TestSupport.photoFile(photo);
        photo.save();
        resource.getPhotos().add(photo);
        resource.save();
        return resource;
    }

    /** The resource as the database server holds it under resources/<firebaseId>, or null. */
    private static Resource onServer(Resource resource) {
        // A one-element array lets the anonymous listener hand the result back; it stays null when
        // nothing is stored at the path.
        final Resource[] read = new Resource[1];
        FirebaseDatabase.getInstance().getReference().child("resources/" + resource.getFirebaseId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        read[0] = dataSnapshot.getValue(Resource.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        // Idling the main looper delivers the listener's callback; without it the method would
        // always return null.
        shadowOf(Looper.getMainLooper()).idle();
        return read[0];
    }

    /** Where the storage server keeps the upload of the resource's photo. */
    private static File stored(Resource resource) {
        // The folder comes from the firebase.storage.dir property that TestSupport.reset sets for
        // each test.
        return new File(System.getProperty("firebase.storage.dir"), "images/" + resource.getPhotos().get(0).getName());
    }
}
