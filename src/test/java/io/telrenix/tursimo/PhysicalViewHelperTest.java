/*
 * Checks two text helpers of the place detail screen against the application's own strings.
 * generateSeasonString turns four quarter flags into month ranges. It joins adjacent selected
 * quarters into one span and separates spans with a comma. indicateCostCondition writes a price
 * label into a TextView for a price range from null to 5. Both take the Robolectric application as
 * context, so the expected cost labels come from the same resources the helper reads.
 */
package io.telrenix.tursimo;

import android.app.Application;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.telrenix.tursimo.helpers.PhysicalViewHelper;

import static org.junit.Assert.assertEquals;

/**
 * What the detail screen says of a place's seasons and cost.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalViewHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void consecutiveQuartersJoinIntoOneRange() {
        assertEquals("", seasons(false, false, false, false));
        assertEquals("Enero-Diciembre", seasons(true, true, true, true));
        assertEquals("Abril-Junio", seasons(false, true, false, false));
        assertEquals("Abril-Septiembre", seasons(false, true, true, false));
        assertEquals("Julio-Diciembre", seasons(false, false, true, true));
        // Quarters one, two and four are selected. The first two merge into a single range, and
        // the gap at the third splits off the last quarter.
        assertEquals("Enero-Junio, Octubre-Diciembre", seasons(true, true, false, true));
        assertEquals("Enero-Marzo, Julio-Septiembre", seasons(true, false, true, false));
        // December does not run on into January.
        assertEquals("Enero-Marzo, Octubre-Diciembre", seasons(true, false, false, true));
    }

    @Test
    public void costThresholds() {
        // Each label covers two values: 0–1 good price, 2–3 acceptable, 4–5 expensive, and null
        // has no information.
        assertEquals(app.getString(R.string.no_info), cost(null));
        assertEquals(app.getString(R.string.good_price), cost(0));
        assertEquals(app.getString(R.string.good_price), cost(1));
        assertEquals(app.getString(R.string.acceptable), cost(2));
        assertEquals(app.getString(R.string.acceptable), cost(3));
        assertEquals(app.getString(R.string.expensive), cost(4));
        assertEquals(app.getString(R.string.expensive), cost(5));
    }

    private String seasons(boolean janMar, boolean aprJun, boolean julSep, boolean octDec) {
        return PhysicalViewHelper.generateSeasonString(app, janMar, aprJun, julSep, octDec);
    }

    /**
     * Fresh views are built for each call so no text carries over from an earlier case. Only the
     * TextView's text is compared.
     */
    private String cost(Integer priceRange) {
        TextView text = new TextView(app);
        PhysicalViewHelper.indicateCostCondition(new ImageView(app), text, priceRange);
        return text.getText().toString();
    }
}
