/*
 * Shows one of three resource-creation forms, chosen by the integer type in the launch intent, and
 * requires GPS to be on. When GPS is off, the user can open system settings. Returning with GPS
 * still off, or declining the prompt, shows a dialog whose only button closes the activity.
 * Leaving through up or back gives the caller RESULT_CANCELED.
 */
package io.telrenix.tursimo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.fragments.EventResourceCreateFragment;
import io.telrenix.tursimo.fragments.PersonResourceCreateFragment;
import io.telrenix.tursimo.fragments.PhysicalResourceCreateFragment;
import io.telrenix.tursimo.utilities.LocationUtilities;

public class CreateResourceActivity extends AppCompatActivity {
    public static final String RESOURCE_TYPE = "CreateResourceActivity:resource_type";
    /**
     * Valid types span PHYSICAL_RESOURCE to EVENT_RESOURCE, and onCreate checks that range.
     */
    public static final int PERSON_RESOURCE = 1;
    public static final int EVENT_RESOURCE = 2;
    public static final int PHYSICAL_RESOURCE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_resource);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra gives -1, which falls below PHYSICAL_RESOURCE (0) and fails the range
        // check. For example, 2 shows the event form and 3 is rejected.
        int resourceType = getIntent().getIntExtra(RESOURCE_TYPE, -1);

        if (resourceType < PHYSICAL_RESOURCE || resourceType > EVENT_RESOURCE) {
            finishForUnknownType();
        }

        // On recreation the restored form fragment, with what the user entered, stays.
        if (savedInstanceState == null) {
            showFormForType(resourceType);
        }

        if (!LocationUtilities.isGPSActive(this)) {

            // The first listener opens system settings with request code 1, which onActivityResult
            // matches. The second listener goes straight to the dialog that closes the activity.
            LocationUtilities.buildAlertMessageNoGps(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 1);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    createGPSRequiredDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not consulted here; only the GPS state after returning from settings
        // decides whether the activity can stay open.
        if (requestCode == 1) {
            if (!LocationUtilities.isGPSActive(this)) {
                createGPSRequiredDialog();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that the up event counts as consumed.
        boolean handledEvent = true;
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }else {
            handledEvent = super.onOptionsItemSelected(item);
        }
        return handledEvent;
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * The bundle holds only RESOURCE_TYPE. onCreate reads it with getIntExtra, so the bundle must
     * be added to the launch intent as extras.
     */
    public static Bundle createPerson() {
        Bundle bundle = new Bundle();
        bundle.putInt(RESOURCE_TYPE, PERSON_RESOURCE);
        return bundle;
    }

    public static Bundle createEvent() {
        Bundle bundle = new Bundle();
        bundle.putInt(RESOURCE_TYPE, EVENT_RESOURCE);
        return bundle;
    }

    public static Bundle createPhysical() {
        Bundle bundle = new Bundle();
        bundle.putInt(RESOURCE_TYPE, PHYSICAL_RESOURCE);
        return bundle;
    }

    private void showFormForType(int resourceType) {
        // An unmatched type falls to default and leaves the holder empty.
        switch (resourceType) {
            case PHYSICAL_RESOURCE:
                showFragment(new PhysicalResourceCreateFragment());
                break;
            case PERSON_RESOURCE:
                showFragment(new PersonResourceCreateFragment());
                break;
            case EVENT_RESOURCE:
                showFragment(new EventResourceCreateFragment());
                break;
            default:
                break;
        }
    }

    private void showFragment(@NonNull Fragment fragment) {
        // replace keeps at most one form in the holder. Because the transaction is not put on the
        // back stack, back leaves the activity instead of removing the form.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
    }

    private void finishForUnknownType() {
        finish();
    }

    /**
     * The dialog offers no way to continue without GPS. Its single button finishes the activity.
     */
    private void createGPSRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Es necesario encender el GPS para continuar");
        builder.setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.create().show();
    }
}
