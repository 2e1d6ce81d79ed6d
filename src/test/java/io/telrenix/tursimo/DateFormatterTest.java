/*
 * Checks DateFormatter's output under a Spanish Dominican default locale, along with its year
 * parsing, the empty string it returns for null input and the null it returns for an unparsable
 * year. Locale.setDefault changes the whole JVM, so the default is saved in a field and restored
 * after every test.
 */
package io.telrenix.tursimo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.telrenix.tursimo.utilities.DateFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Dates and times as the screens show them, whatever the device locale, and the birth year the
 * profile form parses.
 */
@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    /**
     * Captured when the test instance is created, before any test has changed it.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void formatsInUsFormsWhateverTheLocale() {
        Locale.setDefault(new Locale("es", "DO"));
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds left over from getInstance(), so the date is
        // exactly 15:05:00.000.
        calendar.clear();
        calendar.set(2017, Calendar.MARCH, 5, 15, 5);
        Date date = calendar.getTime();

        // The day comes first, so March 5 prints as 05/03/2017, and 15:05 prints on a 12-hour
        // clock as 03:05 PM.
        assertEquals("05/03/2017", DateFormatter.formatSimpleDate(date));
        assertEquals("03:05 PM", DateFormatter.formatSimpleTime(date));
        assertEquals("03:05 PM", DateFormatter.formatSimpleTime(date.getTime()));
        assertEquals("2017", DateFormatter.formatYear(date));
        calendar.set(2017, Calendar.MARCH, 5, 0, 30);
        // The midnight hour shows as 12, not 00, so 0:30 gives 12:30 AM.
        assertEquals("12:30 AM", DateFormatter.formatSimpleTime(calendar.getTime()));

        assertEquals("", DateFormatter.formatSimpleDate(null));
        // The cast selects the Long overload, so null goes to that one rather than to the Date
        // one.
        assertEquals("", DateFormatter.formatSimpleTime((Long) null));
        assertEquals("", DateFormatter.formatDate(date, null));
    }

    @Test
    public void parsesYearAsItsFirstDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(1990, Calendar.JANUARY, 1);
        // The parsed year is January 1 at midnight in the default zone, which is also what the
        // cleared calendar holds.
        assertEquals(calendar.getTime(), DateFormatter.parseYear("1990"));
        assertEquals("1990", DateFormatter.formatYear(DateFormatter.parseYear("1990")));

        assertNull(DateFormatter.parseYear(null));
        assertNull(DateFormatter.parseYear(""));
        assertNull(DateFormatter.parseYear("abcd"));
    }
}
