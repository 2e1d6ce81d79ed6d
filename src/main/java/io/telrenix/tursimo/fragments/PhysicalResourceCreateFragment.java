/*
 * Collects the fields of a new physical resource from a form and hands them to the shared create
 * flow in ResourceCreateFragment. The base class inflates the layout and calls initViews, which
 * binds every input and wires the category picker, the two time pickers, the safety radio group
 * and the static map preview. Picker callbacks fill fields such as the category values, the open
 * and close times and the safety flag. When the user sends, the base class calls populateResource
 * to copy the widget state and those fields into the one Resource instance, then
 * isTheResourceValid to decide between saving and indicateRequiredFields.
 */
package io.telrenix.tursimo.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.activities.CategorySelectionActivity;
import io.telrenix.tursimo.helpers.ResourceSeasonsHelpers;
import io.telrenix.tursimo.helpers.StaticMapLocation;
import io.telrenix.tursimo.models.Logger;
import io.telrenix.tursimo.models.PhysicalResource;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.utilities.DateFormatter;

import java.util.Calendar;
import java.util.Date;

import static io.telrenix.tursimo.utilities.FindViewHelper.findCheckBox;
import static io.telrenix.tursimo.utilities.FindViewHelper.findEditText;
import static io.telrenix.tursimo.utilities.FindViewHelper.findLinearLayout;
import static io.telrenix.tursimo.utilities.FindViewHelper.findRadioButton;
import static io.telrenix.tursimo.utilities.FindViewHelper.findRadioGroup;
import static io.telrenix.tursimo.utilities.FindViewHelper.findTextView;
import static io.telrenix.tursimo.utilities.Utilities.createDialog;
import static io.telrenix.tursimo.utilities.Utilities.toast;

public class PhysicalResourceCreateFragment extends ResourceCreateFragment {

    private TextView categoryView;
    private TextView subcategoryView;
    /**
     * Display text of the chosen category; only its null check counts toward validity, while
     * categoryValue is what gets stored on the resource.
     */
    private String category;
    private String categoryValue;
    /**
     * Display text of the chosen subcategory; it is checked in validation, and subcategoryValue is
     * what gets stored.
     */
    private String subcategory;
    private String subcategoryValue;

    private EditText nameInput;

    private CheckBox seasonJanMarInput;
    private CheckBox seasonAprJunInput;
    private CheckBox seasonJulSepInput;
    private CheckBox seasonOctDecInput;

    private CheckBox monday;
    private CheckBox tuesday;
    private CheckBox wednesday;
    private CheckBox thursday;
    private CheckBox friday;
    private CheckBox saturday;
    private CheckBox sunday;

    private CheckBox morning;
    private CheckBox afternoon;
    private CheckBox night;

    private CheckBox uniqueValueInput;
    private EditText contactInput;
    private EditText phoneInput;
    private RatingBar priceRangeInput;
    private EditText descriptionInput;
    private EditText openDateInput;
    private EditText closeDateInput;
    private EditText emailInput;

    /**
     * Only the hour and minute chosen in the picker are set; the date part is the day the picker
     * was confirmed.
     */
    private Date openDate;
    private Date closeDate;
    /**
     * Stays null until a warning radio button is picked, so validation can tell "not answered"
     * apart from "alert".
     */
    private Boolean safe;

    /**
     * A single instance for the fragment's lifetime, so every send attempt overwrites the same
     * object and fields not set again keep their earlier values.
     */
    private Resource physicalResource = new Resource(true);

    public PhysicalResourceCreateFragment() {
        // Runs before any view exists, so the supercategory is fixed before any field is filled
        // in.
        physicalResource.setSupercategory("physical");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.addLog("Creando vista para Formulario de Recursos", getClass());
        super.onViewCreated(view, savedInstanceState);
        // The gallery is a child fragment of this layout and can only be found once the view
        // exists; the base setter also caps its photo count from this resource.
        setPhotoGalleryFragment((PhotoGalleryFragment) getChildFragmentManager()
                .findFragmentById(R.id.fragment_photo_gallery));
    }

