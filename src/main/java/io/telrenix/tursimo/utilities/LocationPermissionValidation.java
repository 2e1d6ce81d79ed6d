/*
 * Checks the fine location runtime permission for the activity given at construction. When the
 * permission is missing, it either shows a dialog whose OK button requests it, or requests it
 * directly. Requests use code 33059, so the activity's permission result callback can match them.
 */
package io.telrenix.tursimo.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import io.telrenix.tursimo.models.Logger;

public class LocationPermissionValidation
{
    public static final int LOCATION_PERMISSION_REQUEST = 33059;

    private Activity activity;

    public LocationPermissionValidation(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns nothing; the outcome of a request arrives later in the activity's permission result
     * callback, and an already granted permission is only logged.
     */
    public void checkLocationPermission()
    {
        if (isPermissionDenied(activity))
        {
            // The system asks for a rationale after an earlier refusal; the dialog's OK button
            // then makes the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))
                locationRequirementExplanation(activity, defaultListener(activity)).show();
            else requestPermission(activity, LOCATION_PERMISSION_REQUEST);
        }
        else Logger.addLog("Permiso de Localización garantizado", LocationPermissionValidation.class);
    }

    /**
     * The dialog's single OK button runs the given listener.
     */
    private AlertDialog locationRequirementExplanation(Activity activity, DialogInterface.OnClickListener onClickListener) {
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
                requestPermission(activity, LOCATION_PERMISSION_REQUEST);
            }
        };
    }

    private void requestPermission(Activity activity, int code) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, code);
    }

    /**
     * Checks the activity passed in, not the stored one.
     */
    public boolean isPermissionDenied(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED;
    }

    public boolean isPermissionGranted() {
        return !isPermissionDenied(activity);
    }
}
