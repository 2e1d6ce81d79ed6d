/*
 * Static helpers that turn nullable resource attributes into on-screen indicators. For safety and
 * cost, the icon and text start from a gray no-information state and are replaced when a value is
 * present. The drawable, string and color resources are resolved through the icon view's context.
 * Seasonality is a four-bit mask of yearly quarters. indicateSeason highlights the matching
 * quarter layouts and fills the text with generateSeasonString, which merges runs of adjacent
 * quarters into month ranges.
 */
package io.telrenix.tursimo.helpers;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.utilities.FindViewHelper;

import java.util.Locale;

public class PhysicalViewHelper {

    /**
     * A null value keeps the defaults, so unknown safety is shown differently from unsafe. True
     * and false each pick their own icon, color and text.
     */
    public static void indicateSafeCondition(@NonNull ImageView resourceSafetyIcon, @NonNull TextView resourceSafetyText, @Nullable Boolean isResourceSafe) {
        Context context = resourceSafetyIcon.getContext();
        @DrawableRes int icon = R.drawable.ic_alert;
        @ColorRes int color = R.color.gray;
        @StringRes int text = R.string.no_info;

        if (isResourceSafe != null) {
            if (isResourceSafe) {
                icon = R.drawable.ic_check_circle_checked;
                color = R.color.nephritis;
                text = R.string.safe;
            } else {
                icon = R.drawable.ic_error_selected;
                color = R.color.pomegranate;
                text = R.string.be_aware;
            }
        }

        resourceSafetyIcon.setImageDrawable(ContextCompat.getDrawable(context, icon));
        resourceSafetyText.setText(context.getString(text));
        resourceSafetyText.setTextColor(ContextCompat.getColor(context, color));
    }

    public static void indicateCostCondition(@NonNull ImageView resourceCostIcon, @NonNull TextView resourceCostText, @Nullable Integer costCondition) {
        Context context = resourceCostIcon.getContext();
        @DrawableRes int icon = R.drawable.ic_coin_not_selected;
        @ColorRes int color = R.color.gray;
        @StringRes int text = R.string.no_info;

        if (costCondition != null) {
            // Thresholds are checked from the top: 4 or more is expensive, 2 or 3 is acceptable,
            // and anything below 2, including zero and negatives, is a good price.
            if (costCondition >= 4) {
                icon = R.drawable.ic_coin_selected;
                color = R.color.sun_flower;
                text = R.string.expensive;
            } else if (costCondition >= 2) {
                icon = R.drawable.ic_coin_acceptable_price;
                color = R.color.nephritis;
                text = R.string.acceptable;
            } else {
                icon = R.drawable.ic_coin_good_price;
                color = R.color.cheap;
                text = R.string.good_price;
            }
        }

        resourceCostIcon.setImageDrawable(ContextCompat.getDrawable(context, icon));
        resourceCostText.setText(context.getString(text));
        resourceCostText.setTextColor(ContextCompat.getColor(context, color));
    }

    public static void indicateSeason(@NonNull LinearLayout seasonAvailability, @NonNull TextView seasonsText, @Nullable Integer seasonalityCondition) {
        // Null leaves both views as they are. Only checked quarters receive a new background;
        // unchecked quarter layouts keep whatever background they already had. Bits above 8 are
        // ignored.
        if (seasonalityCondition != null) {
            Context context = seasonAvailability.getContext();
            // Bit 1 is the first quarter, 2 the second, 4 the third and 8 the fourth. For example,
            // 9 checks the first and fourth quarters.
            boolean is_march = (seasonalityCondition & 1) == 1;
            boolean is_jun = (seasonalityCondition & 2) == 2;
            boolean is_sep = (seasonalityCondition & 4) == 4;
            boolean is_dec = (seasonalityCondition & 8) == 8;

            if (is_march) {
                LinearLayout linearMarch = FindViewHelper.findLinearLayout(seasonAvailability, R.id.linear_first_quarter);
                linearMarch.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_first_season_checked));
            }
            if (is_jun) {
                LinearLayout linearJun = FindViewHelper.findLinearLayout(seasonAvailability, R.id.linear_second_quarter);
                linearJun.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_second_season_checked));
            }
            if (is_sep) {
                LinearLayout linearSep = FindViewHelper.findLinearLayout(seasonAvailability, R.id.linear_third_quarter);
                linearSep.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_third_season_checked));
            }
            if (is_dec) {
                LinearLayout linearDec = FindViewHelper.findLinearLayout(seasonAvailability, R.id.linear_fourth_quarter_quarter);
                linearDec.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_fourth_season_checked));
            }
            seasonsText.setText(generateSeasonString(seasonsText.getContext(), is_march, is_jun, is_sep, is_dec));
        }
    }

    /**
     * Example with the first, second and fourth quarters checked. At i=0 a range opens at the
     * January string. At i=1 the third quarter is unchecked, so the range closes as January-June.
     * At i=2 nothing happens. At i=3 October opens a range that closes immediately because it is
     * the last quarter. The result is January-June, October-December, using the localized month
     * names. No checked quarter yields an empty string, and all four yield one January-December
     * range.
     */
    public static String generateSeasonString(Context context, boolean is_march, boolean is_jun, boolean is_sep, boolean is_dec) {
        boolean quarterChecked, nextChecked;
        String seasonRange, seasonString = "", startQuarter = "";
        boolean[] seasons = new boolean[]{is_march, is_jun, is_sep, is_dec};
        // Consecutive checked quarters are joined into a single "start-end" month range
        for (int i = 0; i < seasons.length; i++) {
            quarterChecked = seasons[i];
            // The i == 3 test runs first, so seasons[4] is never read.
            nextChecked = i == 3 || seasons[i + 1];

            // An empty startQuarter means no range is open, so the first checked quarter after a
            // gap opens one.
            if ((quarterChecked) && startQuarter.isEmpty()) {
                startQuarter = getStartForSeason(context, i);
            }

            if ((!startQuarter.isEmpty())) {
                // A range closes at the last checked quarter before an unchecked one, or at the
                // fourth quarter. It is then reset so a later checked quarter can open a new
                // range.
                if (!nextChecked || i == 3) {
                    if (!seasonString.isEmpty()) {
                        seasonString += ", ";
                    }
                    seasonRange = String.format(Locale.US, "%s-%s", startQuarter, getCloseForSeason(context, i));
                    seasonString += seasonRange;
                    startQuarter = "";
                }
            }
        }
        return seasonString;
    }

    /**
     * Quarter indexes 0 to 3 give the first month of that quarter; any other index yields an empty
     * string.
     */
    private static String getStartForSeason(Context context, int quarter) {
        switch (quarter) {
            case 0:
                return context.getString(R.string.january);
            case 1:
                return context.getString(R.string.april);
            case 2:
                return context.getString(R.string.july);
            case 3:
                return context.getString(R.string.october);
            default:
                return "";
        }
    }

    /**
     * Same indexing as getStartForSeason, but returns the last month of the quarter.
     */
    private static String getCloseForSeason(Context context, int quarter) {
        switch (quarter) {
            case 0:
                return context.getString(R.string.march);
            case 1:
                return context.getString(R.string.june);
            case 2:
                return context.getString(R.string.september);
            case 3:
                return context.getString(R.string.december);
            default:
                return "";
        }
    }
}
