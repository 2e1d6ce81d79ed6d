/*
 * Checks that ResourceOpenHelper's packing of day and moment checkboxes and Resource's readers
 * agree on one bit per box. Each box is checked alone, and the returned mask must be 1 shifted by
 * its index. A new Resource given that mask must then report that day or moment and no other. Days
 * run Monday to Sunday as bits 0 to 6, and morning, afternoon and night are bits 0 to 2.
 */
package io.telrenix.tursimo;

import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.telrenix.tursimo.helpers.ResourceOpenHelper;
import io.telrenix.tursimo.models.Resource;

import static org.junit.Assert.assertEquals;

/**
 * The day and moment bit masks that ResourceOpenHelper packs and Resource reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceOpenHelperTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void eachDayAndMomentHasItsOwnBitReadBackByTheResource() {
        CheckBox[] days = boxes(7);
        assertEquals(0, ResourceOpenHelper.getOpenDays(days[0], days[1], days[2], days[3], days[4], days[5], days[6]));
        for (int day = 0; day < 7; day++) {
            // Unchecks every other box so each mask holds a single bit. For example, day 4 gives
            // 16, which is read back only as Friday.
            for (int i = 0; i < 7; i++) days[i].setChecked(i == day);
            int mask = ResourceOpenHelper.getOpenDays(days[0], days[1], days[2], days[3], days[4], days[5], days[6]);
            assertEquals(1 << day, mask);
            Resource resource = new Resource();
            resource.setOpenDays(mask);
            boolean[] open = {resource.isOpenOnMonday(), resource.isOpenOnTuesday(),
                    resource.isOpenOnWednesday(), resource.isOpenOnThursday(), resource.isOpenOnFriday(),
                    resource.isOpenOnSaturday(), resource.isOpenOnSunday()};
            for (int other = 0; other < 7; other++) {
                assertEquals("day " + day + " read as " + other, day == other, open[other]);
            }
        }

        CheckBox[] moments = boxes(3);
        for (int moment = 0; moment < 3; moment++) {
            for (int i = 0; i < 3; i++) moments[i].setChecked(i == moment);
            int mask = ResourceOpenHelper.getMomentOfDay(moments[0], moments[1], moments[2]);
            assertEquals(1 << moment, mask);
            Resource resource = new Resource();
            resource.setMomentOfDay(mask);
            assertEquals(moment == 0, resource.isGoodAtMorning());
            assertEquals(moment == 1, resource.isGoodAtAfternoon());
            assertEquals(moment == 2, resource.isGoodAtNight());
        }
        // moments[2] is still checked from the last loop pass, so adding morning gives 1 | 4 = 5.
        moments[0].setChecked(true);
        assertEquals(5, ResourceOpenHelper.getMomentOfDay(moments[0], moments[1], moments[2]));
    }

    /**
     * Builds plain unchecked checkboxes on the Robolectric application; ResourceSeasonsHelpersTest
     * also uses them.
     */
    static CheckBox[] boxes(int count) {
        CheckBox[] boxes = new CheckBox[count];
        for (int i = 0; i < count; i++) {
            boxes[i] = new CheckBox(RuntimeEnvironment.getApplication());
        }
        return boxes;
    }
}
