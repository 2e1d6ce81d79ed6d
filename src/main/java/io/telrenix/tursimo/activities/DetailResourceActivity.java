/*
 * Shows one Resource that arrives as a serialized intent extra. Its supercategory string picks
 * both the layout and the method that fills it, and that method writes the resource's fields into
 * whichever views the layout contains. Every view lookup is null-checked, so a layout can leave
 * out any field and that field is skipped. The resource also feeds an embedded photo gallery,
 * whose save callback writes the gallery's photos back into the resource. A direction button on
 * the static map hands the coordinates back to the caller and closes the screen, and the options
 * menu opens the report screen for this resource.
 */
package io.telrenix.tursimo.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.dialogs.DescriptionDialog;
import io.telrenix.tursimo.fragments.PhotoGalleryFragment;
import io.telrenix.tursimo.helpers.PhysicalViewHelper;
import io.telrenix.tursimo.helpers.StaticMapLocation;
import io.telrenix.tursimo.helpers.SubcategoryHelper;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.utilities.DateFormatter;
import io.telrenix.tursimo.utilities.FindViewHelper;

import java.util.Locale;

public class DetailResourceActivity extends AppCompatActivity {

    /**
     * The key is private, so callers have to build the launch intent with
     * detailResourceActivityIntent.
     */
    private final static String EXTRA_RESOURCE = "DetailResourceActivity:extra_resource";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final int REQUEST_DETAIL_ACTIVITY = 683;
    /**
     * This result code is set only by showInMap. A back press gives RESULT_CANCELED and
     * carries no coordinates.
     */
    public static final int RESULT_SHOW_IN_MAP = 9;
    /**
     * Assigned once in onCreate from the extra, and left null when the extra is missing. Every
     * show and configure method reads it, so they must only run after it is assigned.
     */
    private Resource resource;

