/*
 * Tests PhotoGalleryFragment on two screens. In CreateResourceActivity it takes one image from a
 * gallery pick and one from the camera. It checks that the stored files are scaled down, that the
 * page indicator follows the count, that a long press followed by delete removes the shown photo
 * and its file, and that a tap opens ImageZoomActivity. In DetailResourceActivity, photos with no
 * local file but a copy in the storage directory are offered for download one page at a time, and
 * a long press leads to edit mode instead of delete. Native graphics mode makes Robolectric encode
 * and decode real bitmaps, which the size checks rely on.
 */
package io.telrenix.tursimo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.telrenix.tursimo.activities.CreateResourceActivity;
import io.telrenix.tursimo.activities.DetailResourceActivity;
import io.telrenix.tursimo.activities.ImageZoomActivity;
import io.telrenix.tursimo.fragments.PhotoGalleryFragment;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo gallery of the creation form takes a gallery and a camera image, stores them
 * resized and pages through them; a long press deletes, a tap zooms; on the detail screen a photo
 * whose file is missing is offered for download from the storage server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void addDeleteAndZoomInTheCreationGallery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // GPS is reported as enabled, and a camera activity with an ACTION_IMAGE_CAPTURE filter is
        // registered, so the capture intent resolves when the camera button is pressed.
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PackageManager pm = context.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(pm).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(camera, capture);
        // The extras from createPhysical open the creation form. The gallery is a child fragment
        // of the fragment in fragment_holder.
        Intent intent = new Intent(context, CreateResourceActivity.class)
                .putExtras(CreateResourceActivity.createPhysical());
        CreateResourceActivity activity = Robolectric.buildActivity(CreateResourceActivity.class, intent)
                .setup().get();
        PhotoGalleryFragment gallery = (PhotoGalleryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_holder).getChildFragmentManager()
                .findFragmentById(R.id.fragment_photo_gallery);
        // With no photos the indicator reads shown position over count as "0/0".
        assertEquals("0/0", indicator(gallery));

        // An item that is not an image is refused.
        gallery.getView().findViewById(R.id.fab_gallery).performClick();
        // The two bytes registered under this Uri do not decode as an image. The result therefore
        // shows the could-not-read toast and adds nothing.
        ShadowActivity.IntentForResult notImage = shadowOf(activity).getNextStartedActivityForResult();
        Uri text = Uri.parse("content://media/external/file/8");
        shadowOf(activity.getContentResolver()).registerInputStream(text, new ByteArrayInputStream(new byte[]{1, 2}));
        shadowOf(activity).receiveResult(notImage.intent, Activity.RESULT_OK, new Intent().setData(text));
        assertEquals(context.getString(R.string.could_not_read_photo), ShadowToast.getTextOfLatestToast());
        assertEquals("0/0", indicator(gallery));

        // From the gallery: a 1200x900 picture is stored at about 700,000 pixels.
        gallery.getView().findViewById(R.id.fab_gallery).performClick();
        // The gallery button starts an ACTION_PICK for a result. The test answers it with a
        // content Uri that streams a 1200x900 PNG.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(png(1200, 900)));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Idling lets the picked image be read, scaled and stored before the gallery is queried.
        shadowOf(Looper.getMainLooper()).idle();
        File fromGallery = gallery.getPhotos().get(0).openFile();
        // 1200x900 is 1,080,000 pixels. The expected 966x724 matches scaling both sides by the
        // square root of 700,000/1,080,000, about 0.805: 966.1 and 724.6, truncated, for 699,384
        // pixels.
        assertSize(966, 724, fromGallery);
        assertEquals("1/1", indicator(gallery));
        // Once a photo exists, the no-photo placeholder is made invisible, not removed from the
        // layout.
        assertEquals(View.INVISIBLE, gallery.getView().findViewById(R.id.layout_no_photo).getVisibility());

        // From the camera, which writes through the content Uri it is given.
        gallery.getView().findViewById(R.id.fab_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture intent carries its output Uri in EXTRA_OUTPUT. Its last path segment names
        // the file under filesDir/turismo_rd where the photo should end up. The test writes the
        // camera's image through the content resolver itself.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File fromCamera = new File(new File(context.getFilesDir(), "turismo_rd"), output.getLastPathSegment());
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            out.write(png(1000, 1000));
        }
        // The camera returns no data intent, because the image is already written at the output
        // Uri.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, gallery.getPhotos().size());
        assertEquals(fromCamera, gallery.getPhotos().get(1).openFile());
        // 1000x1000 scaled by the square root of 0.7, about 0.837, gives 836x836, which is 698,896
        // pixels. The gallery's second photo is the file behind the output Uri.
        assertSize(836, 836, fromCamera);
        assertEquals("2/2", indicator(gallery));

        // A long press on the shown (camera) photo, then delete.
        assertTrue(shownImage(gallery).performLongClick());
        // The pager shows the photo added last, so the long press targets the camera photo.
        // Deleting removes its file, while the gallery photo's file stays.
        gallery.getView().findViewById(R.id.button_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fromCamera.exists());
        assertTrue(fromGallery.exists());
        assertEquals(1, gallery.getPhotos().size());
        assertEquals("1/1", indicator(gallery));

        // A tap zooms the remaining photo.
        shownImage(gallery).performClick();
        // Tapping the remaining photo starts ImageZoomActivity, and the zoom screen is then built
        // from that same intent.
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom screen shows a drawable, so the intent the tap sent carries enough to display
        // the photo.
        Activity zoomed = Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup().get();
        assertNotNull(((ImageView) zoomed.findViewById(R.id.image_photo)).getDrawable());
    }

    @Test
    public void missingFileIsOfferedForDownload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resource resource = TestSupport.place("Salto de Jimenoa", "La Vega", "Atracciones", "Cascadas", 19.13, -70.50);
        // A second photo tied to the same resource through its Firebase id, next to the first
        // photo the place already has.
        Photo second = new Photo("Jimenoa_2.jpg");
        second.setOwner(resource.getFirebaseId());
        second.setFirebaseId("photo-2");
        second.save();
        for (Photo photo : new Photo[]{resource.getPhotos().get(0), second}) {
            // Each photo's image is written only to images/<name> in the directory named by
            // firebase.storage.dir. fileExists then confirms there is no local copy.
            File object = new File(System.getProperty("firebase.storage.dir"), "images/" + photo.getName());
            object.getParentFile().mkdirs();
            Files.write(object.toPath(), png(40, 30));
            assertFalse(photo.fileExists());
        }

        DetailResourceActivity activity = Robolectric.buildActivity(DetailResourceActivity.class,
                DetailResourceActivity.detailResourceActivityIntent(context, resource)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the page shown asks.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Two photos lack local files, but only the one on the page being shown produces a dialog.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.download_no_available_photo),
                ((TextView) offer.findViewById(R.id.text_question)).getText().toString());
        // Accepting downloads the file, so after idling the first photo exists locally and its
        // page shows a drawable.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PhotoGalleryFragment gallery = (PhotoGalleryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_photo_gallery);
        assertTrue(gallery.getPhotos().get(0).fileExists());
        assertNotNull(shownImage(gallery).getDrawable());

        // Paging to the other photo asks about it; rebuilt pages do not ask again.
        ((ViewPager) gallery.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The second page asks once when paged to. Rebuilding the pages with updateGallery shows
        // no new dialog, so the count stays at 2.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        gallery.updateGallery();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // Deleting is off here: a long press leaves the fabs for edit mode.
        assertTrue(shownImage(gallery).performLongClick());
        // On the detail screen the long press offers a go-edit button instead of delete. Pressing
        // it makes the gallery button visible.
        gallery.getView().findViewById(R.id.button_go_edit).performClick();
        assertEquals(View.VISIBLE, gallery.getView().findViewById(R.id.fab_gallery).getVisibility());
    }

    /**
     * Returns the page indicator's text, in the form "shown/total".
     */
    private static String indicator(PhotoGalleryFragment gallery) {
        return ((TextView) gallery.getView().findViewById(R.id.text_page_indicator)).getText().toString();
    }

    /** The image view of the page the pager shows. */
    private static ImageView shownImage(PhotoGalleryFragment gallery) {
        // The page that has the user-visible hint and a view is the one the pager shows. Null
        // entries and pages with no view are skipped.
        for (Fragment page : gallery.getChildFragmentManager().getFragments()) {
            if (page != null && page.getUserVisibleHint() && page.getView() != null) {
                return (ImageView) page.getView().findViewById(R.id.image_view);
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Builds a PNG of the given size filled with one color. The quality argument has no effect,
     * because PNG is lossless.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void assertSize(int width, int height, File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding only the bounds fills outWidth and outHeight without loading the pixels. Both
        // are compared in one string, so a failure shows the whole size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
    }
}
