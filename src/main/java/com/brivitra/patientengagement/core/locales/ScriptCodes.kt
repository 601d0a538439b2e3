package com.brivitra.patientengagement.core.locales

/**
 * The codes for Scripts
 */
enum class ScriptCodes(val code: String) {
    /**
     * Four-letter codes, which Script stores as given and compares ignoring case.
     */
    LATIN("Latn"),
    SIMPLIFIEDCHINESE("Hans"),
    ARABIC("Arab")
}
