package io.telrenix.tursimo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.utilities.FindViewHelper;

/**
 * <h1>DescriptionDialog</h1>
 * Muestra en pantalla un popup con un texto.
 */
public class DescriptionDialog {

  /**
   * Muestra un popup con el texto dado.
   *
   * @param context     contexto para inflar y crear el popup.
   * @param description texto a mostrar en el popup.
   */
  public static void showDescriptionDialog(Context context, String description) {
    // Builds and shows a one-off dialog; nothing is kept, so each call creates a fresh dialog.
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setTitle(R.string.hint_description);

    View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_description, null, false);

    TextView textDescription = FindViewHelper.findTextView(rootView, R.id.text_description);
    textDescription.setText(description);

    builder.setView(rootView);
    // A null listener is enough here: the dialog closes itself when the button is pressed.
    builder.setPositiveButton(R.string.close, null);

    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }
}
