/*
 * Supplies the default and allowed locales for one phonebook entry. For a branded app with a
 * current server, the server's branded values are used directly. Otherwise the entry's
 * comma-separated language list and formatter locale are parsed, falling back to English and the
 * United States. Every locale built this way shares one region, and Chinese also gets the
 * simplified script.
 */
package epic.mychart.android.library.locales

import android.content.Context
import com.brivitra.patientengagement.core.locales.Language
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.locales.Region
import com.brivitra.patientengagement.core.locales.Script
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer

/**
 * Read locale settings from a specified phonebook entry
 */
class PhonebookLocaleSourceReader(private val phonebookEntry: IPEPhonebookEntry) :
    ServerLocaleSourceReader {

    /**
     * Example: "en,es,,fr" gives en, es and fr, skipping the empty piece. Whitespace is not
     * trimmed. An empty input, or one made only of commas, yields just English.
     */
    private fun parseLanguages(languagesStr: String): List<Language> {
        val res = ArrayList<Language>()
        for (lang in languagesStr.split(",")) {
            if (lang.isNotEmpty()) {
                res.add(
                    Language(
                        lang
                    )
                )
            }
        }
        return res.ifEmpty {
            listOf(Language.english)
        }
    }

    /**
     * "en-GB" gives GB; "en" or an empty string has fewer than two fields and gives the United
     * States. Only the second hyphen field is read.
     */
    private fun parseRegion(localeString: String): Region {
        val fields = localeString.split("-")
        return if (fields.size < 2) Region.unitedStates else Region(fields[1])
    }

    override fun readDefaultLocale(context: Context): PELocale {
        // If we are a branded app, then we should use the branded app locale
        if (MyChartManager.isBrandedApp()) {
            // For branded apps, the branded app locale is saved in WebServer
            val appEditionInfo = WebServer.currentServer
            // A null current server falls through to the phonebook values even in a branded app.
            if (appEditionInfo != null) {
                val brandedLocale = appEditionInfo.getBrandedDefaultLocale(context)
                return PELocale.fromString(brandedLocale)
            }
        }
        // The region is parsed first but is unused when the default language is empty, which
        // returns English (United States).
        val defaultLanguage = phonebookEntry.getDefaultLanguage()
        val region = parseRegion(phonebookEntry.getFormatterLocale())
        return if (defaultLanguage.isEmpty()) PELocale.englishUS else
            PELocale(
                Language(defaultLanguage),
                region
            )
    }

    override fun readLocales(context: Context): List<PELocale> {
        // If we are a branded app, then we should use the branded app locales
        if (MyChartManager.isBrandedApp()) {
            // For branded apps, the branded app locales are saved in WebServer
            val appEditionInfo = WebServer.currentServer
            if (appEditionInfo != null) {
                val brandedLocales = appEditionInfo.getBrandedAllowedLocales(context)
                return PELocale.fromStringArray(brandedLocales)
            }
        }
        // Languages and region come from separate phonebook fields and are joined in
        // `buildLocales`.
        val languages: List<Language> = parseLanguages(phonebookEntry.getAllowedLanguages())
        val region: Region = parseRegion(phonebookEntry.getFormatterLocale())
        return buildLocales(languages, region)
    }

    /**
     * Keeps input order and produces one locale per language. For example, languages en and zh
     * with region US give en-US and zh-US with the simplified script.
     */
    private fun buildLocales(languages: List<Language>, defaultRegion: Region): List<PELocale> {
        val res: MutableList<PELocale> =
            ArrayList(languages.size)
        for (language in languages) {
            val locale: PELocale = if (language.equals(Language.chinese)) {
                PELocale(language, defaultRegion, Script.simplifiedChinese)
            } else {
                PELocale(language, defaultRegion)
            }
            res.add(locale)
        }
        return res
    }
}
