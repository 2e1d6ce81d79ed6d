/*
 * Checks that ResourceSeasonsHelpers.getSeasons gives each of the four quarter checkboxes its own
 * bit, from January–March as 1 up to October–December as 8. It also checks that each isX reader
 * tests only its own bit. Every quarter is checked alone, and its mask is read back both by itself
 * and inverted within the four bits. A reader that looked at any other bit would therefore fail.
 */
package io.telrenix.tursimo;

import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.telrenix.tursimo.helpers.ResourceSeasonsHelpers;

import static org.junit.Assert.assertEquals;

/**
 * The quarter bit mask: ResourceSeasonsHelpers packs four checkboxes and reads each quarter back
 * on its own, whatever the other bits.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceSeasonsHelpersTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void eachQuarterHasItsOwnBit() {
        CheckBox[] quarters = ResourceOpenHelperTest.boxes(4);
        assertEquals(0, seasons(quarters));
        for (int quarter = 0; quarter < 4; quarter++) {
            for (CheckBox box : quarters) box.setChecked(false);
            quarters[quarter].setChecked(true);
            int mask = seasons(quarters);
            assertEquals(1 << quarter, mask);
            // Read back alone and among all the other bits.
            for (int other = 0; other < 4; other++) {
                assertEquals(quarter == other, in(other, mask));
                // 15 & ~mask sets the three other quarter bits. For example, mask 2 gives 13,
                // where only April–June must read false.
                assertEquals(quarter != other, in(other, 15 & ~mask));
            }
        }
        quarters[0].setChecked(true);
        quarters[2].setChecked(true);
        quarters[3].setChecked(false);
        // Quarters 0 and 2 give 1 | 4 = 5, and all four give 15.
        assertEquals(5, seasons(quarters));
        for (CheckBox box : quarters) box.setChecked(true);
        assertEquals(15, seasons(quarters));
    }

    private static int seasons(CheckBox[] q) {
        return ResourceSeasonsHelpers.getSeasons(q[0], q[1], q[2], q[3]);
    }

    private static boolean in(int quarter, int mask) {
        switch (quarter) {
            case 0:
                return ResourceSeasonsHelpers.isJanuaryMarch(mask);
            case 1:
                return ResourceSeasonsHelpers.isAprilJune(mask);
            case 2:
                return ResourceSeasonsHelpers.isJulySeptember(mask);
            default:
                return ResourceSeasonsHelpers.isOctoberDecember(mask);
        }
    }
}
