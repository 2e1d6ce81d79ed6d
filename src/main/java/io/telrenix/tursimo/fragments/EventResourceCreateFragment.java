/*
 * Collects an event from a form into one Resource whose supercategory and category are fixed in
 * the constructor. initViews binds the inputs and fills the subcategory spinner. It also makes the
 * two date fields open date pickers instead of taking typed text; the picked dates are kept in
 * startDate and endDate and shown formatted. populateResource copies every input, the photos and
 * the current location into that Resource, and isTheResourceValid checks the record together with
 * the spinner selection. ResourceCreateFragment calls these overridden hooks and supplies
 * getPhotos and getLocation.
 */
package io.telrenix.tursimo.fragments;

import android.app.DatePickerDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.helpers.CategoriesHelper;
import io.telrenix.tursimo.helpers.StaticMapLocation;
import io.telrenix.tursimo.helpers.SubcategoryHelper;
import io.telrenix.tursimo.models.EventResource;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.utilities.DateFormatter;
import io.telrenix.tursimo.utilities.FindViewHelper;
import io.telrenix.tursimo.utilities.Utilities;

import java.util.Calendar;
import java.util.Date;

public class EventResourceCreateFragment extends ResourceCreateFragment {


    /**
     * populateResource fills this one object field by field and getResource returns it as is, so
     * repeated calls reuse and overwrite the same record.
     */
    private Resource eventResource = new Resource(true);
    private EditText nameInput;
    private Spinner subCategoryInput;
    private EditText startInput;
    private EditText endInput;

    private EditText descriptionInput;
    private EditText contactInput;
    private EditText phoneInput;
    private EditText emailInput;

    /**
     * Both stay null until the user picks a date in the matching dialog; populateResource copies
     * them as they stand, so an untouched field stores null.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Supercategory and category are set once here; the subcategory comes from the spinner in
     * populateResource.
     */
    public EventResourceCreateFragment() {
        eventResource.setSupercategory("event");
        eventResource.setCategory("Eventos");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hands the gallery fragment declared in the layout to the base class; if no fragment has
        // that id, null is passed on.
        PhotoGalleryFragment photoGalleryFragment = (PhotoGalleryFragment) getChildFragmentManager()
                .findFragmentById(R.id.fragment_photo_gallery);
        setPhotoGalleryFragment(photoGalleryFragment);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_event_resource_create;
    }

