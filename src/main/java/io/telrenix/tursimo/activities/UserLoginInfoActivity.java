/*
 * Collects the user name, name, email, birth year and province for the current User, with name,
 * email and a suggested user name filled in from that singleton. Pressing the go-ahead button runs
 * validInputs, which marks every invalid field. If all fields pass, it copies the values into the
 * User and writes the User to Firebase under users/<email key>. A successful write marks the user
 * as logged in and replaces this screen with MainActivity. The spinner listener keeps province and
 * isProvinceValid current for validInputs, and the back button only shows a dialog.
 */
package io.telrenix.tursimo.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.helpers.FirebaseHelper;
import io.telrenix.tursimo.models.User;
import io.telrenix.tursimo.utilities.AssertFields;
import io.telrenix.tursimo.utilities.DateFormatter;
import io.telrenix.tursimo.utilities.FindViewHelper;
import io.telrenix.tursimo.utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;

public class UserLoginInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText userNameText, nameEditText, emailEditText, yearOfBirthEditText;
    private Spinner provincesSpinner;
    private Button goAheadButton;
    private ArrayList<String> provinces;
    /**
     * Taken from User.getInstance in onCreate; when it is null, initViews never runs and the
     * button never gets its click listener.
     */
    private User user;
    private ProgressDialog progressDialog;

    private final String PROVINCE_NONE = "none";

    /**
     * Starts as PROVINCE_NONE and changes only through the spinner listener; validInputs uses
     * isProvinceValid, not this string.
     */
    private String province = "none";
    private boolean isProvinceValid = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_info);
        user = User.getInstance(this);

        if(user != null) {
            initViews();
            fillViews(user);
        }
    }

    @Override
    public void onClick(View v) {
        // The form is saved and sent only when every check in validInputs passes.
        if(validInputs()){
            String userName = userNameText.getText().toString();
            String name = nameEditText.getText().toString();
            String email = emailEditText.getText().toString();
            String year = yearOfBirthEditText.getText().toString();

            // The User is updated before sendUser because the Firebase write serializes this same
            // object.
            saveUser(user, userName, name, email, year, province);
            sendUser(user);
        }
    }

    private void initViews() {
        userNameText = FindViewHelper.findEditText(this, R.id.edit_user_name);
        nameEditText = FindViewHelper.findEditText(this, R.id.edit_name);
        emailEditText = FindViewHelper.findEditText(this, R.id.edit_email);
        yearOfBirthEditText = FindViewHelper.findEditText(this, R.id.edit_year_of_birth);
        provincesSpinner = FindViewHelper.findSpinner(this, R.id.provinces_spinner);
        // The listener reads the provinces field, which is assigned just below.
        provincesSpinner.setOnItemSelectedListener(onItemSelectedListener);

        provinces = new ArrayList<>();
        provinces.addAll(Arrays.asList(getResources().getStringArray(R.array.provinces)));
        // The hint goes in at index 0 and shifts every province down by one, so spinner position p
        // maps directly to provinces.get(p).
        provinces.add(0, getString(R.string.select_province));

        provincesSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, provinces));

        goAheadButton = FindViewHelper.findButton(this, R.id.button_go_ahead);
        goAheadButton.setOnClickListener(this);
    }

    private void fillViews(@NonNull User user) {
        if(user.getName() != null) {
            // Suggests a user name from the full name; for example "Ana Perez" becomes
            // "ana_perez".
            userNameText.setText(user.getName().replace(" ", "_").toLowerCase());
        }
        nameEditText.setText(user.getName());
        emailEditText.setText(user.getEmail());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never leaves this screen and only shows the
        // dialog.
        Utilities.createDialog(this, "Es requerido completar este paso.").show();
    }

    private void enableGoAheadButton(boolean newState) {
        this.goAheadButton.setEnabled(newState);
    }


    private void saveUser(User user, String userName, String name, String email, String year, String province) {
        user.setUserName(userName);
        user.setBirthday(DateFormatter.parseYear(year));
        user.setEmail(email);
        user.setName(name);
        user.setProvince(province);
    }

    private void sendUser(User user) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, which keeps the user on it until the write reports
        // success or failure.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.message_sending_user));
        progressDialog.show();

        DatabaseReference reference = FirebaseHelper.getInstance().getDatabse();
        // The record key comes from getEmailFirebase rather than the raw email.
        reference = reference.child(String.format("users/%s", user.getEmailFirebase()));

        // setValue replaces whatever is stored at this path with the whole User object, and the
        // listeners attach to the returned Task.
        reference.setValue(user)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();
                        // On failure the progress dialog closes and the user stays on this screen,
                        // where pressing the button again retries the write.
                        Utilities.createDialog(UserLoginInfoActivity.this, R.string.error_sending_user_to_firebase);
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                progressDialog.dismiss();
                // The user is marked logged in only after Firebase confirms the write.
                user.setIsLogged();
                goAhead();
            }
        });
    }

    private void goAhead() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing this activity removes it from the back stack, so back from MainActivity does
        // not return here.
        finish();
    }

    /**
     * Each check runs even after an earlier one fails, so all invalid fields show their errors at
     * once instead of one at a time.
     */
    public boolean validInputs() {
        boolean isValid = true;

        String requeridMessage = getString(R.string.required);

        String userName = userNameText.getText().toString();
        if(!AssertFields.assertNotEmpty(userName)){
            isValid = false;
            userNameText.setError(requeridMessage);
        }
        
        String name = nameEditText.getText().toString();
        if(!AssertFields.assertNotEmpty(name)){
            isValid = false;
            nameEditText.setError(requeridMessage);
        }

        String email = emailEditText.getText().toString();
        if(!AssertFields.assertEmail(email)) {
            isValid = false;
            emailEditText.setError(getString(R.string.format_invalid));
        }

        String year = yearOfBirthEditText.getText().toString();
        if(!AssertFields.assertYear(year)) {
            isValid = false;
            yearOfBirthEditText.setError(getString(R.string.invalid_year));
        }

        // The province is not an EditText, so a toast replaces the field error used for the other
        // inputs.
        if(!isProvinceValid) {
            isValid = false;
            Utilities.toast(this, getString(R.string.remember_to_select_a_province));
        }

        return isValid;
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // Position 0 is the hint row, so the province falls back to PROVINCE_NONE and the form
          // asks for one.
          if(position == 0) {
              isProvinceValid = false;
              province = PROVINCE_NONE;
          } else {
              isProvinceValid = true;
              province = provinces.get(position);
          }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    
    private void dissmisProgresDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
