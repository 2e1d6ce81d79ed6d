/*
 * Static form validators; each answers false instead of throwing for null input.
 */
package io.telrenix.tursimo.utilities;

import android.util.Patterns;

import java.util.Calendar;

/**
 * Form checks. Each returns true when the value is acceptable.
 */
public class AssertFields {

    /** False for null, "" and blank text. */
    public static boolean assertNotEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean assertEmail(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
    }

    /** Four digits and not later than the current year, e.g. "1990". */
    public static boolean assertYear(String value) {
        // The four-digit match runs before parseInt, so parseInt never sees non-digits; a padded
        // value such as "0999" still passes.
        return value != null && value.matches("\\d{4}")
                && Integer.parseInt(value) <= Calendar.getInstance().get(Calendar.YEAR);
    }
}
