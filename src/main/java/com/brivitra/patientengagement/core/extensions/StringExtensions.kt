package com.brivitra.patientengagement.core.extensions

import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.utilities.LocaleUtil

/**
 * Returns the receiver `String` with [aString] prepended to it.
 */
fun String.prepending(aString: String): String {
    return aString + this
}

/**
 * Convenience method for labeling the (String) receiver with an unknown
 * string resource ID whose string template contains a format argument.
 *
 * @param id The id of a string resource serving as a format string.
 * Example: R.string.pe_somethingLabelFormat
 * @param context The context.
 * @param locale The optional locale by which to select a resource string.
 * This will fall back to the context's resources when no localized resources are available.
 */
fun String.labeledWith(context: Context, @StringRes id: Int, locale: PELocale? = null): String {
    // Falls back to context.resources both when no locale is given and when no localized resources
    // are found for it.
    val resources: Resources = (if (locale != null) LocaleUtil.getLocalizedResources(context, locale) else null)
        ?: context.resources
    // The receiver is the only format argument, so the resource format should take a single
    // string.
    return resources.getString(id, this)
}

/**
 * Convert this string from hex to its decimal representative,
 * null if [this] is not a hex string.
 * @return The decimal representative conversion.
 */
fun String.hexToDecimal(): Int? = this.toIntOrNull(16)

/**
 * Tests if the string represents a hex value.
 *
 * @return `true` if the string represents a hex value.
 */
fun String.isHexString(): Boolean {
    // An empty string, or just "0x", has no digits to reject and returns true.
    for (c in this.droppingHexPrefix()) {
        if (!c.isHexDigit()) return false
    }
    return true
}

/**
 * Returns a string with a hex string without the "0x" prefix.
 *
 * @return String without "0x" prefix.
 */
fun String.droppingHexPrefix(): String {
    // Only the lower-case "0x" prefix is dropped, so "0X1F" keeps its prefix and fails the digit
    // check.
    return if (this.startsWith("0x")) this.drop(2) else this
}

/**
 * Returns whether the string contains only alphanumeric characters (a to z, 0 to 9), ignoring case.
 *
 * @return Boolean indicating if the string only contains alphanumeric characters, ignoring case.
 * Empty strings will return false.
 */
fun String.isAlphanumeric(): Boolean {
    // Empty strings return false, unlike isHexString, which returns true for them.
    if (this.isNotEmpty()) {
        for (c in this) {
            if (!c.isAlphanumeric())
                return false
        }
        return true
    }
    return false
}

/**
 * Defines whether the character is alphanumeric (a to z, 0 to 9), ignoring case.
 *
 * @return Boolean indicating if the character is alphanumeric, ignoring case.
 */
fun Char.isAlphanumeric(): Boolean {
    // ASCII ranges only, so letters like 'é' return false, unlike Char.isLetterOrDigit.
    return (this in '0'..'9') || (this in 'a'..'z') || (this in 'A'..'Z')
}

/**
 * Tests whether the given character represents a hex digit. This does not allow for the "0x" prefix.
 *
 * @return `true` if the string represents a hex digit.
 */
internal fun Char.isHexDigit(): Boolean {
    // Accepts both cases, so "aF" and "Af" both count as hex.
    return (this in '0'..'9' || this in 'a'..'f' || this in 'A'..'F')
}
