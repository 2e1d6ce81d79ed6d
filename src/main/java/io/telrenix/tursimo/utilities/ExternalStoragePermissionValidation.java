/*
 * Checks the runtime permission to write external storage for the activity given at construction.
 * When the permission is missing, it either shows a dialog whose OK button asks for it, or asks
 * the system directly. Requests use code 2083, so the activity's permission result callback can
 * tell this request apart from others.
 */
package io.telrenix.tursimo.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class ExternalStoragePermissionValidation
{
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST = 2083;

    private Activity activity;

    public ExternalStoragePermissionValidation(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only when the permission is already granted. When it is denied, the method
     * returns false at once, and the user's answer reaches the activity later through its
     * permission result callback. The dialog is chosen when the system says a rationale should be
     * shown, which happens after an earlier refusal.
     */
    public boolean checkExternalStoragePermission()
    {
        if (isPermissionDenied(activity))
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                externalStorageRequirementExplanation(activity, defaultListener(activity)).show();
            else requestPermission(activity, EXTERNAL_STORAGE_PERMISSION_REQUEST);
            return false;
        }

        return true;
    }

    /**
     * Checks the activity passed in, not the one stored at construction.
     */
    public boolean isPermissionDenied(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    public boolean isPermissionGranted() {
        return !isPermissionDenied(activity);
    }

    /**
     * The dialog's only button is OK, and it runs the given listener.
     */
    private AlertDialog externalStorageRequirementExplanation(Activity activity, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", onClickListener);
        return alertDialog;
    }

    private DialogInterface.OnClickListener defaultListener(final Activity activity) {
        return new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                requestPermission(activity, EXTERNAL_STORAGE_PERMISSION_REQUEST);
            }
        };
    }

    private void requestPermission(Activity activity, int code) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
    }
}
