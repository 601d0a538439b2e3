package com.brivitra.patientengagement.core.locales

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import java.util.Locale

/**
 * Data class representing a locale, e.g. zh-Hans-US, which has language, script, and region information
 */
data class PELocale(
    val language: Language,
    val region: Region = Region.unspecified,
    val script: Script = Script.unspecified
) {
    /**
     * Locale code in language-script-region order, leaving out unspecified parts
     */
    val code: String by lazy {
        constructLocaleCode()
    }

    /*
     * Command code, with the region in front of the script
     */
    val commandCode: String by lazy {
        constructCommandCode()
    }

    val isArabicLang by lazy { language == Language.arabic }

    /**
     * Whether the locale's language and script match one of the translated locales
     */
    val hasMobileStrings: Boolean by lazy { checkHasMobileStrings() }

    /*
     * Retrieves translated locales
     */
    private val translatedStringLocales: List<PELocale> by lazy { getTranslatedLocales() }

    /**
     * Language-script-region order, e.g. language zh, script Hans and region US give "zh-Hans-US";
     * an unspecified part is left out along with its dash.
     */
    private fun constructLocaleCode(): String {
        var code = language.code

        if (script != Script.unspecified) {
            code += "-${script.code}"
        }

        if (region != Region.unspecified) {
            code += "-${region.code}"
        }

        return code
    }

    /**
     * Same parts as the code but with the region before the script, e.g. zh, Hans and US give
     * "zh-US-Hans".
     */
    private fun constructCommandCode(): String {
        var code = language.code

        if (region != Region.unspecified) {
            code += "-${region.code}"
        }

        if (script != Script.unspecified) {
            code += "-${script.code}"
        }

        return code
    }

    /**
     * Equality compares the codes ignoring case instead of comparing the three fields one by one.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is PELocale) {
            return false
        }
        return code.equals(other.code, ignoreCase = true)
    }

    override fun hashCode(): Int {
        return code.lowercase(Locale.ROOT).hashCode()
    }

    override fun toString(): String {
        return code
    }

    /**
     * True if both the language and the script of the two locales are equal.
     */
    fun languageAndScriptMatch(locale: PELocale): Boolean {
        // Region is ignored, so en-CA matches an en-US entry; an unspecified script only matches
        // another unspecified script.
        val scriptsMatch = (script == Script.unspecified && locale.script == Script.unspecified) || script == locale.script
        return scriptsMatch && language == locale.language
    }

    /**
     * Builds a java.util.Locale from the language, script and region
     */
    fun toLocale(): Locale {
        // Locale.Builder throws IllformedLocaleException for an ill-formed language, script or
        // region, and text parsed by fromString is not checked for that.
        val builder = Locale.Builder()
        builder.setLanguage(language.code)

        if (script != Script.unspecified) {
            builder.setScript(script.code)
        }

        if (region != Region.unspecified) {
            builder.setRegion(region.code)
        }

        return builder.build()
    }

    val textAlignment: TextAlignment
        get() {
            return language.textAlignment
        }

    companion object {
        @JvmStatic
        val englishUS = PELocale(Language.english, Region.unitedStates)
        @JvmStatic
        val englishGB = PELocale(Language.english, Region.unitedKingdom)
        @JvmStatic
        val arabicSA = PELocale(Language.arabic, Region.saudiArabia)
        @JvmStatic
        val arabicAE = PELocale(Language.arabic, Region.unitedArabEmirates)
        @JvmStatic
        val arabicLB = PELocale(Language.arabic, Region.lebanon)
        @JvmStatic
        val german = PELocale(Language.german, Region.germany)
        @JvmStatic
        val simplifiedChineseUS = PELocale(Language.chinese, Region.unitedStates, Script.simplifiedChinese)
        @JvmStatic
        val mongolianUS = PELocale(Language.mongolian, Region.unitedStates)
        @JvmStatic
        val gibberish = PELocale(Language.gibberish, Region.epic)
        @JvmStatic
        val russian = PELocale(Language.russian, Region.russia)
        @JvmStatic
        val unspecified = PELocale(Language("Unspecified"), Region.unspecified, Script.unspecified)

        /**
         * Creates a [PELocale] object from a [Locale] object
         */
        @JvmStatic
        fun fromLocale(locale: Locale): PELocale {
            // Locale reports an absent country or script as an empty string, which is passed
            // through unchanged.
            return PELocale(Language(locale.language), Region(locale.country), Script(locale.script))
        }

        /*
         * Turns a given string into a locale.
         * The string is split on "-"; the first part is the language, followed by a 2 letter region and/or a 4 letter script.
         * Examples
         * Format: xx -> language only
         * Format: xx-xx -> language-region
         * Format: xx-xxxx -> language-script
         * Format: xx-xx-xxxx -> language-region-script
         * Format: xx-xxxx-xx -> language-script-region
         * The gibberish code maps to mongolianUS and an empty string maps to englishUS.
         */
        @JvmStatic
        fun fromString(string: String): PELocale {
            // Checked against the whole string before splitting, so only an exact, case-sensitive
            // match of the gibberish code is redirected.
            if (string == gibberish.code) {
                return mongolianUS
            }
            val arr = string.split("-")
            var language: Language
            var script: Script = Script.unspecified
            var region: Region = Region.unspecified
            // Splitting an empty string yields one empty part, so an empty input lands here.
            if (arr.size == 1 && (arr[0].isEmpty())) {
                return englishUS
            }
            language = Language(arr[0].lowercase(Locale.ROOT))
            // A second part of any length other than 2 or 4 is dropped, leaving a language-only
            // locale.
            if (arr.size == 2) {
                if (arr[1].length == 4) {
                    var scriptStr = arr[1].lowercase(Locale.ROOT)
                    if (scriptStr.isNotEmpty()) {
                        // Sets the first letter to upper case, as script codes are written
                        scriptStr = scriptStr[0].toString().uppercase(Locale.ROOT) + scriptStr.substring(1)
                    }
                    script = Script(scriptStr)
                } else if (arr[1].length == 2) {
                    region = Region(arr[1].uppercase(Locale.ROOT))
                }
            } else if (arr.size >= 3) {
                // With three or more parts only the first three are read. A four-letter third part
                // means language-region-script, e.g. "zh-us-hans" gives region "US" and script
                // "Hans". Anything else is read as language-script-region without checking
                // lengths.
                if (arr[2].length == 4) { // Language-region-script order: the second part is the region, the third the script.
                    region = Region(arr[1].uppercase(Locale.ROOT))
                    var strScript = arr[2].lowercase(Locale.ROOT)
                    if (strScript.isNotEmpty()) {
                        strScript = strScript[0].toString().uppercase(Locale.ROOT) + strScript.substring(1)
                    }
                    script = Script(strScript)
                } else {
                    // Language-script-region order
                    var strScript = arr[1].lowercase(Locale.ROOT)
                    if (strScript.isNotEmpty()) {
                        strScript = strScript[0].toString().uppercase(Locale.ROOT) + strScript.substring(1)
                    }
                    script = Script(strScript)
                    region = Region(arr[2].uppercase(Locale.ROOT))
                }
            }
            return PELocale(language, region, script)
        }

        @JvmStatic
        fun fromStringArray(stringArr: List<String>): List<PELocale> {
            return stringArr.map(::fromString)
        }

        /**
         * Retrieves determined translated locales
         */
        @JvmStatic
        fun getTranslatedLocales(): List<PELocale> {
            // A new list is built on every call. Entries without a region cover every region of
            // that language, because hasMobileStrings ignores the region.
            val localeList = arrayListOf(
                    PELocale(Language.arabic),
                    PELocale(Language.danish),
                    PELocale(Language.german),
                    PELocale(Language.german, Region.switzerland),
                    PELocale(Language.english, Region.unitedStates),
                    PELocale(Language.english, Region.australia),
                    PELocale(Language.english, Region.unitedKingdom),
                    PELocale(Language.english, Region.ireland),
                    PELocale(Language.english, Region.singapore),
                    PELocale(Language.spanish),
                    PELocale(Language.finnish),
                    PELocale(Language.french),
                    PELocale(Language.french, Region.canada),
                    PELocale(Language.french, Region.belgium),
                    PELocale(Language.norwegian),
                    PELocale(Language.dutch),
                    PELocale(Language.portuguese),
                    PELocale(Language.swedish),
                    PELocale(Language.chinese, Region.unspecified, Script.simplifiedChinese)
            )
            val componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // Mongolian and gibberish are offered only on internal builds; when no application
            // component API is available, the build counts as non-internal.
            if (componentAPI != null && componentAPI.isInternalBuild) {
                localeList.add(PELocale(Language.mongolian))
                localeList.add(PELocale(Language.gibberish))
            }
            return localeList
        }

        /**
         * Translated locales, with an unspecified region replaced by the United States
         */
        @JvmStatic
        val translatedLocalesForDebug: List<PELocale>
            get() = getTranslatedLocales().map {
                // Evaluated on every read; an entry with no region gets the United States so that
                // it carries a full language-region code.
                if (it.region == Region.unspecified) {
                    return@map PELocale(it.language, Region.unitedStates, it.script)
                } else {
                    return@map it
                }
            }
    }

    /*
     * Checks whether the language and script match one of the translated locales
     */
    private fun checkHasMobileStrings() :Boolean {
        // The lazy list is built once per instance, so a later change in the internal-build flag
        // is not seen by this locale.
        val locales = translatedStringLocales
        for (translatedLocale in locales) {
            if (languageAndScriptMatch(translatedLocale)) return true
        }
        return false
    }
}
