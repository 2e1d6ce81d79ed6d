/*
 * Packs check box states into integer bit masks. One mask has a bit per weekday for opening days,
 * and the other has a bit per part of the day for opening moments.
 */
package io.telrenix.tursimo.helpers;

import android.widget.CheckBox;

public class ResourceOpenHelper {
    /**
     * Monday is the lowest bit and each later day doubles it, so a full week is 127.
     */
    private static final int CHECKED_MONDAY = 1;
    private static final int CHECKED_TUESDAY = 2;
    private static final int CHECKED_WEDNESDAY = 4;
    private static final int CHECKED_THURSDAY = 8;
    private static final int CHECKED_FRIDAY = 16;
    private static final int CHECKED_SATURDAY = 32;
    private static final int CHECKED_SUNDAY = 64;

    /**
     * Each checked box ORs in its bit, so the result ranges from 0 (none checked) to 127. For
     * example, Monday and Friday give 1 | 16 = 17.
     */
    public static int getOpenDays(CheckBox checkMonday, CheckBox checkTuesday, CheckBox checkWednesday,
                                  CheckBox checkThursday, CheckBox checkFriday, CheckBox checkSaturday,
                                  CheckBox checkSunday) {
        int openDays = 0;
        openDays |= (checkMonday.isChecked()) ? CHECKED_MONDAY : 0;
        openDays |= (checkTuesday.isChecked()) ? CHECKED_TUESDAY : 0;
        openDays |= (checkWednesday.isChecked()) ? CHECKED_WEDNESDAY : 0;
        openDays |= (checkThursday.isChecked()) ? CHECKED_THURSDAY : 0;
        openDays |= (checkFriday.isChecked()) ? CHECKED_FRIDAY : 0;
        openDays |= (checkSaturday.isChecked()) ? CHECKED_SATURDAY : 0;
        openDays |= (checkSunday.isChecked()) ? CHECKED_SUNDAY : 0;
        return openDays;
    }

    /**
     * A separate mask with its own bit values: 1 here means morning, not Monday.
     */
    private static final int CHECKED_MORNING = 1;
    private static final int CHECKED_AFTERNOON = 2;
    private static final int CHECKED_NIGHT = 4;


    /**
     * Same OR packing over three bits, giving 0 to 7. For example, afternoon plus night gives 2 |
     * 4 = 6.
     */
    public static int getMomentOfDay(CheckBox checkMorning, CheckBox checkAfternoon, CheckBox checkNight) {
        int momentOfday = 0;
        momentOfday |= (checkMorning.isChecked()) ? CHECKED_MORNING : 0;
        momentOfday |= (checkAfternoon.isChecked()) ? CHECKED_AFTERNOON : 0;
        momentOfday |= (checkNight.isChecked()) ? CHECKED_NIGHT : 0;
        return momentOfday;
    }
}
