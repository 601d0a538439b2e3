package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.core.text.BidiFormatter;

import java.util.Locale;

/**
 * String helpers shared by the features.
 */
public final class StringUtils {
    /**
     * An affiliated organization's ID is its base organization's ID, this separator and a suffix.
     */
    private static final String AFFILIATE_SEPARATOR = "-";

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrWhiteSpace(CharSequence value) {
        return value == null || TextUtils.getTrimmedLength(value) == 0;
    }

    /**
     * @return the value, or null when it is null or only white space
     */
    public static String unwrap(String value) {
        return isNullOrWhiteSpace(value) ? null : value;
    }

    public static boolean isEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean isEqualIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /**
     * Lower-cases with the rules of US English, so the result doesn't depend on the device's
     * language.
     */
    public static String usLowerCase(String value) {
        return value == null ? null : value.toLowerCase(Locale.US);
    }

    /**
     * @return the text of the HTML, without its tags
     */
    public static String removeHtml(String html) {
        if (html == null) {
            return null;
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /**
     * Compares two URLs, ignoring the case of their scheme and host, and the scheme itself when
     * asked to.
     */
    public static boolean schemeInsensitiveCompare(String first, String second, boolean ignoreScheme) {
        if (first == null || second == null) {
            return first == second;
        }
        return withoutScheme(first, ignoreScheme).equals(withoutScheme(second, ignoreScheme));
    }

    private static String withoutScheme(String url, boolean ignoreScheme) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            return url;
        }
        String rest = url.substring(uri.getScheme().length() + 1);
        String authority = uri.getEncodedAuthority();
        if (authority != null && rest.startsWith("//" + authority)) {
            int hostStart = authority.lastIndexOf('@') + 1;
            rest = "//" + authority.substring(0, hostStart) + usLowerCase(authority.substring(hostStart))
                    + rest.substring(authority.length() + 2);
        }
        return ignoreScheme ? rest : usLowerCase(uri.getScheme()) + ":" + rest;
    }

    /**
     * @return the ID of the organization the given one is affiliated with, or the ID itself when
     * it is a base organization
     */
    public static String getBaseOrgId(String orgId) {
        if (orgId == null) {
            return null;
        }
        int separator = orgId.indexOf(AFFILIATE_SEPARATOR);
        return separator > 0 ? orgId.substring(0, separator) : orgId;
    }

    /**
     * @return true if both organizations have the same base organization
     */
    public static boolean areAffiliates(String firstOrgId, String secondOrgId) {
        return !isNullOrWhiteSpace(firstOrgId) && !isNullOrWhiteSpace(secondOrgId)
                && getBaseOrgId(firstOrgId).equalsIgnoreCase(getBaseOrgId(secondOrgId));
    }

    /**
     * Wraps the text so that it keeps its own direction inside text of the other direction.
     */
    public static String getBidiString(String value) {
        return value == null ? null : BidiFormatter.getInstance().unicodeWrap(value);
    }

    /**
     * Formats a string resource with its arguments, each wrapped by {@link #getBidiString}.
     */
    public static String getBidiStringFromResources(Context context, int resId, Object... args) {
        Object[] wrapped = new Object[args != null ? args.length : 0];
        for (int i = 0; i < wrapped.length; i++) {
            wrapped[i] = args[i] instanceof String ? getBidiString((String) args[i]) : args[i];
        }
        return context.getString(resId, wrapped);
    }

    /**
     * Wraps HTML content in a page that aligns it to the start of the app's layout direction.
     */
    public static String wrapHtmlContentInAlignmentCss(Context context, String htmlContent) {
        boolean rightToLeft = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        String direction = rightToLeft ? "rtl" : "ltr";
        return "<html dir=\"" + direction + "\"><head><style>body { text-align: " + (rightToLeft ? "right" : "left")
                + "; }</style></head><body>" + htmlContent + "</body></html>";
    }
}
