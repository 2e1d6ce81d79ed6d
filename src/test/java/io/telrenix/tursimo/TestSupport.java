/*
 * Holds the static helpers the Robolectric tests share. Tests call reset from @Before to clear the
 * database tree, the storage folder and the statics that Robolectric keeps between tests. They
 * then build stored data with place, or with their own records plus photoFile, and use waitFor
 * when results come back from other threads.
 */
package io.telrenix.tursimo;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.models.User;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the process-wide state that Robolectric keeps from one test to the next
 * is reset, and a few stored places are made.
 */
public final class TestSupport {

    /**
     * Only static helpers, so it is never instantiated.
     */
    private TestSupport() {
    }

    /**
     * Empties the database server's tree, points the storage server at a new folder and forgets
     * the User and location kept in statics. Call it from @Before.
     */
    public static void reset() throws Exception {
        // Setting the root to null deletes the whole tree, so no node from an earlier test
        // remains.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        // A new temporary folder for each test, so uploads from earlier tests cannot be found
        // under images/.
        System.setProperty("firebase.storage.dir",
                Files.createTempDirectory("storage").toFile().getAbsolutePath());
        // Clears the static field named user by reflection, so the next getInstance builds a new
        // User; getDeclaredField throws NoSuchFieldException if the field is renamed.
        Field user = User.class.getDeclaredField("user");
        user.setAccessible(true);
        user.set(null, null);
        AppPreferences.currentLocation = null;
        AppPreferences.locationGranted = false;
    }

    /**
     * Welcome pages seen, user logged and catalogue downloaded: MainActivity opens its main screen.
     */
    public static void skipFirstRun(Context context) {
        AppPreferences.setWelcomeFlag(context, false);
        AppPreferences.setFirstDownloadFlag(context, false);
        // Marks the user logged, which MainActivity checks alongside the two flags.
        User.getInstance(context).setIsLogged();
    }

    /**
     * Idles the main looper until the condition holds, for work that other threads (Volley, the
     * AsyncTask pool) hand back to it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline measured from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // fail throws AssertionError, which ends the loop and the test.
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the background threads time to post their results between idles.
            Thread.sleep(10);
        }
    }

    /**
     * A stored, synced physical place with one photo.
     */
    public static Resource place(String name, String province, String category, String subcategory,
                                 double latitude, double longitude) {
        Resource resource = new Resource();
        resource.setSupercategory("physical");
        resource.setName(name);
        resource.setProvince(province);
        resource.setMunicipality(province);
        resource.setCategory(category);
        resource.setSubCategory(subcategory);
        resource.setLatitude(latitude);
        resource.setLongitude(longitude);
        // Ids come from the name, so Playa Grande gets fb-Playa-Grande and its photo
        // photo-fb-Playa-Grande; two places with the same name would collide.
        resource.setFirebaseId("fb-" + name.replace(' ', '-'));
        Photo photo = new Photo(name.replace(' ', '_') + ".jpg");
        photo.setOwner(resource.getFirebaseId());
        photo.setFirebaseId("photo-" + resource.getFirebaseId());
        // The photo is saved before the resource so it is stored when the resource is saved with
        // it in its list.
        photo.save();
        resource.getPhotos().add(photo);
        resource.save();
        return resource;
    }

    /**
     * Writes a small file where the app keeps the photo's file.
     */
    public static File photoFile(Photo photo) throws Exception {
        File file = photo.openFile();
        // Three fixed bytes, which SyncJobTest compares with the uploaded copy.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }
}
