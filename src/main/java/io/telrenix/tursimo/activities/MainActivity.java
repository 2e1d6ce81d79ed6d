/*
 * Decides at launch whether to show the welcome pages, the profile form or the main screen, and on
 * the main screen runs three tabbed sections in one holder with the navigation panel beside them.
 * A tab change rebuilds the section through showSection; showMap passes a centred map to it
 * through pendingMapFragment, which is used once. Location permission is asked first and storage
 * after, and a granted location leads to a geocode request whose province, like a province picked
 * by hand, is saved in AppPreferences and makes the nearby section refresh. Resources are
 * downloaded on first run and from the menu.
 */
package io.telrenix.tursimo.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import io.telrenix.tursimo.AppPreferences;
import io.telrenix.tursimo.R;
import io.telrenix.tursimo.dialogs.ProvincePicker;
import io.telrenix.tursimo.fragments.CatalogueFragment;
import io.telrenix.tursimo.fragments.NavigationFragment;
import io.telrenix.tursimo.fragments.NearbyResourcesFragment;
import io.telrenix.tursimo.fragments.ResourceCreateFragment;
import io.telrenix.tursimo.fragments.ResourcesMapFragment;
import io.telrenix.tursimo.helpers.PhotoFiledDownload;
import io.telrenix.tursimo.models.Logger;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.User;
import io.telrenix.tursimo.network.DownloadResources;
import io.telrenix.tursimo.network.GeocodeRequest;
import io.telrenix.tursimo.observer.ResourceTableObserver;
import io.telrenix.tursimo.utilities.ExternalStoragePermissionValidation;
import io.telrenix.tursimo.utilities.LocationPermissionValidation;
import io.telrenix.tursimo.utilities.LocationUtilities;
import io.telrenix.tursimo.utilities.Utilities;

import java.util.Date;

