/*
 * Reads and builds the four-bit quarter mask for recommended seasons. It uses the same bit order
 * that PhysicalViewHelper.indicateSeason decodes: 1 for January-March up to 8 for
 * October-December.
 */
package io.telrenix.tursimo.helpers;

import android.widget.CheckBox;

public class ResourceSeasonsHelpers {
    private static final int CHECKED_JANUARY = 1;
    private static final int CHECKED_APRIL = 2;
    private static final int CHECKED_JULY = 4;
    private static final int CHECKED_OCTOBER = 8;

    /**
     * Each test checks only its own bit, so other bits set in the value do not change the result.
     */
    public static boolean isJanuaryMarch(int recommendedSeasons) {
        return (recommendedSeasons & CHECKED_JANUARY) == CHECKED_JANUARY;
    }

    public static boolean isAprilJune(int recommendedSeasons) {
        return (recommendedSeasons & CHECKED_APRIL) == CHECKED_APRIL;
    }

    public static boolean isJulySeptember(int recommendedSeasons) {
        return (recommendedSeasons & CHECKED_JULY) == CHECKED_JULY;
    }

    public static boolean isOctoberDecember(int recommendedSeasons) {
        return (recommendedSeasons & CHECKED_OCTOBER) == CHECKED_OCTOBER;
    }

    /**
     * Adding works like OR here because each distinct bit is added at most once. For example,
     * checking January-March and July-September gives 1 + 4 = 5, and isJulySeptember(5) is then
     * true.
     */
    public static int getSeasons(CheckBox checkJanMar, CheckBox checkAprJun,
                                 CheckBox checkJulSep, CheckBox checkOctDec) {
        int seasons = 0;
        if (checkJanMar.isChecked()) {
            seasons += CHECKED_JANUARY;
        }
        if (checkAprJun.isChecked()) {
            seasons += CHECKED_APRIL;
        }
        if (checkJulSep.isChecked()) {
            seasons += CHECKED_JULY;
        }
        if (checkOctDec.isChecked()) {
            seasons += CHECKED_OCTOBER;
        }

        return seasons;
    }
}
