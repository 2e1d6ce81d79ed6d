/*
 * Shows one photo in a zoomable view. The photo arrives as a serialized extra, FileManager turns
 * its name into a local file, and the image is previewed only if that file exists. Without the
 * extra the screen closes straight away.
 */
package io.telrenix.tursimo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.helpers.FileManager;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.utilities.Utilities;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

public class ImageZoomActivity extends AppCompatActivity {

    private static String EXTRA_PHOTO = "ImageZoomActivity:extra_photo";
    private Photo photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        if (getIntent().hasExtra(EXTRA_PHOTO)) {
            photo = (Photo) getIntent().getSerializableExtra(EXTRA_PHOTO);
        } else {
            // The return is needed because finish() does not stop onCreate. Without it, photo
            // would be null in the lines below.
            finish();
            return;
        }

        final ImageViewTouch imageView = (ImageViewTouch) findViewById(R.id.image_photo);
        final File file = FileManager.createImageFile(photo.getName());
        if (file != null && file.exists()) {
            Utilities.previewImage(file, imageView, getWindowManager());
        }
    }

    public static Intent createIntent(Context context, @NonNull Photo photo) {
        final Intent intent = new Intent(context, ImageZoomActivity.class);
        intent.putExtra(EXTRA_PHOTO, photo);
        return intent;
    }
}
