/*
 * Formats dates and millisecond times as text with fixed patterns in the US locale, and parses
 * year text back into a Date. Null input to any formatter gives an empty string.
 */
package io.telrenix.tursimo.utilities;

import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter
{
    public static final String SIMPLE_DATE = "dd/MM/yyyy";

    /**
     * A 12-hour clock with an AM/PM marker, so 14:05 formats as "02:05 PM".
     */
    public static final String SIMPLE_TIME = "hh:mm a";

    public static final String YEAR = "yyyy";

    /**
     * A new formatter is built for each call; a null date or a null pattern returns "".
     */
    public static String formatDate(Date date, String dateFormat) {
        return date == null || dateFormat == null ?
                "" : new SimpleDateFormat(dateFormat, Locale.US).format(date);
    }

    public static String formatSimpleDate(Date date) {
        return formatDate(date, SIMPLE_DATE);
    }

    public static String formatSimpleTime(Date date) { return formatDate(date, SIMPLE_TIME); }

    /**
     * The milliseconds are turned into a Date through Calendar; a null value returns "" before
     * that.
     */
    public static String formatSimpleTime(Long time) {
        if (time == null) return "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatDate(calendar.getTime(), SIMPLE_TIME);
    }

    public static String formatYear(Date date) {
        return formatDate(date, YEAR);
    }

    /**
     * Returns null, after printing the stack trace, whenever parsing throws, as it does for text
     * that does not begin with a number.
     */
    @Nullable
    public static Date parseYear(String date) {
        try {
            return new SimpleDateFormat(YEAR, Locale.US).parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
