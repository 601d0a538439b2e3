/*
 * Wraps a floor with a selection flag and gives it readable names, short labels and two sort
 * orders. Full names come from a static table of level codes when the floor's string or number
 * matches, otherwise from numeric fallbacks that use localized resources when a Context is given.
 * Short labels use the floor string, or B/G/number forms derived from the floor number. compareTo
 * orders by these short labels, with numbers first and highest floor on top, while COMPARATOR
 * sorts by floor number alone. Equality depends only on the wrapped floor.
 */
package com.melvolor.sdk.internal.models;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melvolor.sdk.R;
import com.melvolor.sdk.models.CFloor;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class CFloorWrapper implements Comparable<CFloorWrapper> {

    /**
     * TERRACE, PLAZA, SUBPLAZA, LOWER, LL, BASEMENT, ENTRY, MEZZANINE, INTERMEDIATE, G, 1, 2, 3
     */

    private static Map<String, String> floorNameMap;

    static {
        // Keys are either level codes matched against the floor string or decimal floor numbers
        // converted to strings. A floor number not in the table, such as 30, falls through to the
        // default naming.
        floorNameMap = new HashMap<>();
        floorNameMap.put("T", "Terrace Level");
        floorNameMap.put("P", "Plaza Level");
        floorNameMap.put("SP", "Subplaza Level");
        floorNameMap.put("L", "Lower Level");
        floorNameMap.put("LL", "Lower Level");
        floorNameMap.put("B", "Basement Level");
        floorNameMap.put("E", "Entry Level");
        floorNameMap.put("M", "Mezzanine Level");
        floorNameMap.put("I", "Intermediate Level");
        floorNameMap.put("G", "Ground Floor");
        floorNameMap.put("1", "First Floor");
        floorNameMap.put("2", "Second Floor");
        floorNameMap.put("3", "Third Floor");
        floorNameMap.put("4", "Fourth Floor");
        floorNameMap.put("5", "Fifth Floor");
        floorNameMap.put("7", "Seventh Floor");
        floorNameMap.put("6", "Sixth Floor");
        floorNameMap.put("8", "Eighth Floor");
        floorNameMap.put("9", "Ninth Floor");
        floorNameMap.put("10", "Tenth Floor");
        floorNameMap.put("11", "Eleventh Floor");
        floorNameMap.put("12", "Twelfth Floor");
        floorNameMap.put("13", "Thirteenth Floor");
        floorNameMap.put("14", "Fourteenth Floor");
        floorNameMap.put("15", "Fifteenth Floor");
        floorNameMap.put("16", "Sixteenth Floor");
        floorNameMap.put("17", "Seventeenth Floor");
        floorNameMap.put("18", "Eighteenth Floor");
        floorNameMap.put("19", "Nineteenth Floor");
        floorNameMap.put("20", "Twentieth Floor");
        floorNameMap.put("21", "Twenty-first Floor");
        floorNameMap.put("22", "Twenty-second Floor");
        floorNameMap.put("23", "Twenty-third Floor");
        floorNameMap.put("24", "Twenty-fourth Floor");
        floorNameMap.put("25", "Twenty-fifth Floor");
    }

    private CFloor floor;
    /**
     * Ignored by equals, so two wrappers of the same floor are equal whether or not either is
     * selected.
     */
    private boolean isSelected;

    /**
     * Sorts by floor number, highest first. For floors 1 and 3, compare returns a positive value
     * for (1, 3), so 3 comes before 1.
     */
    public static Comparator<CFloorWrapper> COMPARATOR = new Comparator<CFloorWrapper>() {
        @Override
        public int compare(CFloorWrapper lhs, CFloorWrapper rhs) {
            return Integer.compare(rhs.getFloor().getFloorNumber(), lhs.getFloor().getFloorNumber());
        }
    };

    public CFloorWrapper(CFloor floor, boolean isSelected) {
        this.floor = floor;
        this.isSelected = isSelected;
    }

    public String getFloorNameFull(Context context) {
        return getFullFloorName(context, floor);
    }

    /**
     * Choice order: a non-empty floor string is looked up in the table, falling back to "Floor "
     * plus that string. For example "M" gives "Mezzanine Level" and "B2" gives "Floor B2". An
     * empty or null string looks up the floor number instead, so number 3 gives "Third Floor". An
     * unmatched number, or a null floor (treated as 0), goes to getDefaultFloorNameFull.
     */
    public static String getFullFloorName(final Context context, final CFloor floor) {
        if (floor != null) {
            if (floor.getFloorStr() == null || floor.getFloorStr().isEmpty()) {
                if (floorNameMap.get(String.valueOf(floor.getFloorNumber())) != null) {
                    return floorNameMap.get(String.valueOf(floor.getFloorNumber()));
                }
            } else {
                if (floorNameMap.get(floor.getFloorStr()) != null) {
                    return floorNameMap.get(floor.getFloorStr());
                }
                return "Floor " + floor.getFloorStr();
            }
        }

        return getDefaultFloorNameFull(context, floor != null ? floor.getFloorNumber() : 0);
    }

    public String getFloorAbbreviation() {
        return getFloorAbbreviation(floor);
    }

    /**
     * A non-empty floor string is returned as-is. Otherwise the number maps to "B" plus its
     * absolute value when negative, its digits when positive, or "G" for zero and for a null
     * floor. Example: -2 gives "B2".
     */
    public static String getFloorAbbreviation(final CFloor floor) {
        return floor != null && floor.getFloorStr() != null && !floor.getFloorStr().isEmpty() ? floor.getFloorStr() : getDefaultFloorAbbreviation(floor != null ? floor.getFloorNumber() : 0);
    }

    /**
     * Negative numbers never touch the context: -2 gives "Basement 2". Positive numbers use the
     * ordinals resource when a context exists, and "Floor 7" when it does not. Zero yields the
     * ground-floor resource string, or "Ground Floor" from the table without a context.
     */
    private static String getDefaultFloorNameFull(final Context context, final int floorNumber) {
        if (floorNumber < 0) {
            return "Basement " + (floorNumber * -1);
        } else if (floorNumber > 0 && context != null) {
            return getQuantityString(context, R.array.ordinals, floorNumber, floorNumber, context.getString(R.string.title_floor));
        } else if (context == null) {
            return floorNumber > 0 ? "Floor " + floorNumber : floorNameMap.get("G");
        } else {
            return context.getString(R.string.title_ground_floor);
        }
    }

    private static String getDefaultFloorAbbreviation(final int floorNumber) {
        if (floorNumber < 0) {
            return "B" + (floorNumber * -1);
        } else if (floorNumber > 0) {
            return String.valueOf(floorNumber);
        } else {
            return "G";
        }
    }

    /**
     * Picks an array entry by the number's last digits: index 0 when the tens digit is 1,
     * otherwise the units digit, capped at the last index. For 13 the tens digit is 1, giving
     * index 0. For 22 the index is 2, and for 7 it is 7, capped if the array is shorter. The
     * chosen entry is then used as a format string with formatArgs.
     */
    private static String getQuantityString(final Context context, final int resId, int quantity, Object... formatArgs) {
        int tensDigit = (quantity / 10) % 10;
        int unitsDigit = Math.abs(quantity % 10);
        String[] array = context.getResources().getStringArray(resId);
        return String.format(array[Math.min(tensDigit == 1 ? 0 : unitsDigit, array.length - 1)], formatArgs);
    }

    public CFloor getFloor() {
        return floor;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // Only the wrapped floor decides equality. The class and reference checks come first so a
        // different type or null returns false before the cast.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CFloorWrapper that = (CFloorWrapper) o;

        return floor != null ? floor.equals(that.floor) : that.floor == null;

    }

    @Override
    public int compareTo(@NonNull CFloorWrapper another) {
        // Abbreviations are compared, not raw numbers, so a named level such as "M" keeps its code
        // instead of becoming a number.
        String thisFloorStr = getFloorAbbreviation();
        String anotherFloorStr = another.getFloorAbbreviation();

        // Ground is mapped to "0" so it sorts numerically between positive floors and negative
        // ones given as "-1" style strings.
        if (TextUtils.equals("G", thisFloorStr)) {
            thisFloorStr = "0";
        }

        if (TextUtils.equals("G", anotherFloorStr)) {
            anotherFloorStr = "0";
        }

        if (TextUtils.isEmpty(thisFloorStr)) {
            thisFloorStr = getFloor().getFloorNumber() + "";
        }

        if (TextUtils.isEmpty(anotherFloorStr)) {
            anotherFloorStr = another.getFloor().getFloorNumber() + "";
        }

        // Minus signs are stripped only for this digit test. The original strings, with signs, are
        // parsed for the numeric comparison.
        if (TextUtils.isDigitsOnly(thisFloorStr.replace("-", "")) && TextUtils.isDigitsOnly(anotherFloorStr.replace("-", ""))) {
            // The arguments are reversed, so higher floors sort first. For example "3" before "0"
            // (ground).
            return Integer.valueOf(anotherFloorStr).compareTo(Integer.valueOf(thisFloorStr));
        } else if (TextUtils.isDigitsOnly(thisFloorStr.replace("-", "")) && !TextUtils.isDigitsOnly(anotherFloorStr.replace("-", ""))) {
            // A numeric label sorts before a non-numeric one, whichever side it is on. The next
            // branch mirrors this.
            return -1;
        } else if (!TextUtils.isDigitsOnly(thisFloorStr.replace("-", "")) && TextUtils.isDigitsOnly(anotherFloorStr.replace("-", ""))) {
            return 1;
        }

        // Two non-numeric labels sort alphabetically. For labels 3, G, B1 and M the order is 3, G,
        // B1, M: the numbers 3 and 0 first, highest on top, then B1 before M.
        return thisFloorStr.compareTo(anotherFloorStr);
    }
}
