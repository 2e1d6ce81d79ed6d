/*
 * Lets the user pick one province from the R.array.provinces list in a modal dialog and reports
 * the result to an OnProvinceSelected listener. show() builds the dialog on first use and reuses
 * it until dismiss() drops it. Each build inflates a fresh spinner and preselects whatever
 * province the field selection last held, so a choice survives closing and reopening the picker.
 * The spinner listener writes selection as the user moves through items, and the shared button
 * listener reads it only when Select is pressed.
 */
package io.telrenix.tursimo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.utilities.FindViewHelper;

public class ProvincePicker{
    private Context context;
    private OnProvinceSelected listener;
    private String selection;
    /**
     * Null before the first show() and again after dismiss(); a non-null value is the dialog that
     * show() reuses.
     */
    private AlertDialog alertDialog;

    public ProvincePicker(@NonNull Context context, @NonNull OnProvinceSelected listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        if (alertDialog == null) {
            alertDialog = createAlertDialog(context);
        }
        alertDialog.show();
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            // Dropping the reference makes the next show() rebuild the dialog, which runs the
            // spinner preselection from selection again.
            alertDialog = null;
        }
    }

    private AlertDialog createAlertDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_province_selector,
                null, false);

        Spinner provincesSpinner = FindViewHelper.findSpinner(rootView, R.id.spinner_provinces);
        configProvincesSpinner(provincesSpinner, selection);

        builder.setView(rootView);
        // Back presses and outside taps cannot close the dialog, so it closes only through one of
        // the three buttons, and the listener hears which one.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.select, onClickListener);
        builder.setNegativeButton(R.string.clean_selection, onClickListener);
        builder.setNeutralButton(R.string.close, onClickListener);
        return builder.create();
    }

    private void configProvincesSpinner(@NonNull Spinner spinner, @Nullable String selection) {
        spinner.setOnItemSelectedListener(onItemSelectedListener);

        Context context = spinner.getContext();
        String[] provinces = context.getResources().getStringArray(R.array.provinces);
        spinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                android.R.id.text1, provinces));

        // Matching is exact string equality against the array entries; a null or unknown selection
        // leaves the spinner at its default position.
        if (selection != null) {
            for (int i = 0; i < provinces.length; i++) {
                if (provinces[i].equals(selection)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the adapter item at that position, which is the province name itself
                    // because the adapter wraps the provinces string array.
                    selection = (String) parent.getAdapter().getItem(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };

    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Each button maps to one listener call: Select passes the current selection, which is
            // still null if the spinner never reported an item; Clean maps to clearSelection;
            // Close maps to canceled.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    listener.provinceSelected(selection);
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    listener.canceled();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    listener.clearSelection();
                    break;
            }
        }
    };

    public interface OnProvinceSelected {
        void clearSelection();

        void provinceSelected(String provinceSelected);

        void canceled();
    }
}
