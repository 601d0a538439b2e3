package epic.mychart.android.library.utilities;

import android.content.Context;

import androidx.annotation.Nullable;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import epic.mychart.android.library.general.CustomStrings;

/**
 * String helpers of the portal library. Case changes use {@link Locale#US}, so results do not
 * depend on the device's locale.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNullOrEmpty(@Nullable CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * True for null, empty and whitespace-only text.
     */
    /** {@link #isNullOrEmpty(CharSequence)} as some screens name it. */
    public static boolean isEmpty(@Nullable String value) {
        return isNullOrEmpty(value);
    }

    public static boolean isBlank(@Nullable CharSequence value) {
        return value == null || value.toString().trim().isEmpty();
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    /** {@link #areEqual} under the names other screens use. */
    public static boolean isSame(@Nullable String first, @Nullable String second) {
        return areEqual(first, second);
    }

    public static boolean equals(@Nullable String first, @Nullable String second) {
        return areEqual(first, second);
    }

    public static boolean isEmpty(@Nullable CharSequence value) {
        return isNullOrEmpty(value);
    }

    public static boolean areEqual(@Nullable String first, @Nullable String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Lower-cases in {@link Locale#US}; null gives "".
     */
    public static String toLowerCase(@Nullable String value) {
        return value == null ? "" : value.toLowerCase(Locale.US);
    }

    /**
     * Trims, lower-cases and drops whitespace and slashes, so "mmol/L" and " MMOL L " both give "mmoll".
     */
    public static String normalize(@Nullable String value) {
        return toLowerCase(value).replaceAll("[\\s/]", "");
    }

    /**
     * An identifier without surrounding whitespace and leading zeros, upper-cased ("0042a" gives "42A").
     */
    public static String normalizeId(@Nullable String id) {
        if (id == null) {
            return "";
        }
        String trimmed = id.trim().toUpperCase(Locale.US);
        int start = 0;
        while (start < trimmed.length() - 1 && trimmed.charAt(start) == '0') {
            start++;
        }
        return trimmed.substring(start);
    }

    /**
     * A URL lower-cased and without its scheme and trailing slash, for substring matching.
     */
    public static String normalizeUrl(@Nullable String url) {
        String value = toLowerCase(url).trim();
        int schemeEnd = value.indexOf("://");
        if (schemeEnd >= 0) {
            value = value.substring(schemeEnd + 3);
        }
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Decodes %-escapes and '+' of a URL; text that is not valid escaping is returned as given.
     */
    public static String decodeUrl(@Nullable String url) {
        if (url == null) {
            return "";
        }
        try {
            return URLDecoder.decode(url, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return url;
        }
    }

    public static String capitalize(@Nullable String value) {
        if (isNullOrEmpty(value)) {
            return "";
        }
        return value.substring(0, 1).toUpperCase(Locale.US) + value.substring(1);
    }

    /**
     * Removes markup tags and collapses the whitespace they leave.
     */
    public static String sanitize(@Nullable String value) {
        if (value == null) {
            return "";
        }
        return value.replaceAll("<[^>]*>", " ").replaceAll("[ \\t]+", " ").trim();
    }

    public static String join(@Nullable List<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(item);
            }
        }
        return builder.toString();
    }

    /**
     * Joins the items as a list to read, with the list separator of the organization's wording.
     */
    public static String buildListSummary(Context context, @Nullable List<?> items) {
        return join(items, CustomStrings.getCustomString(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
    }

    /**
     * The list to read ({@link #buildListSummary}).
     */
    public static String getStringFromList(Context context, @Nullable List<?> items) {
        return buildListSummary(context, items);
    }
}
