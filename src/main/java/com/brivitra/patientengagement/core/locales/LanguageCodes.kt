/*
 * Lists supported languages; each enum constant carries its two-letter lowercase language code
 * string.
 */
package com.brivitra.patientengagement.core.locales

/**
 * Two constants never share the same code.
 */
enum class LanguageCodes(val code: String) {
    ARABIC("ar"),
    DANISH("da"),
    GERMAN("de"),
    ENGLISH("en"),
    SPANISH("es"),
    FINNISH("fi"),
    FRENCH("fr"),
    NORWEGIAN("nb"),
    DUTCH("nl"),
    PORTUGUESE("pt"),
    SWEDISH("sv"),
    CHINESE("zh"),
    RUSSIAN("ru"),
    MONGOLIAN("mn"),
    GIBBERISH("zz")
}
