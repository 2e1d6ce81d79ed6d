/*
 * Lets a user propose corrections to a stored resource. onCreate looks the resource up twice by
 * its Firebase id and fills the form from the second result. On send, the form is written into
 * resourceUnderChanges. saveChanges then merges it into resourceUnderRevision, filling only fields
 * that are empty there, marks that record pending and saves it. sendByEmail then mails
 * resourceUnderChanges as JSON. The time pickers and CategorySelectionActivity feed openDate,
 * closeDate and the category values, which override stored ones only when set. instanceViews must
 * run before initViews, which writes into the views it binds.
 */
package io.telrenix.tursimo.activities;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.helpers.EmailSender;
import io.telrenix.tursimo.helpers.ResourceOpenHelper;
import io.telrenix.tursimo.helpers.ResourceSeasonsHelpers;
import io.telrenix.tursimo.models.Logger;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.models.User;
import io.telrenix.tursimo.utilities.AssertFields;
import io.telrenix.tursimo.utilities.DateFormatter;
import io.telrenix.tursimo.utilities.FindViewHelper;
import io.telrenix.tursimo.utilities.Utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportResourceActivity extends AppCompatActivity {

    /**
     * Request code passed to EmailSender when the report is mailed.
     */
    private final int REQUEST_SEND_EMAIL = 1001;

    /**
     * Compared with the checked id of the warning group when saving; only this id yields safe =
     * true.
     */
    private final int RADIO_BUTTON_SAFE = R.id.radio_button_safe;
    private final int RADIO_BUTTON_ALERT = R.id.radio_button_alert;

    /**
     * Both times stay null until the user picks one, so a time never picked keeps the stored value.
     */
    private Date closeDate, openDate;

    /**
     * resourceUnderRevision is the record that gets saved, while resourceUnderChanges receives the
     * form values and is what gets mailed; both come from lookups with the same id in onCreate.
     */
    private Resource resourceUnderRevision, resourceUnderChanges;

    private EditText senderEmailInput;
    private EditText senderSubjectInput;
    private EditText senderMessageInput;

    private EditText resourceNameInput;

    private TextView resourceCategoryLabel;
    private TextView resourceSubcategoryLabel;

    private RatingBar resourceRatingBar;
    private RadioGroup resourceWarningRadio;

    private CheckBox resourceJanuaryMarch;
    private CheckBox resourceAprJune;
    private CheckBox resourceJulySeptember;
    private CheckBox resourceOctoberDecember;

    private EditText resourceOpenDatePicker;
    private EditText resourceCloseDatePicker;

    private EditText resourceDescriptionInput;
    private EditText resourceContactNameInput;
    private EditText resourceContactNumberInput;

    private CheckBox resourceOpenOnMonday;
    private CheckBox resourceOpenOnTuesday;
    private CheckBox resourceOpenOnWednesday;
    private CheckBox resourceOpenOnThursday;
    private CheckBox resourceOpenOnFriday;
    private CheckBox resourceOpenOnSaturday;
    private CheckBox resourceOpenOnSunday;

    private CheckBox resourceRecommendedAtMorning;
    private CheckBox resourceRecommendedAtAfternoon;
    private CheckBox resourceRecommendedAtNight;

    /**
     * category and subcategory hold the display names shown in the labels, while the matching
     * value fields hold what is written into the resource.
     */
    private String category;
    private String subcategory;
    /**
     * These stay null until CategorySelectionActivity returns a result, so an edit without a new
     * selection keeps the stored category and subcategory.
     */
    private String categoryValue;
    private String subcategoryValue;

    /**
     * The Firebase id goes into the extra that onCreate reads; without that extra the form opens
     * empty and no resource is loaded.
     */
    public static void startActivity(Context context, String resourceFirebaseId) {
        Intent intent = new Intent(context, ReportResourceActivity.class);
        intent.putExtra("resource_under_revision", resourceFirebaseId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_resource);
        instanceViews();
        // Two lookups with the same id, so one result can take every edit while the other is only
        // filled where empty in mergeResources.
        if (getIntent().hasExtra("resource_under_revision")) {
            String resourceFirebaseId = getIntent().getStringExtra("resource_under_revision");
            resourceUnderRevision = Resource.findByFirebaseId(resourceFirebaseId);
            resourceUnderChanges = Resource.findByFirebaseId(resourceFirebaseId);
            initViews(resourceUnderChanges);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_request_correction, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled;
        switch (id) {
            case R.id.action_send:
                // Saving and mailing happen only if all three sender fields are filled; the item
                // counts as handled either way, so a failed validation just leaves the field
                // errors showing.
                if (validateInputs()) {
                    saveChanges();
                    sendByEmail();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private boolean validateInputs() {
        boolean valid = true;
        EditText[] editTexts = new EditText[] {
                senderSubjectInput,
                senderEmailInput,
                senderMessageInput
        };
        for (EditText editText : editTexts) {
            // &= rather than && keeps calling validateInput after a failure, so every empty field
            // gets its error marked, not just the first.
            valid &= validateInput(editText);
        }
        return valid;
    }

    private boolean validateInput(EditText editText) {
        // Marks the field with the required error when it is empty and reports the result to
        // validateInputs.
        boolean valid = AssertFields.assertNotEmpty(editText.getText().toString());
        if (!valid) {
            editText.setError(getString(R.string.error_required));
        }
        return valid;
    }

    private void initViews(Resource resource) {
        // The sender email is prefilled only when a user instance exists; otherwise the field
        // stays empty and validation will ask for it.
        User user = User.getInstance(this);
        if (user != null) {
            senderEmailInput.setText(user.getEmail());
        }

        senderSubjectInput.setText(R.string.update_information);

        resourceNameInput.setText(resource.getName());
        resourceCategoryLabel.setText(resource.getCategory());
        resourceSubcategoryLabel.setText(resource.getSubCategory());

        // A place, person or event may lack these values: they show as 0 stars, alert and no
        // season, which the form is there to fill in.
        resourceRatingBar.setRating(resource.getPriceRange() != null ? resource.getPriceRange() : 0);
        // Boolean.TRUE.equals avoids unboxing a null getSafe(), so both null and false land on the
        // alert button.
        resourceWarningRadio.check(Boolean.TRUE.equals(resource.getSafe()) ? R.id.radio_button_safe : R.id.radio_button_alert);

        // Seasons are kept as one int that ResourceSeasonsHelpers decodes into the four quarter
        // checkboxes; getSeasons builds the int back from them when saving.
        int seasons = resource.getRecomendedSeasons() != null ? resource.getRecomendedSeasons() : 0;
        resourceJanuaryMarch.setChecked(ResourceSeasonsHelpers.isJanuaryMarch(seasons));
        resourceAprJune.setChecked(ResourceSeasonsHelpers.isAprilJune(seasons));
        resourceJulySeptember.setChecked(ResourceSeasonsHelpers.isJulySeptember(seasons));
        resourceOctoberDecember.setChecked(ResourceSeasonsHelpers.isOctoberDecember(seasons));

        // Times are shown only as formatted text; the fields open pickers on click, and openDate
        // and closeDate stay null until a time is picked.
        resourceOpenDatePicker.setText(DateFormatter.formatSimpleTime(resource.getOpenDateLong()));
        resourceCloseDatePicker.setText(DateFormatter.formatSimpleTime(resource.getCloseDateLong()));

        resourceDescriptionInput.setText(resource.getDescription());
        resourceContactNameInput.setText(resource.getContact());
        resourceContactNumberInput.setText(resource.getPhone());

        resourceOpenOnMonday.setChecked(resource.isOpenOnMonday());
        resourceOpenOnTuesday.setChecked(resource.isOpenOnTuesday());
        resourceOpenOnWednesday.setChecked(resource.isOpenOnWednesday());
        resourceOpenOnThursday.setChecked(resource.isOpenOnThursday());
        resourceOpenOnFriday.setChecked(resource.isOpenOnFriday());
        resourceOpenOnSaturday.setChecked(resource.isOpenOnSaturday());
        resourceOpenOnSunday.setChecked(resource.isOpenOnSunday());

        resourceRecommendedAtMorning.setChecked(resource.isGoodAtMorning());
        resourceRecommendedAtAfternoon.setChecked(resource.isGoodAtAfternoon());
        resourceRecommendedAtNight.setChecked(resource.isGoodAtNight());
    }

    /**
     * Binds every view to its field and wires the click handlers; onCreate runs it before
     * initViews because initViews writes into these fields.
     */
    private void instanceViews() {
        senderEmailInput = FindViewHelper.findEditText(this, R.id.edit_sender_email);
        senderSubjectInput = FindViewHelper.findEditText(this, R.id.edit_sender_subject);
        senderMessageInput = FindViewHelper.findEditText(this, R.id.edit_sender_message);

        resourceNameInput = FindViewHelper.findEditText(this, R.id.edit_name);
        resourceCategoryLabel = FindViewHelper.findTextView(this, R.id.text_category);
        resourceSubcategoryLabel = FindViewHelper.findTextView(this, R.id.text_subcategory);

        resourceRatingBar = (RatingBar) findViewById(R.id.rating_price_range);
        resourceWarningRadio = FindViewHelper.findRadioGroup(this, R.id.radio_warning);

        resourceJanuaryMarch = FindViewHelper.findCheckBox(this, R.id.checkbox_jan_mar);
        resourceAprJune = FindViewHelper.findCheckBox(this, R.id.checkbox_apr_jun);
        resourceJulySeptember = FindViewHelper.findCheckBox(this, R.id.checkbox_jul_sep);
        resourceOctoberDecember = FindViewHelper.findCheckBox(this, R.id.checkbox_oct_dec);

        resourceOpenOnMonday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_monday);
        resourceOpenOnTuesday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_tuesday);
        resourceOpenOnWednesday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_wednesday);
        resourceOpenOnThursday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_thursday);
        resourceOpenOnFriday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_friday);
        resourceOpenOnSaturday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_saturday);
        resourceOpenOnSunday = FindViewHelper.findCheckBox(this, R.id.checkbox_open_sunday);

        resourceRecommendedAtMorning = FindViewHelper.findCheckBox(this, R.id.checkbox_morning);
        resourceRecommendedAtAfternoon = FindViewHelper.findCheckBox(this, R.id.checkbox_afternoon);
        resourceRecommendedAtNight = FindViewHelper.findCheckBox(this, R.id.checkbox_night);

        resourceOpenDatePicker = FindViewHelper.findEditText(this, R.id.text_open_date);
        resourceCloseDatePicker = FindViewHelper.findEditText(this, R.id.text_close_date);

        resourceDescriptionInput = FindViewHelper.findEditText(this, R.id.edit_description);
        resourceContactNameInput = FindViewHelper.findEditText(this, R.id.edit_contact);
        resourceContactNumberInput = FindViewHelper.findEditText(this, R.id.edit_phone);

        resourceOpenDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePickerDialog().show();
            }
        });

        resourceCloseDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDatePickerDialog().show();
            }
        });

        // Tapping the category row opens CategorySelectionActivity with request code 1;
        // onActivityResult recognises its answer by the extras it carries, not by that code.
        View view = FindViewHelper.findLinearLayout(this, R.id.linear_category_select);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(ReportResourceActivity.this,
                            CategorySelectionActivity.class), 1);
                }
            });
        }
    }

    /**
     * Keeps the picked Date for updateResourceUnderChanges and shows it formatted in the field
     * that opened the picker.
     */
    private void setOpenDate(@NonNull Date date) {
        openDate = date;
        resourceOpenDatePicker.setText(DateFormatter.formatSimpleTime(date));
        Logger.addLog("Fecha de apertura seleccionada", getClass());
    }

    private void setCloseDate(@NonNull Date date) {
        closeDate = date;
        resourceCloseDatePicker.setText(DateFormatter.formatSimpleTime(date));
        Logger.addLog("Fecha de Cierre seleccionada", getClass());
    }

    /**
     * The dialog opens at 8:00, and the chosen hour and minute replace those of the current time.
     * Picking 9:30 yields today at 09:30, with the current seconds and milliseconds kept.
     */
    private TimePickerDialog openDatePickerDialog() {
        return timePickerDialog(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                setOpenDate(calendar.getTime());
            }
        }, 8);
    }

    /**
     * Same as the opening picker but starting at 17:00, which the 12-hour dialog shows as 5:00 PM.
     */
    private TimePickerDialog closeDatePickerDialog() {
        return timePickerDialog(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                setCloseDate(calendar.getTime());
            }
        }, 17);
    }

    /**
     * Builds a 12-hour dialog (is24HourView false) preset to startHour:00; setting and reading
     * back the Calendar gives startHour and 0 for any hour from 0 to 23.
     */
    private TimePickerDialog timePickerDialog(TimePickerDialog.OnTimeSetListener listener, int startHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, 0);
        return new TimePickerDialog(this, listener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false);
    }

    /**
     * Order matters: the form must be copied into resourceUnderChanges before the merge reads it.
     * The merge only fills empty fields of resourceUnderRevision, which is then flagged pending
     * and saved, while the full edits travel in the email.
     */
    private void saveChanges() {
        updateResourceUnderChanges();
        mergeResources(resourceUnderRevision, resourceUnderChanges);
        resourceUnderRevision.setPending(true);
        resourceUnderRevision.save();
    }

    private void sendByEmail() {
        EmailSender.getInstance(this).sendEmail(senderSubjectInput.getText().toString(),
                buildMessage(), REQUEST_SEND_EMAIL);
    }

    /**
     * Body layout: the user's message and a blank line, then the sent_by text with user name and
     * sender email, then the user id in parentheses, then a RESOURCE header followed by
     * resourceUnderChanges serialized with Gson.
     */
    private String buildMessage() {
        String sentBy = getString(R.string.sent_by);
        User user = User.getInstance(this);
        return String.format(Locale.US, "%s\n\n%s %s - %s\n (%s)\n\n RESOURCE\n\n%s",
                senderMessageInput.getText().toString(), sentBy, user.getUserName(),
                senderEmailInput.getText().toString(), user.getUID(),
                new Gson().toJson(resourceUnderChanges));
    }

    /**
     * Copies the form into resourceUnderChanges. Text fields are always overwritten, even with
     * empty strings, while category, subcategory and times change only when set in this session.
     */
    private void updateResourceUnderChanges() {
        resourceUnderChanges.setName(resourceNameInput.getText().toString());
        if (categoryValue != null) resourceUnderChanges.setCategory(categoryValue);
        if (subcategoryValue != null) resourceUnderChanges.setSubCategory(subcategoryValue);

        // The cast truncates, so a 3.5-star rating is stored as 3.
        resourceUnderChanges.setPriceRange((int) resourceRatingBar.getRating());
        // If no warning button is checked the id is -1, which is not the safe id, so safe becomes
        // false.
        resourceUnderChanges.setSafe(resourceWarningRadio.getCheckedRadioButtonId() == RADIO_BUTTON_SAFE);
        resourceUnderChanges.setRecomendedSeasons(getSeasons());

        if (openDate != null) resourceUnderChanges.setOpenDateLong(openDate.getTime());
        if (closeDate != null) resourceUnderChanges.setCloseDateLong(closeDate.getTime());

        resourceUnderChanges.setDescription(resourceDescriptionInput.getText().toString());
        resourceUnderChanges.setContact(resourceContactNameInput.getText().toString());
        resourceUnderChanges.setPhone(resourceContactNumberInput.getText().toString());

        resourceUnderChanges.setOpenDays(getOpenDays());

        resourceUnderChanges.setMomentOfDay(getMomentOfDay());
    }

    /**
     * master keeps every value it already has, and changed only fills gaps. If master's phone is
     * empty and the form holds a number, master gets that number; a non-empty master name stays
     * even if the form changed it. Strings go through Utilities.isEmpty, the other fields through
     * a null check.
     */
    private void mergeResources(Resource master, Resource changed) {
        if (Utilities.isEmpty(master.getName())) master.setName(changed.getName());
        if (Utilities.isEmpty(master.getCategory())) master.setCategory(changed.getCategory());
        if (Utilities.isEmpty(master.getSubCategory()))master.setSubCategory(changed.getSubCategory());

        if (master.getPriceRange() == null) master.setPriceRange(changed.getPriceRange());
        if (master.getSafe() == null) master.setSafe(changed.getSafe());
        if (master.getRecomendedSeasons() == null) master.setRecomendedSeasons(changed.getRecomendedSeasons());

        if (master.getOpenDateLong() == null) master.setOpenDateLong(changed.getOpenDateLong());
        if (master.getCloseDateLong() == null) master.setCloseDateLong(changed.getCloseDateLong());

        if (Utilities.isEmpty(master.getDescription())) master.setDescription(changed.getDescription());
        if (Utilities.isEmpty(master.getContact())) master.setContact(changed.getContact());
        if (Utilities.isEmpty(master.getPhone())) master.setPhone(changed.getPhone());

        if (master.getOpenDays() == null) master.setOpenDays(changed.getOpenDays());
        if (master.getMomentOfDay() == null ) master.setMomentOfDay(changed.getMomentOfDay());
    }

    /**
     * Encodes the four quarter checkboxes into the single int stored as recommended seasons.
     */
    private int getSeasons() {
        return ResourceSeasonsHelpers.getSeasons(resourceJanuaryMarch,
                resourceAprJune, resourceJulySeptember, resourceOctoberDecember);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result is logged as a cancelled selection, whatever the request code.
        if (resultCode == RESULT_OK) {
            Logger.addLog("Resultado exitoso de la seleccion de categoria y sub", getClass());
            // Only the category and subcategory name extras are required. The value extras are
            // read unchecked; if one is absent, getStringExtra gives null and the stored value
            // stays in place on save.
            if (data != null && data.hasExtra("category") && data.hasExtra("subcategory")) {
                Logger.addLog("Indicando la categoria y sub seleccionadas", getClass());
                category = data.getStringExtra("category");
                categoryValue = data.getStringExtra("category_value");
                subcategory = data.getStringExtra("subcategory");
                subcategoryValue = data.getStringExtra("subcategory_value");
                resourceCategoryLabel.setText(category);
                resourceSubcategoryLabel.setText(subcategory);
            }
        } else {
            Logger.addLog("Seleccion de categoria y sub cancelada por el usuario", getClass());
        }
    }

    /**
     * Packs the seven day checkboxes into the int stored through setOpenDays; initViews reads the
     * days back through the resource's per-day getters.
     */
    private int getOpenDays() {
        return ResourceOpenHelper.getOpenDays(resourceOpenOnMonday,
                resourceOpenOnTuesday, resourceOpenOnWednesday, resourceOpenOnThursday,
                resourceOpenOnFriday, resourceOpenOnSaturday, resourceOpenOnSunday);
    }

    /**
     * Packs the morning, afternoon and night checkboxes into the int stored through
     * setMomentOfDay.
     */
    private int getMomentOfDay() {
        return ResourceOpenHelper.getMomentOfDay(resourceRecommendedAtMorning,
                resourceRecommendedAtAfternoon, resourceRecommendedAtNight);
    }
}
