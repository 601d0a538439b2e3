package com.brivitra.patientengagement.core.locales

data class Language(
    val code: String,
    val textAlignment: TextAlignment
) {
    /**
     * When no alignment is given, it is derived from the code.
     */
    constructor(code: String) : this(code, getTextAlignment(code))

    constructor(code: LanguageCodes, textAlignment: TextAlignment) : this(
        code.code,
        textAlignment
    )

    constructor(code: LanguageCodes) : this(code.code, getTextAlignment(code.code))

    override fun equals(other: Any?): Boolean {
        // Codes compare ignoring case, so "AR" and "ar" are equal. Text alignment plays no part in
        // equality.
        return other is Language && this.code.equals(other.code, ignoreCase = true)
    }

    // Case-insensitive to stay consistent with equals
    override fun hashCode(): Int {
        return code.lowercase().hashCode()
    }

    companion object {
        @JvmStatic
        val Arabic = Language(LanguageCodes.ARABIC, TextAlignment.RIGHTTOLEFT)

        @JvmStatic
        val Chinese = Language(LanguageCodes.CHINESE)

        @JvmStatic
        val Danish = Language(LanguageCodes.DANISH)

        @JvmStatic
        val Dutch = Language(LanguageCodes.DUTCH)

        @JvmStatic
        val English = Language(LanguageCodes.ENGLISH)

        @JvmStatic
        val Finnish = Language(LanguageCodes.FINNISH)

        @JvmStatic
        val French = Language(LanguageCodes.FRENCH)

        @JvmStatic
        val German = Language(LanguageCodes.GERMAN)

        @JvmStatic
        val Norwegian = Language(LanguageCodes.NORWEGIAN)

        @JvmStatic
        val Spanish = Language(LanguageCodes.SPANISH)

        @JvmStatic
        val Swedish = Language(LanguageCodes.SWEDISH)

        @JvmStatic
        val Portuguese = Language(LanguageCodes.PORTUGUESE)
        @JvmStatic
        val Russian = Language(LanguageCodes.RUSSIAN)
        @JvmStatic
        val Mongolian = Language(LanguageCodes.MONGOLIAN)
        @JvmStatic
        val Gibberish = Language(LanguageCodes.GIBBERISH)

        @JvmStatic
        fun getTextAlignment(code: String): TextAlignment {
            // Only an exact, case-sensitive match with the Arabic code is right-to-left. Every
            // other code is left-to-right.
            return if (code == LanguageCodes.ARABIC.code) {
                TextAlignment.RIGHTTOLEFT
            } else {
                TextAlignment.LEFTTORIGHT
            }
        }
    }
}
