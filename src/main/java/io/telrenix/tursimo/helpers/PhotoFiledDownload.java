/*
 * The constructor counts the province's photos once, and showDownloadResourcesPhotos uses that
 * count for the size estimate in the confirmation dialog. Both dialog buttons share one listener,
 * which calls downloadPhotoProvince only for the positive button. That method opens a lazily built
 * progress dialog and starts one asynchronous download per missing file. Each callback lowers the
 * shared counter, and the dialog is dismissed when the counter reaches zero.
 */
package io.telrenix.tursimo.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.utilities.FindViewHelper;
import io.telrenix.tursimo.utilities.Utilities;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Shows a confirmation dialog for downloading one province's photos, then downloads only the
 * missing files while a progress dialog is shown. pendingDownloads tracks downloads that have
 * been started but whose callback has not yet arrived.
 */
public class PhotoFiledDownload {
    private String province;
    private Context context;
    private int photosCount, pendingDownloads = 0;
    private ProgressDialog progressDialog;

    public PhotoFiledDownload(Context context, String province) {
        this.context = context;
        this.province = province;
        // Counted once here, so the size shown in the dialog reflects the photos present when this
        // object was built, not when the dialog is opened.
        this.photosCount = Photo.countPhotosByProvince(province);
    }

    public void showDownloadResourcesPhotos() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Descarga");

        final View layout = LayoutInflater.from(context).inflate(R.layout.dialog_donwload_photos, null, false);

        final TextView questionView = FindViewHelper.findTextView(layout, R.id.text_question);
        String message = String.format(Locale.US, context.getString(R.string.want_to_download_photos), province);
        questionView.setText(message);

        final TextView warningView = FindViewHelper.findTextView(layout, R.id.text_warning);
        // The integer product is divided by 1024.0 and rounded up. For example, 5 photos give 2500
        // / 1024.0 = 2.44, so the value formatted into the warning is 3.0.
        double size = Math.ceil((photosCount * 500) / 1024.0);
        String warning = String.format(Locale.US, context.getString(R.string.approximately_photos_size), size);
        warningView.setText(warning);

        builder.setView(layout);
        // One listener serves both buttons and its switch picks the action, so the negative button
        // only closes the dialog.
        builder.setPositiveButton(R.string.yes, dialogDownloadPhotos(province));
        builder.setNegativeButton(R.string.no, dialogDownloadPhotos(province));

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private DialogInterface.OnClickListener dialogDownloadPhotos(final String province) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        downloadPhotoProvince(province);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                    default:
                        break;
                }
            }
        };
    }

    /**
     * A null province does nothing, not even the progress dialog. Photos whose file already exists
     * are skipped and not counted.
     */
    private void downloadPhotoProvince(@Nullable final String province) {
        if (province != null) {
            showProgressDialog();
            List<Photo> photos = Photo.photosByProvince(province);
            for (final Photo photo : photos) {
                if (!photo.fileExists()) {
                    pendingDownloads++;
                    Photo.downloadPhotoFile(photo, new Photo.DownloadCallbacks() {
                        @Override
                        public void success(Photo photo, File target) {
                            done();
                        }

                        @Override
                        public void failed(Photo photo, Exception e) {
                            done();
                        }

                        // Success and failure both count as finished, so a failed download does
                        // not keep the progress dialog open.
                        private void done() {
                            pendingDownloads--;
                            if (pendingDownloads == 0) {
                                dismissProgressDialog();
                            }
                        }
                    });
                }
            }
            // Covers the case where every file already existed: no download was started, so no
            // callback would dismiss the dialog.
            if (pendingDownloads == 0) {
                dismissProgressDialog();
            }
        }
    }

    private void showProgressDialog() {
        // Built on first use and reused for later downloads from the same instance.
        if (progressDialog == null) {
            progressDialog = Utilities.createProgressDialig(context, R.string.message_downloading_photos);
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing if the progress dialog was never created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
