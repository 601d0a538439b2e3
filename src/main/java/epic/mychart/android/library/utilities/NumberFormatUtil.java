package epic.mychart.android.library.utilities;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats measured values with the number of decimals their reading keeps.
 */
public final class NumberFormatUtil {
    private NumberFormatUtil() {
    }

    /**
     * The value as the user reads it: the device's number format, with exactly {@code precision}
     * decimals (none when it is negative).
     */
    public static String formatValue(double value, int precision) {
        return format(value, precision, Locale.getDefault(), true);
    }

    /**
     * The value as the server stores it: digits and a dot, no grouping, {@code precision} decimals.
     */
    public static String formatValueForStorage(double value, int precision) {
        return format(value, precision, Locale.US, false);
    }

    private static String format(double value, int precision, Locale locale, boolean grouping) {
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        int decimals = Math.max(precision, 0);
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        format.setGroupingUsed(grouping);
        return format.format(value);
    }
}
