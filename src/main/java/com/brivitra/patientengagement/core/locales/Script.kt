package com.brivitra.patientengagement.core.locales

/**
 * Scripts for text and UI customization
 */
data class Script(val code: String) {

    constructor(code: ScriptCodes) : this(code.code)

    /**
     * Equality ignores case, so Script("latn") equals Script.latin. Anything not a Script, null
     * included, is unequal.
     */
    override fun equals(other: Any?): Boolean {
        val o = other as? Script ?: return false
        return code.equals(o.code, ignoreCase = true)
    }

    override fun hashCode(): Int {
        // Case-insensitive to stay consistent with equals
        return code.lowercase().hashCode()
    }

    /**
     * unspecified holds an empty code and matches only another empty-code Script.
     */
    companion object {
        /**
         * Used when a particular Script is unknown
         */
        @JvmStatic
        val unspecified: Script = Script("")

        /** Simplified Chinese `(Hans)` */
        @JvmStatic
        val simplifiedChinese: Script = Script(ScriptCodes.SIMPLIFIEDCHINESE)

        /** latin `(Latn)` */
        @JvmStatic
        val latin: Script = Script(ScriptCodes.LATIN)

        /** arabic `(Arab)` */
        @JvmStatic
        val arabic: Script = Script(ScriptCodes.ARABIC)
    }
}