    @Override
    protected void initViews(View viewParent) {
        nameInput = (EditText) viewParent.findViewById(R.id.edit_name);
        subCategoryInput = (Spinner) viewParent.findViewById(R.id.spinner_subcategory);
        startInput = (EditText) viewParent.findViewById(R.id.text_start_date);
        endInput = (EditText) viewParent.findViewById(R.id.text_end_date);
        descriptionInput = FindViewHelper.findEditText(viewParent, R.id.edit_description);
        contactInput = (EditText) viewParent.findViewById(R.id.edit_contact);
        phoneInput = (EditText) viewParent.findViewById(R.id.edit_phone);
        emailInput = FindViewHelper.findEditText(viewParent, R.id.edit_email);

        // With no key listener the keyboard cannot edit the date fields, so their text only comes
        // from setStartDate and setEndDate.
        startInput.setKeyListener(null);
        endInput.setKeyListener(null);

        // Both click and focus open the picker: focus covers the first tap, which only moves focus
        // to the field, and click covers later taps while it is focused. Each event builds a new
        // dialog.
        startInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDatePickerDialog().show();
            }
        });

        startInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startDatePickerDialog().show();
                }
            }
        });

        endInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    endDatePickerDialog().show();
                }
            }
        });

        endInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDatePickerDialog().show();
            }
        });

        // isTheResourceValid only accepts a position above 0, so the first entry of this list
        // counts as no choice.
        subCategoryInput.setAdapter(new ArrayAdapter(
                getActivity(), android.R.layout.simple_list_item_1,
                android.R.id.text1,
                new SubcategoryHelper(getActivity()).eventsSubcategories()));

        // The static map is rebuilt only when the frame's top edge moves. A layout pass that keeps
        // the same top, such as a width change alone, leaves the map as it was.
        final FrameLayout staticMapView = (FrameLayout) viewParent.findViewById(R.id.frame_static_map);

        if (staticMapView != null) {
            staticMapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top,
                                           int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {
                    if (oldTop != top) {
                        // getLocation can return null, as the check in populateResource allows,
                        // and it is passed here unchecked.
                        new StaticMapLocation(staticMapView, getLocation());
                    }
                }
            });
        }
    }

    @Override
    protected void populateResource() {
        eventResource.setPhotos(getPhotos());
        eventResource.setName(nameInput.getText().toString());
        eventResource.setStartDate(startDate);
        eventResource.setEndDate(endDate);

        // The spinner position indexes the category's value array directly, so the spinner list
        // and that array must stay in the same order.
        eventResource.setSubCategory(
                getSubcategoryValue(subCategoryInput.getSelectedItemPosition()));

        eventResource.setContact(contactInput.getText().toString());
        eventResource.setPhone(phoneInput.getText().toString());
        eventResource.setEmail(emailInput.getText().toString());

        eventResource.setDescription(descriptionInput.getText().toString());

        // Without a location the user is warned, and latitude and longitude keep whatever values
        // this shared object already held.
        Location location = getLocation();
        if (location == null) {
            Utilities.createDialog(getActivity(), R.string.gps_might_be_off_check_it_please).show();
        } else {
            eventResource.setLongitude(location.getLongitude());
            eventResource.setLatitude(location.getLatitude());
        }
    }

    @Override
    protected boolean isTheResourceValid() {
        // Both checks always run, so a missing subcategory shows its toast and the record itself
        // is still validated afterwards.
        boolean isSubCategorySelected, isValid = true;
        isSubCategorySelected = subCategoryInput.getSelectedItemPosition() > 0;

        if (!isSubCategorySelected)
            Utilities.toast(getActivity(), "Debe seleccionar una sub-categoría");

        // EventResource wraps the shared Resource to run its isValid; the result is false if
        // either that check or the subcategory check fails.
        if (!new EventResource(eventResource).isValid() || !isSubCategorySelected) {
            isValid = false;
        }
        return isValid;
    }

    @Override
    protected void indicateRequiredFields() {
        Toast.makeText(getActivity(), R.string.message_missing_required_fields, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected Resource getResource() {
        return eventResource;
    }

    /**
     * Stores the date and shows it formatted; the null check lets this run before initViews has
     * bound the field.
     */
    private void setStartDate(Date date) {
        this.startDate = date;
        if (startInput != null) {
            startInput.setText(DateFormatter.formatSimpleDate(date));
        }
    }

    @NonNull
    private String getSubcategoryValue(int selectedItemPosition) {
        // Example: with a four-element array, position 3 returns values[3], while position 4 or
        // more returns the empty string instead of throwing.
        String[] values = CategoriesHelper.subcategoryValuesFromCategory("Eventos");
        return values.length > selectedItemPosition ?
                values[selectedItemPosition] : "";
    }

    private void setEndDate(Date date) {
        this.endDate = date;
        if (endInput != null) {
            endInput.setText(DateFormatter.formatSimpleDate(date));
        }
    }

    private DatePickerDialog startDatePickerDialog() {
        return datePickerDialog(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Calendar.getInstance starts at the current moment and set changes only year,
                // month and day, so the stored Date keeps the current time of day; monthOfYear is
                // zero-based, as Calendar expects.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                setStartDate(calendar.getTime());
            }
        });
    }

    private DatePickerDialog endDatePickerDialog() {
        return datePickerDialog(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                setEndDate(calendar.getTime());
            }
        });
    }

    /**
     * Each dialog opens on today's date, whatever date the field already shows; Calendar.MONTH is
     * zero-based, like the dialog's month argument.
     */
    private DatePickerDialog datePickerDialog(DatePickerDialog.OnDateSetListener dateSetListener) {
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
    }
}
