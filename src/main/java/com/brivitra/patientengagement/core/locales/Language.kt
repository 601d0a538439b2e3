/*
 * Represents a language by its code and text direction, with equality and hashing that ignore the
 * case of the code, and provides shared instances for the supported languages.
 */
package com.brivitra.patientengagement.core.locales

data class Language(
    val code: String,
    val textAlignment: TextAlignment
) {
    /**
     * The secondary constructors that take no alignment derive it from the code through
     * getTextAlignment.
     */
    constructor(code: String) : this(code, getTextAlignment(code))

    constructor(code: LanguageCodes, textAlignment: TextAlignment) : this(
        code.code,
        textAlignment
    )

    constructor(code: LanguageCodes) : this(code.code, getTextAlignment(code.code))

    /**
     * Alignment is not compared, so two languages with the same code are equal even if their
     * alignments differ, and "EN" equals "en".
     */
    override fun equals(other: Any?): Boolean {
        return other is Language && this.code.equals(other.code, ignoreCase = true)
    }

    // Case-insensitive to stay consistent with equals
    override fun hashCode(): Int {
        // lowercase() uses the invariant locale, so the hash does not change with the device
        // locale.
        return code.lowercase().hashCode()
    }

    companion object {
        @JvmStatic
        val arabic = Language(LanguageCodes.ARABIC, TextAlignment.RIGHTTOLEFT)

        @JvmStatic
        val chinese = Language(LanguageCodes.CHINESE)

        @JvmStatic
        val danish = Language(LanguageCodes.DANISH)

        @JvmStatic
        val dutch = Language(LanguageCodes.DUTCH)

        @JvmStatic
        val english = Language(LanguageCodes.ENGLISH)

        @JvmStatic
        val finnish = Language(LanguageCodes.FINNISH)

        @JvmStatic
        val french = Language(LanguageCodes.FRENCH)

        @JvmStatic
        val german = Language(LanguageCodes.GERMAN)

        @JvmStatic
        val norwegian = Language(LanguageCodes.NORWEGIAN)

        @JvmStatic
        val spanish = Language(LanguageCodes.SPANISH)

        @JvmStatic
        val swedish = Language(LanguageCodes.SWEDISH)

        @JvmStatic
        val portuguese = Language(LanguageCodes.PORTUGUESE)
        @JvmStatic
        val russian = Language(LanguageCodes.RUSSIAN)
        @JvmStatic
        val mongolian = Language(LanguageCodes.MONGOLIAN)
        @JvmStatic
        val gibberish = Language(LanguageCodes.GIBBERISH)

        @JvmStatic
        fun getTextAlignment(code: String): TextAlignment {
            // Only an exact, case-sensitive match with the arabic code is right-to-left. Every
            // other code is left-to-right.
            return if (code == LanguageCodes.ARABIC.code) {
                TextAlignment.RIGHTTOLEFT
            } else {
                TextAlignment.LEFTTORIGHT
            }
        }
    }
}