/**
 * The launcher. A first run goes through the welcome pages and the profile form, which both lead
 * back here. The main screen shows the nearby list, the catalogue and the map as three tabs, with
 * the navigation panel in a side drawer.
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Index of the map tab, which is added third in onCreate.
     */
    private static final int SECTION_MAP = 2;

    private TabLayout tabLayout;
    private ResourceTableObserver resourceTableObserver;
    /**
     * A map section waiting to be shown, already given the point to centre on.
     */
    private ResourcesMapFragment pendingMapFragment;
    /**
     * Kept for the whole screen, so that the picker opens on the last choice.
     */
    private ProvincePicker provincePicker;

    /**
     * The two redirect checks return before setContentView, so in those cases tabLayout and
     * resourceTableObserver stay null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A welcome flag still set sends the user to the welcome pages, which clear it and come
        // back here.
        if (AppPreferences.getWelcomeFlag(this)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }
        // A user not yet logged in goes to the profile form; this check only runs once the welcome
        // pages are done.
        if (!User.getInstance(this).isLogged()) {
            startActivity(new Intent(this, UserLoginInfoActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        tabLayout = (TabLayout) findViewById(R.id.tabs_sections);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_nearby));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_catalogue));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_map));
        // The listener is added after the tabs, so selecting the first tab while adding it calls
        // nothing; showSection(0) below shows it instead.
        tabLayout.addOnTabSelectedListener(this);
        // On recreation the fragment manager restores both the section and the navigation panel,
        // so adding them again would give duplicates.
        if (savedInstanceState == null) {
            showSection(0);
            getFragmentManager().beginTransaction()
                    .add(R.id.navigation_holder, new NavigationFragment()).commit();
        }

        // Local changes to the resource table start the sync while the app is open.
        resourceTableObserver = new ResourceTableObserver(this);
        resourceTableObserver.register();

        // The flag is cleared only when a download finishes, so a failed first download is tried
        // again on the next launch.
        if (AppPreferences.isFirstDownloadFlag(this)) {
            downloadResources();
        }
        askLocationPermission();
    }

    /**
     * The null check covers the redirect paths in onCreate, which finish before the observer is
     * created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the observer from starting the sync after the screen is gone.
        if (resourceTableObserver != null) {
            resourceTableObserver.unregister();
        }
    }

    /**
     * Switches to the map section centred on the given point.
     */
    public void showMap(double latitude, double longitude) {
        // The fragment is built and told its point before it is shown, and showSection takes it
        // from the field.
        pendingMapFragment = new ResourcesMapFragment();
        pendingMapFragment.showLocation(latitude, longitude);
        TabLayout.Tab mapTab = tabLayout.getTabAt(SECTION_MAP);
        // Selecting a tab that is already selected goes to the empty onTabReselected, so the map
        // is swapped in directly.
        if (mapTab.isSelected()) {
            showSection(SECTION_MAP);
        } else {
            // select() reaches onTabSelected, which calls showSection(SECTION_MAP) and takes the
            // pending fragment.
            mapTab.select();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showSection(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Every call builds a new fragment and replaces whatever the holder shows; any position other
     * than 0 or 1 means the map.
     */
    private void showSection(int position) {
        Fragment section;
        if (position == 0) {
            section = new NearbyResourcesFragment();
        } else if (position == 1) {
            section = new CatalogueFragment();
        } else {
            // The pending map is used once and then cleared, so choosing the map tab again gives a
            // map without the centred point.
            section = pendingMapFragment != null ? pendingMapFragment : new ResourcesMapFragment();
            pendingMapFragment = null;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.section_holder, section).commit();
    }

    /**
     * Only a nearby section on screen is refreshed; any other section is left alone, and a nearby
     * section made later is a new fragment.
     */
    private void refreshNearby() {
        Fragment section = getSupportFragmentManager().findFragmentById(R.id.section_holder);
        if (section instanceof NearbyResourcesFragment) {
            ((NearbyResourcesFragment) section).refresh();
        }
    }

    /**
     * The items of menu_nearby, which NearbyResourcesFragment forwards here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_create_place:
                createResource(CreateResourceActivity.createPhysical());
                return true;
            case R.id.action_create_person:
                createResource(CreateResourceActivity.createPerson());
                return true;
            case R.id.action_create_event:
                createResource(CreateResourceActivity.createEvent());
                return true;
            case R.id.action_download:
                downloadResources();
                return true;
            case R.id.action_province:
                showProvincePicker();
                return true;
            case R.id.action_request_correction:
                startActivity(new Intent(this, RequestCorrectionActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The Bundle from CreateResourceActivity's createPhysical, createPerson or createEvent tells
     * that screen which kind of resource to create.
     */
    private void createResource(Bundle type) {
        Intent intent = new Intent(this, CreateResourceActivity.class);
        intent.putExtras(type);
        startActivityForResult(intent, ResourceCreateFragment.REQUEST_CREATE_RESOURCE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extra defaults to true, so the toast shows only when the creating screen reports
        // being offline; a missing extra or a cancelled creation shows nothing.
        if (requestCode == ResourceCreateFragment.REQUEST_CREATE_RESOURCE && resultCode == RESULT_OK
                && data != null
                && !data.getBooleanExtra(ResourceCreateFragment.CONNECTED_WHEN_RESOURCE_CREATED, true)) {
            Utilities.toast(this, getString(R.string.message_sync_when_online));
        }
    }

    /**
     * The download asks for the saved province, which may be "" after clearing the picker.
     */
    private void downloadResources() {
        new DownloadResources(this, new DownloadResources.OnDownloadResourcesListener() {
            @Override
            public void onDownloadFailed() {
                Logger.addLog("Descarga de recursos fallida", MainActivity.class);
            }

            @Override
            public void onDownloadFinished() {
                // Clearing the first-download flag and saving the sync time happen only on
                // success; a failure is just logged.
                AppPreferences.setFirstDownloadFlag(MainActivity.this, false);
                AppPreferences.setLastSync(MainActivity.this, new Date());
            }
        }).downloadResources(AppPreferences.getLastKnownProvince(this));
    }

    /**
     * The picker is made on first use and kept, so later opens show the same dialog.
     */
    private void showProvincePicker() {
        if (provincePicker == null) {
            provincePicker = createProvincePicker();
        }
        provincePicker.show();
    }

    private ProvincePicker createProvincePicker() {
        return new ProvincePicker(this, new ProvincePicker.OnProvinceSelected() {
            @Override
            public void clearSelection() {
                // An empty province means the whole country to Resource's province queries.
                AppPreferences.setLastKnownProvince(MainActivity.this, "");
                refreshNearby();
            }

            @Override
            public void provinceSelected(String provinceSelected) {
                AppPreferences.setLastKnownProvince(MainActivity.this, provinceSelected);
                refreshNearby();
                // The photo download is offered only when the Photo table has photos for that
                // province.
                if (Photo.countPhotosByProvince(provinceSelected) > 0) {
                    new PhotoFiledDownload(MainActivity.this, provinceSelected).showDownloadResourcesPhotos();
                }
            }

            @Override
            public void canceled() {
            }
        });
    }

    /**
     * With the permission already granted the answer is handled at once; otherwise it comes back
     * through onRequestPermissionsResult.
     */
    private void askLocationPermission() {
        LocationPermissionValidation validation = new LocationPermissionValidation(this);
        if (validation.isPermissionGranted()) {
            locationAnswered(true);
        } else {
            validation.checkLocationPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LocationPermissionValidation.LOCATION_PERMISSION_REQUEST) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            locationAnswered(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Storage is asked for only once location is answered, as one request runs at a time.
     */
    private void locationAnswered(boolean granted) {
        // The answer is kept in AppPreferences for other screens, whichever way it goes.
        AppPreferences.locationGranted = granted;
        if (granted) {
            // A last known fix may be null, for example when no fix has been taken yet; then no
            // province is requested.
            AppPreferences.currentLocation = LocationUtilities.getLastKnownLocation(this);
            if (AppPreferences.currentLocation != null) {
                requestProvince(AppPreferences.currentLocation);
            }
        }
        // The storage check runs whether or not location was granted.
        new ExternalStoragePermissionValidation(this).checkExternalStoragePermission();
    }

    private void requestProvince(Location location) {
        // The result replaces the saved province and municipality, including a province chosen
        // earlier in the picker.
        new GeocodeRequest(this).request(location.getLatitude(), location.getLongitude())
                .setOnRequestCompletion(new GeocodeRequest.OnRequestCompletion() {
                    @Override
                    public void onSuccess(String province, String municipality) {
                        AppPreferences.setLastKnownProvince(MainActivity.this, province);
                        AppPreferences.setLastKnownMunicipality(MainActivity.this, municipality);
                        refreshNearby();
                    }

                    @Override
                    public void onFailure() {
                        Logger.addLog("No se pudo obtener la provincia", MainActivity.class);
                    }
                });
    }
}