    /**
     * getPhotos(true) is called before putExtra when the photo list is empty. Whatever that call
     * changes on the resource is therefore part of the serialized copy the activity receives.
     */
    public static Intent detailResourceActivityIntent(Context context, Resource resource) {
        final Intent intent = new Intent(context, DetailResourceActivity.class);
        if (resource.getPhotos().isEmpty()) {
            resource.getPhotos(true);
        }
        intent.putExtra(EXTRA_RESOURCE, resource);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the close, so onCreate keeps running. Because resource stays
        // null in that case, the check below skips the gallery setup.
        if (!getIntent().hasExtra(EXTRA_RESOURCE)) {
            finish();
        } else {
            resource = (Resource) getIntent().getSerializableExtra(EXTRA_RESOURCE);
            // The layout has to be set before showResource, because the fill methods look up views
            // in it. Both methods switch on the same supercategory, which pairs each layout with
            // its filler; for example, "event" gives activity_detail_event_resource and
            // showEventData.
            setContentView(selectContentView(resource));
            showResource(resource);
        }
        if (resource != null) {
            // Only layouts that contain R.id.fragment_photo_gallery have the fragment. For the
            // others the lookup returns null and the gallery setup is skipped.
            final PhotoGalleryFragment photoGalleryFragment = (PhotoGalleryFragment)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_photo_gallery);
            if (photoGalleryFragment != null) {
                // The gallery is set up for viewing here: no FABs and no deleting.
                photoGalleryFragment.setShowFabs(false);
                // Photos are loaded by the resource's Firebase id as owner, not taken from the
                // resource's own photo list.
                photoGalleryFragment.setPhotos(Photo.photosFromOwner(resource.getFirebaseId()));
                photoGalleryFragment.hideGoEditButton(false);
                photoGalleryFragment.setCanDelete(false);
                photoGalleryFragment.setGalleryCallbacks(new PhotoGalleryFragment.GalleryCallbacks() {
                    @Override
                    public void savePhotosChanges() {
                        // Clears the list before copying, so the resource's photo list ends up
                        // holding exactly the gallery's photos with nothing duplicated. It is then
                        // persisted with saveResource.
                        resource.getPhotos().clear();
                        resource.getPhotos().addAll(photoGalleryFragment.getPhotos());
                        resource.saveResource();
                    }
                });
            }
        }
    }

    private void showResource(Resource resource) {
        // Switching on a String throws NullPointerException if the supercategory is null. Any
        // value not listed goes to showCommonData.
        switch (resource.getSupercategory()) {
            case "physical":
                showPhysicalData();
                break;
            case "person":
                showPersonData();
                break;
            case "event":
                showEventData();
                break;
            default:
                showCommonData();
                break;
        }
    }

    /**
     * Must stay in step with showResource. A new supercategory needs a case in both switches,
     * otherwise it gets the generic layout and showCommonData.
     */
    @LayoutRes
    private int selectContentView(Resource resource) {
        switch (resource.getSupercategory()) {
            case "physical":
                return R.layout.activity_detail_physical_resource;
            case "person":
                return R.layout.activity_detail_person_resource;
            case "event":
                return R.layout.activity_detail_event_resource;
            default:
                return R.layout.activity_detail_resource;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_resource, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The resource is identified to the report screen by its Firebase id. Returning true
            // consumes the event so the superclass does not handle it as well.
            case R.id.action_claim:
                ReportResourceActivity.startActivity(this, resource.getFirebaseId());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fallback filler for unlisted supercategories. It sets every text field it knows about, each
     * only if the generic layout has that view. Unlike the three specific fillers, it does not set
     * up the static map, the description dialog or the updated label.
     */
    private void showCommonData() {
        final TextView textName = (TextView) findViewById(R.id.text_name);
        if (textName != null) {
            textName.setText(resource.getName());
        }
        final TextView textDescription = (TextView) findViewById(R.id.text_description);
        if (textDescription != null) {
            textDescription.setText(resource.getDescription());
        }
        final TextView textMunicipality = (TextView) findViewById(R.id.text_municipality);
        if (textMunicipality != null) {
            textMunicipality.setText(resource.getMunicipality());
        }
        final TextView textProvince = (TextView) findViewById(R.id.text_province);
        if (textProvince != null) {
            textProvince.setText(resource.getProvince());
        }
        final TextView textCategory = (TextView) findViewById(R.id.text_category);
        if (textCategory != null) {
            textCategory.setText(resource.getCategory());
        }
        final TextView textSubcategory = (TextView) findViewById(R.id.text_subcategory);
        if (textSubcategory != null) {
            textSubcategory.setText(SubcategoryHelper.shortForSubcategory(resource.getSubCategory()));
        }
        final TextView textPriceRange = (TextView) findViewById(R.id.text_price_range);
        if (textPriceRange != null) {
            // The price range is shown as its raw number through String.valueOf, so a range of 3
            // displays as "3".
            textPriceRange.setText(String.valueOf(resource.getPriceRange()));
        }
        final TextView textContact = (TextView) findViewById(R.id.text_contact);
        if (textContact != null) {
            textContact.setText(resource.getContact());
        }
        final TextView textPhone = (TextView) findViewById(R.id.text_phone);
        if (textPhone != null) {
            textPhone.setText(resource.getPhone());
        }
        final TextView textOcupation = (TextView) findViewById(R.id.text_occupation);
        if (textOcupation != null) {
            textOcupation.setText(resource.getOccupation());
        }
        final TextView textCompany = (TextView) findViewById(R.id.text_company);
        if (textCompany != null) {
            textCompany.setText(resource.getCompanyName());
        }
        final TextView textStartDate = (TextView) findViewById(R.id.text_start_date);
        if (textStartDate != null) {
            textStartDate.setText(DateFormatter.formatSimpleDate(resource.getStartDate()));
        }
        final TextView textEndDate = (TextView) findViewById(R.id.text_end_date);
        if (textEndDate != null) {
            textEndDate.setText(DateFormatter.formatSimpleDate(resource.getEndDate()));
        }
    }

    /**
     * Filler for "physical" resources. It sets the text fields, the cost indicator, the seasons
     * panel and the open-day and time-of-day checkboxes, then runs the description, map and
     * updated-label steps that the other specific fillers also use.
     */
    private void showPhysicalData() {
        final TextView textName = (TextView) findViewById(R.id.text_name);
        if (textName != null) {
            textName.setText(resource.getName());
        }
        final TextView locationField = FindViewHelper.findTextView(this, R.id.text_location);
        if (locationField != null) {
            // Locale.US makes the formatting independent of the device locale. A municipality "A"
            // and province "B" give "A, B".
            locationField.setText(String.format(Locale.US, "%s, %s", resource.getMunicipality(), resource.getProvince()));
        }
        final TextView textCategory = (TextView) findViewById(R.id.text_category);
        if (textCategory != null) {
            textCategory.setText(resource.getCategory());
        }
        final TextView textSubcategory = (TextView) findViewById(R.id.text_subcategory);
        if (textSubcategory != null) {
            textSubcategory.setText(SubcategoryHelper.shortForSubcategory(resource.getSubCategory()));
        }
        final TextView textPriceRange = (TextView) findViewById(R.id.text_price_range);
        if (textPriceRange != null) {
            textPriceRange.setText(String.valueOf(resource.getPriceRange()));
        }
        final TextView textContact = (TextView) findViewById(R.id.text_contact);
        if (textContact != null) {
            textContact.setText(resource.getContact());
        }
        final TextView textPhone = (TextView) findViewById(R.id.text_phone);
        if (textPhone != null) {
            textPhone.setText(resource.getPhone());
        }
        final TextView textEmail = (TextView) findViewById(R.id.text_email);
        if (textEmail != null) {
            textEmail.setText(resource.getEmail());
        }
        final TextView textOpenDate = FindViewHelper.findTextView(this, R.id.text_open_date);
        if (textOpenDate != null) {
            // Opening and closing are formatted as times from their long values with
            // formatSimpleTime, whereas events use formatSimpleDate for their dates.
            textOpenDate.setText(DateFormatter.formatSimpleTime(resource.getOpenDateLong()));
        }
        final TextView textCloseDate = FindViewHelper.findTextView(this, R.id.text_close_date);
        if (textCloseDate != null) {
            textCloseDate.setText(DateFormatter.formatSimpleTime(resource.getCloseDateLong()));
        }
        final TextView textExpensiveness = FindViewHelper.findTextView(this, R.id.text_expensiveness);
        final ImageView imageExpensiveness = FindViewHelper.findImageView(this, R.id.image_expensiveness);
        // The helper updates the image and the text together, so both views are required. If
        // either is missing, neither is touched.
        if (textExpensiveness != null && imageExpensiveness != null)
            PhysicalViewHelper.indicateCostCondition(imageExpensiveness, textExpensiveness, resource.getPriceRange());
        final LinearLayout seasonsPanelLinearLayout = FindViewHelper.findLinearLayout(this, R.id.linear_seasons);
        final TextView seasonsTextView = FindViewHelper.findTextView(this, R.id.text_seasons);
        if (seasonsPanelLinearLayout != null && seasonsTextView != null) {
            PhysicalViewHelper.indicateSeason(seasonsPanelLinearLayout, seasonsTextView, resource.getRecomendedSeasons());
        }
        configureOpenDays();
        configureMomentsOfDay();
        // The description text itself is set inside configureDescription, which is why this method
        // does not set it earlier.
        configureDescription();
        setStaticMap();
        updatedLabel();
    }

    /**
     * Filler for "person" resources. It shows occupation and company instead of subcategory, price
     * or dates.
     */
    private void showPersonData() {
        final TextView textName = (TextView) findViewById(R.id.text_name);
        if (textName != null) {
            textName.setText(resource.getName());
        }
        final TextView locationField = FindViewHelper.findTextView(this, R.id.text_location);
        if (locationField != null) {
            locationField.setText(String.format(Locale.US, "%s, %s", resource.getMunicipality(), resource.getProvince()));
        }
        final TextView textCategory = (TextView) findViewById(R.id.text_category);
        if (textCategory != null) {
            textCategory.setText(resource.getCategory());
        }
        final TextView textPhone = (TextView) findViewById(R.id.text_phone);
        if (textPhone != null) {
            textPhone.setText(resource.getPhone());
        }
        final TextView textOccuaption = (TextView) findViewById(R.id.text_occupation);
        if (textOccuaption != null) {
            textOccuaption.setText(resource.getOccupation());
        }
        final TextView textCompany = (TextView) findViewById(R.id.text_company);
        if (textCompany != null) {
            textCompany.setText(resource.getCompanyName());
        }
        final TextView textDescription = (TextView) findViewById(R.id.text_description);
        if (textDescription != null) {
            textDescription.setText(resource.getDescription());
        }
        configureDescription();
        setStaticMap();
        updatedLabel();
    }

    /**
     * Filler for "event" resources. Start and end are formatted as dates rather than times.
     */
    private void showEventData() {
        final TextView textName = (TextView) findViewById(R.id.text_name);
        if (textName != null) {
            textName.setText(resource.getName());
        }
        final TextView locationField = FindViewHelper.findTextView(this, R.id.text_location);
        if (locationField != null) {
            locationField.setText(String.format(Locale.US, "%s, %s", resource.getMunicipality(), resource.getProvince()));
        }
        final TextView textCategory = (TextView) findViewById(R.id.text_category);
        if (textCategory != null) {
            textCategory.setText(resource.getCategory());
        }
        final TextView textSubcategory = (TextView) findViewById(R.id.text_subcategory);
        if (textSubcategory != null) {
            textSubcategory.setText(SubcategoryHelper.shortForSubcategory(resource.getSubCategory()));
        }
        final TextView textStartDate = (TextView) findViewById(R.id.text_start_date);
        if (textStartDate != null) {
            textStartDate.setText(DateFormatter.formatSimpleDate(resource.getStartDate()));
        }
        final TextView textEndDate = (TextView) findViewById(R.id.text_end_date);
        if (textEndDate != null) {
            textEndDate.setText(DateFormatter.formatSimpleDate(resource.getEndDate()));
        }
        final TextView textContact = (TextView) findViewById(R.id.text_contact);
        if (textContact != null) {
            textContact.setText(resource.getContact());
        }
        final TextView textPhone = (TextView) findViewById(R.id.text_phone);
        if (textPhone != null) {
            textPhone.setText(resource.getPhone());
        }
        final TextView textDescription = (TextView) findViewById(R.id.text_description);
        if (textDescription != null) {
            textDescription.setText(resource.getDescription());
        }
        configureDescription();
        setStaticMap();
        updatedLabel();
    }

    /**
     * The map is created from a layout-change listener, so it runs after the frame has been laid
     * out rather than during onCreate.
     */
    private void setStaticMap() {
        final FrameLayout frameStaticMap = (FrameLayout) findViewById(R.id.frame_static_map);
        if (frameStaticMap != null) {
            frameStaticMap.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // getLocation always returns a new object, so only the change in top decides
                    // whether a map is built. A layout pass that leaves top the same builds
                    // nothing. Because the listener is never removed, each later change of top
                    // builds another StaticMapLocation on the same frame.
                    if (oldTop != top && getLocation() != null)
                        new StaticMapLocation(frameStaticMap, getLocation());
                }
            });
            // The button is looked up inside the frame and only made visible here, so it shows
            // only in layouts that have a static map frame.
            final ImageButton buttonDirection = FindViewHelper.findImageButton(frameStaticMap, R.id.button_direction);
            if (buttonDirection != null) {
                buttonDirection.setVisibility(View.VISIBLE);
                buttonDirection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The coordinates are read from resource when the button is clicked, not
                        // when the listener is created.
                        showInMap(resource.getLatitude(), resource.getLongitude());
                    }
                });
            }
        }
    }

    // Hands the coordinates back to the caller so it can show them on its map.
    private void showInMap(Double latitude, Double longitude) {
        // For a Double argument, Java chooses putExtra(String, Serializable), so each coordinate
        // is stored as a Double object in the result extras.
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_LATITUDE, latitude);
        intent.putExtra(EXTRA_LONGITUDE, longitude);
        // finish() follows straight after setResult, so the caller receives code 9 with these
        // extras as soon as this screen closes.
        setResult(RESULT_SHOW_IN_MAP, intent);
        finish();
    }

    /**
     * Fills the last_updated_by string with the formatted update date first and the owner's
     * username second. The placeholders in the string resource must take them in that order.
     */
    private void updatedLabel() {
        final TextView textUpdatedBy = FindViewHelper.findTextView(this, R.id.text_updated_by);
        if (textUpdatedBy != null) {
            textUpdatedBy.setText(String.format(getString(R.string.last_updated_by), DateFormatter.formatSimpleDate(resource.getUpdatedDate()), resource.getOwnerUsername()));
        }
    }

    /**
     * Builds a new Location with provider "gps" from the resource's stored coordinates rather than
     * from any location service. A fresh object is returned on every call.
     */
    protected Location getLocation() {
        final Location location = new Location("gps");
        location.setLongitude(resource.getLongitude());
        location.setLatitude(resource.getLatitude());
        return location;
    }

    /**
     * Sets the text and makes the view tappable. The tap opens a DescriptionDialog with the
     * description as read from resource at click time.
     */
    private void configureDescription() {
        final TextView textDescription = (TextView) findViewById(R.id.text_description);
        if (textDescription != null) {
            textDescription.setText(resource.getDescription());
            textDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DescriptionDialog.showDescriptionDialog(view.getContext(), resource.getDescription());
                }
            });
        }
    }

    /**
     * Only the checked state is set from the resource's morning, afternoon and night flags. No
     * listener is attached, so toggling a box here does not change the resource.
     */
    private void configureMomentsOfDay() {
        final CheckBox checkBoxMorning = FindViewHelper.findCheckBox(this, R.id.checkbox_morning);
        if (checkBoxMorning != null) {
            checkBoxMorning.setChecked(resource.isGoodAtMorning());
        }
        final CheckBox checkBoxAfternoon = FindViewHelper.findCheckBox(this, R.id.checkbox_afternoon);
        if (checkBoxAfternoon != null) {
            checkBoxAfternoon.setChecked(resource.isGoodAtAfternoon());
        }
        final CheckBox checkBoxNight = FindViewHelper.findCheckBox(this, R.id.checkbox_night);
        if (checkBoxNight != null) {
            checkBoxNight.setChecked(resource.isGoodAtNight());
        }
    }

    /**
     * One checkbox per weekday, each set from the matching isOpenOn flag. A day whose checkbox is
     * not in the layout is skipped.
     */
    private void configureOpenDays() {
        final CheckBox checkBoxOpenDaysMonday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_monday);
        if (checkBoxOpenDaysMonday != null) {
            checkBoxOpenDaysMonday.setChecked(resource.isOpenOnMonday());
        }
        final CheckBox checkBoxOpenDaysTuesday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_tuesday);
        if (checkBoxOpenDaysTuesday != null) {
            checkBoxOpenDaysTuesday.setChecked(resource.isOpenOnTuesday());
        }
        final CheckBox checkBoxOpenDaysWednesday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_wednesday);
        if (checkBoxOpenDaysWednesday != null) {
            checkBoxOpenDaysWednesday.setChecked(resource.isOpenOnWednesday());
        }
        final CheckBox checkBoxOpenDaysThursday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_thursday);
        if (checkBoxOpenDaysThursday != null) {
            checkBoxOpenDaysThursday.setChecked(resource.isOpenOnThursday());
        }
        final CheckBox checkBoxOpenDaysFriday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_friday);
        if (checkBoxOpenDaysFriday != null) {
            checkBoxOpenDaysFriday.setChecked(resource.isOpenOnFriday());
        }
        final CheckBox checkBoxOpenDaysSaturday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_saturday);
        if (checkBoxOpenDaysSaturday != null) {
            checkBoxOpenDaysSaturday.setChecked(resource.isOpenOnSaturday());
        }
        final CheckBox checkBoxOpenDaysSunday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_sunday);
        if (checkBoxOpenDaysSunday != null) {
            checkBoxOpenDaysSunday.setChecked(resource.isOpenOnSunday());
        }
    }
}
