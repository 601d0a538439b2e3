package com.brivitra.patientengagement.core.utilities.color

/**
 * Enum representing the color formats supported when parsing strings to color integers.
 * This is used to handle the difference between Android's expected format and the backend string format of peColor values.
 */
enum class HexColorFormat {
    /** Hex format with alpha at the end: RRGGBBAA (e.g., "780028ff" for opaque dark red)
     * This is the standard format used by the backend API and peColor values.
     * The alpha component is moved to the front (AARRGGBB) before parsing with Color.parseColor()
     * since Android's Color.parseColor() expects #RRGGBB or #AARRGGBB. */
    RRGGBBAA,

    /** Standard Android color format with alpha first: AARRGGBB (e.g., "#ffFF5500")
     * Example: "#ffFF5500" for opaque orange, "#800000FF" for semi-transparent blue
     * This format is native to Android and Java's Color class, matching Color.parseColor() expectations. */
    AARRGGBB,
}
