/*
 * Starts the device camera app to take a photo into a given file, exposing the file through a
 * FileProvider content URI. The result comes back to the fragment's onActivityResult under
 * CAMERA_CAPTURE_REQUEST.
 */
package io.telrenix.tursimo.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

public class CameraLauncher {

    public static final int CAMERA_CAPTURE_REQUEST = 1000;

    public static void dispatchCameraIntent(@NonNull Fragment fragment, @NonNull File imageFile) {

        Context context = fragment.getActivity();
        PackageManager packageManager = fragment.getActivity().getPackageManager();
        // If the device has no camera or no app handles the capture intent, the method returns
        // without starting anything or telling the caller.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                // The authority must be the one the FileProvider is registered under, and
                // imageFile must lie in a path that provider exposes, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(fragment.getActivity(),
                        FileManager.FILE_PROVIDER,
                        imageFile);
                // Before API 21 the URI permissions must be granted to each camera app explicitly
                if (Build.VERSION.SDK_INT < 21) {
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        // Both flags are needed so the camera app can write the photo to the URI
                        // and read it back.
                        context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }

                // With this extra, the camera writes the full image to the URI instead of
                // returning a small thumbnail in the result.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                fragment.startActivityForResult(cameraIntent, CAMERA_CAPTURE_REQUEST);
            }
        }
    }
}