    @Override
    protected void initViews(View viewParent) {
        Logger.addLog("Inicializando elementos para Formulario de Recursos", getClass());
        nameInput = findEditText(viewParent, R.id.edit_name);
        descriptionInput = findEditText(viewParent, R.id.edit_description);

        seasonJanMarInput = findCheckBox(viewParent, R.id.checkbox_jan_mar);
        seasonAprJunInput = findCheckBox(viewParent, R.id.checkbox_apr_jun);
        seasonJulSepInput = findCheckBox(viewParent, R.id.checkbox_jul_sep);
        seasonOctDecInput = findCheckBox(viewParent, R.id.checkbox_oct_dec);

        monday = findCheckBox(viewParent, R.id.checkbox_open_monday);
        tuesday = findCheckBox(viewParent, R.id.checkbox_open_tuesday);
        wednesday = findCheckBox(viewParent, R.id.checkbox_open_wednesday);
        thursday = findCheckBox(viewParent, R.id.checkbox_open_thursday);
        friday = findCheckBox(viewParent, R.id.checkbox_open_friday);
        saturday = findCheckBox(viewParent, R.id.checkbox_open_saturday);
        sunday = findCheckBox(viewParent, R.id.checkbox_open_sunday);

        morning = findCheckBox(viewParent, R.id.checkbox_morning);
        afternoon = findCheckBox(viewParent, R.id.checkbox_afternoon);
        night = findCheckBox(viewParent, R.id.checkbox_night);

        uniqueValueInput = findCheckBox(viewParent, R.id.checkbox_unique_value);
        contactInput = findEditText(viewParent, R.id.edit_contact);
        phoneInput = findEditText(viewParent, R.id.edit_phone);
        priceRangeInput = (RatingBar) viewParent.findViewById(R.id.rating_price_range);
        openDateInput = findEditText(viewParent, R.id.text_open_date);
        closeDateInput = findEditText(viewParent, R.id.text_close_date);
        emailInput = findEditText(viewParent, R.id.edit_email);
        categoryView = findTextView(viewParent, R.id.text_category);
        subcategoryView = findTextView(viewParent, R.id.text_subcategory);

        // Any change in the group sets safe: true for the safe button, false for any other checked
        // id.
        findRadioGroup(viewParent, R.id.radio_warning).setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int id) {
                        safe = id == R.id.radio_button_safe;
                    }
                });

        // Only recolours the label, green when checked and grey when not; the value itself comes
        // from the group listener above.
        findRadioButton(viewParent, R.id.radio_button_safe).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        compoundButton.setTextColor(ContextCompat
                                .getColor(compoundButton.getContext(),
                                        checked ? R.color.nephritis : R.color.dark_gray));
                    }
                });

        findRadioButton(viewParent, R.id.radio_button_alert).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        compoundButton.setTextColor(ContextCompat
                                .getColor(compoundButton.getContext(),
                                        checked ? R.color.pomegranate : R.color.dark_gray));
                    }
                });

        findLinearLayout(viewParent, R.id.linear_category_select).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 1 is not checked in onActivityResult, so any result this
                        // fragment receives with RESULT_OK and both extras is treated as a
                        // category choice.
                        startActivityForResult(
                                new Intent(getActivity(), CategorySelectionActivity.class),
                                1
                        );
                    }
                });

        openDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePickerDialog().show();
            }
        });

        closeDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDatePickerDialog().show();
            }
        });

        // Final so the layout listener below can redraw into it.
        final FrameLayout staticMapView =
                (FrameLayout) viewParent.findViewById(R.id.frame_static_map);

        staticMapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Redraws the map only when the frame's top edge has moved, so it does not redraw
                // on every layout pass; each redraw reads the last known location again.
                if (oldTop != top)
                    new StaticMapLocation(staticMapView, getLocation());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            Logger.addLog("Resultado exitoso de la seleccion de categoria y sub", getClass());
            // Both display extras must be present; the two value extras are read without a check,
            // so they may end up null.
            if (data != null && data.hasExtra("category") && data.hasExtra(
                    "subcategory")) {
                Logger.addLog("Indicando la categoria y sub seleccionadas", getClass());
                category = data.getStringExtra("category");
                categoryValue = data.getStringExtra("category_value");
                subcategory = data.getStringExtra("subcategory");
                subcategoryValue = data.getStringExtra("subcategory_value");

                categoryView.setText(category);
                subcategoryView.setText(subcategory);
            }
        } else {
            Logger.addLog("Seleccion de categoria y sub cancelada por el usuario", getClass());
        }
    }

    @Override
    protected void populateResource() {
        Logger.addLog("Cargando valores capturados a la variable de recursos", getClass());
        physicalResource.setName(nameInput.getText().toString());
        physicalResource.setPhotos(getPhotos());
        physicalResource.setCategory(categoryValue);
        physicalResource.setSubCategory(subcategoryValue);
        physicalResource.setDescription(descriptionInput.getText().toString());
        physicalResource.setContact(contactInput.getText().toString());
        physicalResource.setRecomendedSeasons(getSeasons());
        physicalResource.setUniqueValue(uniqueValueInput.isChecked());
        physicalResource.setPhone(phoneInput.getText().toString());
        physicalResource.setPriceRange((int) priceRangeInput.getRating());
        physicalResource.setEmail(emailInput.getText().toString());
        physicalResource.setOpenDateLong(openDate != null ? openDate.getTime() : null);
        // Unset times are stored as null rather than 0, so they stay distinguishable from the
        // epoch.
        physicalResource.setCloseDateLong(closeDate != null ? closeDate.getTime() : null);
        // May still be null here; isTheResourceValid rejects that case.
        physicalResource.setSafe(safe);
        physicalResource.setOpenDays(getOpenDays());
        physicalResource.setMomentOfDay(getMomentOfDay());

        // When no location is known, the coordinates are left as they were before this call and
        // the user is told GPS may be off, but the resource is still passed on to validation.
        Location location = getLocation();
        if (location != null) {
            Logger.addLog("Obptención de los datos de configuración", getClass());
            physicalResource.setLongitude(location.getLongitude());
            physicalResource.setLatitude(location.getLatitude());
        } else {
            Logger.addLog("No se pudo obtener los datos de ubicación", getClass());
            createDialog(getActivity(), R.string.gps_might_be_off).show();
        }

    }

    // One bit per day, Monday being the lowest bit
    private int getOpenDays() {
        // Monday, Wednesday and Sunday checked gives 1 | 4 | 64 = 69; no days checked gives 0.
        int openDays = 0;
        openDays |= monday.isChecked() ? 1 : 0;
        openDays |= tuesday.isChecked() ? 2 : 0;
        openDays |= wednesday.isChecked() ? 4 : 0;
        openDays |= thursday.isChecked() ? 8 : 0;
        openDays |= friday.isChecked() ? 16 : 0;
        openDays |= saturday.isChecked() ? 32 : 0;
        openDays |= sunday.isChecked() ? 64 : 0;
        return openDays;
    }

    // One bit each for morning, afternoon and night
    private int getMomentOfDay() {
        // Morning and night checked gives 1 | 4 = 5; all three give 7.
        int momentOfDay = 0;
        momentOfDay |= morning.isChecked() ? 1 : 0;
        momentOfDay |= afternoon.isChecked() ? 2 : 0;
        momentOfDay |= night.isChecked() ? 4 : 0;
        return momentOfDay;
    }

    private int getSeasons() {
        // The encoding of the four quarter checkboxes is left to ResourceSeasonsHelpers.
        return ResourceSeasonsHelpers.getSeasons(seasonJanMarInput, seasonAprJunInput,
                seasonJulSepInput, seasonOctDecInput);
    }

    @Override
    protected boolean isTheResourceValid() {

        // The three checks run one after another without returning early, so each missing item
        // shows its own toast and several can appear at once.
        if (category == null) {
            toast(getActivity(), getActivity().getString(R.string.required_category));
            Logger.addLog("Recursos no valido, falta la categoría", getClass());
        }

        if (subcategory == null) {
            toast(getActivity(), getActivity().getString(R.string.required_sub_category));
            Logger.addLog("Recurso no valido, falta la subcategoria", getClass());
        }

        if (safe == null) {
            toast(getActivity(), getActivity().getString(R.string.required_awareness));
            Logger.addLog("Recurso no valido, debe seleccionar la advertencia", getClass());
        }

        // Combines the model's own rules, run through a PhysicalResource built from the resource,
        // with the three form-only requirements that PhysicalResource does not see.
        return new PhysicalResource(physicalResource).isValid()
               && category != null
               && subcategory != null
               && safe != null;
    }

    @Override
    protected void indicateRequiredFields() {
        Toast.makeText(getActivity(), R.string.message_missing_required_fields,
                Toast.LENGTH_SHORT).show();
        Logger.addLog("Faltan campos requeridos.", getClass());
    }

    @LayoutRes
    @Override
    protected int getLayout() {
        return R.layout.fragment_physical_resource_create;
    }

    @Override
    protected Resource getResource() {
        return physicalResource;
    }

    /********************************************************
     * Date selection
     ********************************************************/

    private void setOpenDate(Date date) {
        // The field is set even when the date is null, but the text box is only updated for a
        // non-null date, so it keeps showing the previous time.
        this.openDate = date;
        if (openDate != null) {
            openDateInput.setText(DateFormatter.formatSimpleTime(date));
            Logger.addLog("Fecha de apertura seleccionada", getClass());
        } else {
            Logger.addLog("Fecha de apertura nula", getClass());
        }
    }

    private void setCloseDate(Date date) {
        // As with setOpenDate, a null clears the field but leaves the last shown time in the box.
        this.closeDate = date;
        if (closeDate != null) {
            closeDateInput.setText(DateFormatter.formatSimpleTime(date));
            Logger.addLog("Fecha de Cierre seleccionada", getClass());
        } else {
            Logger.addLog("Fecha de cierre nula", getClass());
        }
    }

    private TimePickerDialog openDatePickerDialog() {
        // The dialog starts at 8:00; the chosen time replaces the hour and minute of the current
        // moment, while seconds and milliseconds keep their current values.
        return timePickerDialog(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                setOpenDate(calendar.getTime());
            }
        }, 8);

    }

    private TimePickerDialog closeDatePickerDialog() {
        // Starts at 17:00; the result is built the same way as the open time.
        return timePickerDialog(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                setCloseDate(calendar.getTime());
            }

        }, 17);

    }

    private TimePickerDialog timePickerDialog(TimePickerDialog.OnTimeSetListener
                                                      onTimeSetListener, int startHour) {
        // Building a Calendar only to read back startHour returns startHour unchanged, so the
        // dialog opens at that hour, minute 0, in 12-hour mode.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, 0);
        return new TimePickerDialog(getActivity(),
                onTimeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY), 0, false);
    }

}
