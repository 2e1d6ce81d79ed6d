/*
 * Opens a mail app with a message to Constants.INFO_EMAIL, carrying the given subject and body.
 * When no app can take the intent, the exception's message is shown as a toast and nothing is
 * sent.
 */
package io.telrenix.tursimo.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import io.telrenix.tursimo.utilities.Constants;

/**
 * Opens the user's mail app with a message addressed to {@link Constants#INFO_EMAIL}. The result
 * comes back to the activity's onActivityResult with the given request code.
 */
public class EmailSender {
    private final Activity activity;

    private EmailSender(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call returns a new sender bound to the given activity.
     */
    public static EmailSender getInstance(Activity activity) {
        return new EmailSender(activity);
    }

    public void sendEmail(String subject, String message, int requestCode) {
        // ACTION_SENDTO with a mailto: URI is offered only to apps that handle mail addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.INFO_EMAIL));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.INFO_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Without a mail app the activity gets no result for this request code.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
