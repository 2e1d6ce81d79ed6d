/*
 * Stateless static helpers shared by screens: reading an asset into a string, building message,
 * progress and toast UI, testing strings for emptiness, showing a down-sampled image file and
 * converting dp to pixels. Each works only on the Context, view or file passed in.
 */
package io.telrenix.tursimo.utilities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Utilities {

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    @Nullable
    public static String readJsonFromAsset(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // Bytes are collected whole before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure, including a missing asset, yields null, so callers must check
            // before parsing.
            return null;
        } finally {
            // in stays null when open() failed, hence the guard; a close failure is ignored
            // because the text is already built or the error already reported.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Shows a message dialog with an OK button and returns it. It is shown here because some
     * callers only call this; calling show() again on the result does nothing more.
     */
    public static AlertDialog createDialog(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog createDialog(Context context, @StringRes int message) {
        return createDialog(context, context.getString(message));
    }

    /**
     * A not cancelable progress dialog with the message; the caller shows and dismisses it.
     */
    public static ProgressDialog createProgressDialig(Context context, @StringRes int message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(message));
        // Not cancelable, so back cannot dismiss it; the caller must dismiss it or it stays on
        // screen.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** True for null and "". */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Decodes the image file scaled down by a power of two so it is not much bigger than the
     * window, and sets it on the view. A file that cannot be decoded leaves the view as it is.
     */
    public static void previewImage(File file, ImageView imageView, WindowManager windowManager) {
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        Point window = new Point();
        windowManager.getDefaultDisplay().getSize(window);
        // Clamped to at least 1: with a zero window size the loop condition would never become
        // false.
        int maxWidth = Math.max(1, window.x);
        int maxHeight = Math.max(1, window.y);
        int sampleSize = 1;
        // Doubles while both halved dimensions still cover the window. For example, a 4000x3000
        // image on a 1000x700 window: 2000x1500 fits and 1000x750 fits, but 500x375 does not, so
        // sampleSize ends at 4.
        while (options.outWidth / (sampleSize * 2) >= maxWidth
                && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel, e.g. 10dp at density 2.625 gives 26.25, returned as 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
