/*
 * Runs once when the process starts: it initializes CPOrm with the application, then seeds the
 * shared static location from the last known fix.
 */
package io.telrenix.tursimo;

import android.app.Application;

import io.telrenix.tursimo.utilities.LocationUtilities;

import za.co.cporm.model.CPOrm;

public class TurismApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CPOrm.initialize(this);
        AppPreferences.currentLocation = LocationUtilities.getLastKnownLocation(getApplicationContext());
    }
}
