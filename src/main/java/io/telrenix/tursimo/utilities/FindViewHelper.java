/*
 * Static shortcuts that call findViewById on a View or an Activity and cast the result to the
 * wanted widget class. A missing id gives null, since casting null succeeds, and an id that names
 * a view of another class throws ClassCastException at the cast. The View overloads search only
 * that view and its descendants, while the Activity overloads search the activity's whole content.
 */
package io.telrenix.tursimo.utilities;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class FindViewHelper
{
    public static EditText findEditText(View view, @IdRes int id) {
        return (EditText) view.findViewById(id);
    }
    public static EditText findEditText(Activity activity, @IdRes int id) {
        return (EditText) activity.findViewById(id);
    }
    public static CheckBox findCheckBox(View view, @IdRes int id) {
        return (CheckBox) view.findViewById(id);
    }
    public static CheckBox findCheckBox(Activity activity, @IdRes int id) {
        return (CheckBox) activity.findViewById(id);
    }
    public static TextView findTextView(View view, @IdRes int id) {
        return (TextView) view.findViewById(id);
    }
    public static TextView findTextView(Activity activity, @IdRes int id) {
        return (TextView) activity.findViewById(id);
    }
    public static ImageView findImageView(Activity activity, @IdRes int id) {
        return (ImageView) activity.findViewById(id);
    }
    public static ImageView findImageView(View view, @IdRes int id) {
        return (ImageView) view.findViewById(id);
    }
    public static ListView findListView(Activity activity, @IdRes int id) {
        return (ListView) activity.findViewById(id);
    }
    public static Button findButton(Activity activity, @IdRes int id) {
        return (Button) activity.findViewById(id);
    }
    public static Button findButton(View view, @IdRes int id) {
        return (Button) view.findViewById(id);
    }
    public static Spinner findSpinner(@NonNull View view, @IdRes int id) { return (Spinner) view.findViewById(id); }
    public static Spinner findSpinner(@NonNull Activity activity, @IdRes int id) { return (Spinner) activity.findViewById(id); }
    public static RadioGroup findRadioGroup(@NonNull View view, @IdRes int id) { return (RadioGroup) view.findViewById(id); }
    public static RadioGroup findRadioGroup(@NonNull Activity activity, @IdRes int id) { return (RadioGroup) activity.findViewById(id); }
    public static RadioButton findRadioButton(@NonNull View view, @IdRes int id) { return (RadioButton) view.findViewById(id); }
    public static RadioButton findRadioButton(@NonNull Activity activity, @IdRes int id) { return (RadioButton) activity.findViewById(id); }
    public static LinearLayout findLinearLayout(@NonNull View view, @IdRes int id) { return (LinearLayout) view.findViewById(id); }
    public static LinearLayout findLinearLayout(@NonNull Activity activity, @IdRes int id) { return (LinearLayout) activity.findViewById(id); }
    /**
     * This lookup exists only for a View, not for an Activity.
     */
    public static ImageButton findImageButton(@NonNull View view, @IdRes int id) { return (ImageButton) view.findViewById(id); }
    /**
     * No cast is made, so a view of any class is returned as is.
     */
    public static View findView(@NonNull View view, @IdRes int id) { return view.findViewById(id); }
    public static View findView(@NonNull Activity activity, @IdRes int id) { return activity.findViewById(id); }
    /**
     * This lookup takes only a View.
     */
    public static ProgressBar findProgressBar(@NonNull View view, @IdRes int id) { return (ProgressBar) view.findViewById(id); }
}
