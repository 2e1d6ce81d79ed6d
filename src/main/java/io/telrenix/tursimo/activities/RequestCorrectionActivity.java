/*
 * Collects a subject, a name and a message and hands them to EmailSender as a correction request.
 * The send menu item validates all three fields first. Only then is the body built from the
 * message and name and mailed with REQUEST_SEND_EMAIL. When a result for that request code comes
 * back the activity finishes, whatever the result code, and the home arrow just goes back.
 */
package io.telrenix.tursimo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.helpers.EmailSender;
import io.telrenix.tursimo.utilities.AssertFields;
import io.telrenix.tursimo.utilities.FindViewHelper;

import java.util.Locale;

public class RequestCorrectionActivity extends AppCompatActivity {

    /**
     * Request code given to EmailSender; onActivityResult finishes the activity when a result with
     * this code comes back.
     */
    private final int REQUEST_SEND_EMAIL = 1001;

    private EditText subjectEditText;

    private EditText nameEditText;

    private EditText messageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_correction);
        subjectEditText = FindViewHelper.findEditText(this, R.id.edit_subject);
        nameEditText = FindViewHelper.findEditText(this, R.id.edit_name);
        messageEditText = FindViewHelper.findEditText(this, R.id.edit_message);

        // Show back arrow on action bar
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        } else if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * &= keeps validating after a failure, so every empty field is flagged at once rather than
     * only the first.
     */
    private boolean valiateInputs() {
        boolean valid = true;
        EditText[] editTexts = new EditText[] {
                subjectEditText,
                nameEditText,
                messageEditText
        };
        for (EditText editText : editTexts) {
            valid &= validateInput(editText);
        }
        return valid;
    }

    private boolean validateInput(EditText editText) {
        boolean valid = AssertFields.assertNotEmpty(editText.getText().toString());
        if (!valid) {
            editText.setError(getString(R.string.error_required));
        }
        return valid;
    }

    /**
     * The body is the message, a blank line, then the sent_by text followed by the entered name.
     */
    private String buildMessage() {
        String sentBy = getString(R.string.sent_by);
        return String.format(Locale.US, "%s\n\n%s %s",
                messageEditText.getText().toString(), sentBy, nameEditText.getText().toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_request_correction, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the home and send cases count as handled even when validation fails and
        // nothing is sent.
        boolean handled = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
            break;

            case R.id.action_send:
                if (valiateInputs()) {
                    sendEmail();
                }
            break;

            default:
                handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    private void sendEmail() {
        EmailSender.getInstance(this).sendEmail(
                subjectEditText.getText().toString(),
                buildMessage(), REQUEST_SEND_EMAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes on any result for the email request, sent or cancelled; other request codes go
        // to the superclass.
        if (requestCode == REQUEST_SEND_EMAIL) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
