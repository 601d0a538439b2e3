/*
 * Decides which locale the app uses for display, formatting, commands and server requests. Most
 * getters check sources in a fixed order: an explicit override, then the current server (often
 * only if it has locale settings), then the default server, and finally the prelogin locale or
 * English (US). Formatter locales take their region from a server or prelogin source and their
 * language and script from currentPELocale. Whether the app is branded decides if the default
 * server is consulted when no current server exists. LocaleSwitchReceiver passes locale changes to
 * the core LocaleUtil unless LocalePreferences says to ignore them.
 */
package epic.mychart.android.library.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.PhoneNumberUtils
import android.text.Editable

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.locales.FormatterUtil
import com.brivitra.patientengagement.core.locales.Language
import com.brivitra.patientengagement.core.locales.LocaleSettings
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.locales.PreloginLocaleManager
import com.brivitra.patientengagement.core.utilities.StringUtils

import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer

import java.text.SimpleDateFormat
import java.util.Locale

class LocaleUtil {

    /**
     * A BroadcastReceiver that handles a locale switch unless it should be ignored.
     */
    class LocaleSwitchReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // When the preference says to ignore the switch, the core handler is not called at
            // all.
            if (LocalePreferences.shouldIgnoreLocaleSwitch(context)) {
                return
            }

            com.brivitra.patientengagement.core.utilities.LocaleUtil.handleLocaleSwitch(context)
        }
    }

    companion object {
        const val STORED_PREFERRED_LOCALE_KEY = "STORED_PREFERRED_LOCALE#"

        @JvmStatic
        var formatterLocaleOverride: PELocale? = null

        @JvmStatic
        var currentLocaleOverride: PELocale? = null

        @JvmStatic
        @get:JvmName("getCurrentPELocale")
        val currentPELocale: PELocale
            get() = currentLocaleOverride
                ?: WebServer.currentServer
                    ?.let { if (it.hasLocaleSettings()) it else null }
                    ?.currentLocale
                ?: WebServer.getDefaultServer()
                    ?.currentLocale
                ?: PreloginLocaleManager.preloginLocale

        @JvmStatic
        val defaultLocale: PELocale
            get() = WebServer.currentServer
                ?.let { if (it.hasLocaleSettings()) it else null }
                ?.getDefaultLocale()
                ?: WebServer.getDefaultServer()
                ?.getDefaultLocale()
                ?: PELocale.englishUS

        /**
         * Returns the locale used for formatting: the override if set, otherwise the server's formatter region
         * with the language of the current locale.
         */
        @JvmStatic
        @get:JvmName("getFormatterLocale")
        val formatterLocale: PELocale
            get() {
                formatterLocaleOverride?.let { return it }

                // The default server is used here whenever there is no current server, even in a
                // non-branded app, unlike baseFormatterLocale.
                var baseLocale = baseFormatterLocale
                val webServer = WebServer.currentServer ?: WebServer.getDefaultServer()
                webServer?.getPreferredFormatterLocale()?.let { baseLocale = it }

                // The check runs on the region-bearing base locale, not on the user's current
                // language.
                if (FormatterUtil.needsArabicHandling(baseLocale)) {
                    // Arabic locales use the English (GB) formatter.
                    return PELocale.englishGB
                }
                // For example, a base of fr-CA with a current locale of es-US gives es-CA, plus
                // the current locale's script.
                return formatterRegionWithCurrentLanguage(baseLocale)
            }

        @JvmStatic
        @get:JvmName("getCurrentLocale")
        val currentLocale: Locale
            get() = currentPELocale.toLocale()

        @JvmStatic
        val androidFormatterLocale: Locale
            get() = formatterLocale.toLocale()

        /**
         * Returns the locales allowed by the current server, or an empty list if there is no server.
         */
        @JvmStatic
        fun getAllowedLocales(context: Context): List<PELocale> {
            val currentServer = WebServer.currentServer
            // A current server always wins; the default server is consulted only in a branded app,
            // and otherwise the result is a new empty list.
            if (currentServer != null) {
                return currentServer.getAllowedLocales(context)
            } else if (MyChartManager.isBrandedApp()) {
                WebServer.getDefaultServer()?.let { return it.getAllowedLocales(context) }
            }
            return ArrayList()
        }

        /**
         * Matches the given device locales against the server's locales, falling back to the prelogin match.
         * @param context A context
         */
        @JvmStatic
        fun match(context: Context, deviceLocales: List<PELocale>): PELocale {
            val currentServer = WebServer.currentServer
            if (currentServer != null) {
                return currentServer.matchDeviceLocales(context, deviceLocales)
            } else if (MyChartManager.isBrandedApp()) {
                WebServer.getDefaultServer()?.let { return it.matchDeviceLocales(context, deviceLocales) }
            }
            // This fallback ignores deviceLocales and uses the prelogin manager's own match.
            return PreloginLocaleManager.match()
        }

        /**
         * Formats the passed phone number for the country of the formatter locale.
         */
        @JvmStatic
        fun formatNumber(phoneNumber: Editable): CharSequence? {
            // normalizeNumber strips the formatting characters first, and the country comes from
            // the formatter locale. PhoneNumberUtils.formatNumber returns null when it cannot
            // format the number.
            return PhoneNumberUtils.formatNumber(
                PhoneNumberUtils.normalizeNumber(phoneNumber.toString()),
                androidFormatterLocale.country
            )
        }

        /**
         * Whether the date should be order month-weekday or weekday-month when displaying MONTH_DATE_SHORT format
         */
        @JvmStatic
        fun isOrderMonthWeekday(): Boolean {
            // These three Arabic locales are compared against the current locale, not the
            // formatter locale, and they always give weekday-month order.
            if (PELocale.arabicAE == currentPELocale
                || PELocale.arabicSA == currentPELocale
                || PELocale.arabicLB == currentPELocale
            ) {
                return false
            }
            val format = DateUtil.getDateFormat(DateUtil.DateFormatStringType.MONTH_DATE_SHORT)
            if (format is SimpleDateFormat) {
                val `val` = format.toPattern()
                // A blank pattern defaults to month first.
                if (StringUtils.isNullOrWhiteSpace(`val`)) {
                    return true
                }
                // Only the first character decides the order, ignoring case: "MMM d" gives true
                // and "d MMM" gives false.
                val firstLetterOfPattern = `val`.substring(0, 1).lowercase(Locale.ROOT)
                if ("m" == firstLetterOfPattern) {
                    return true
                } else if ("d" == firstLetterOfPattern) {
                    return false
                }
            }
            // Any other first character, or a format that is not a SimpleDateFormat, also defaults
            // to month first.
            return true
        }

        /**
         * Returns only the currency formatter locale. Language is copied from current locale.
         */
        @JvmStatic
        val currencyFormatterLocale: PELocale
            get() {
                // Unlike formatterLocale, this skips the server's preferred formatter locale and
                // the Arabic special case.
                formatterLocaleOverride?.let { return it }

                return formatterRegionWithCurrentLanguage(baseFormatterLocale)
            }

        /**
         * Returns the locale to use for commands. Mongolian uses the gibberish locale instead.
         */
        @JvmStatic
        @get:JvmName("getCommandLocale")
        val commandLocale: PELocale
            get() {
                // Only the language is compared, so Mongolian in any region or script is mapped to
                // the gibberish locale.
                if (currentPELocale.language == Language.mongolian) {
                    return PELocale.gibberish
                }
                return currentPELocale
            }

        /**
         * Returns the current server's locale, falling back to its formatter locale and then English (US).
         */
        @JvmStatic
        val serverLocale: PELocale
            get() = WebServer.currentServer?.getServerLocale()
                ?: WebServer.currentServer?.formatterLocale?.let { PELocale.fromString(it) }
                ?: PELocale.englishUS

        private val baseFormatterLocale: PELocale
            get() {
                // The branded app may fall back to the default server, while the standard app
                // falls back to the prelogin locale.
                if (MyChartManager.isBrandedApp()) {
                    return baseFormatterLocaleForBrandedApp
                } else {
                    return baseFormatterLocaleForStandardApp
                }
            }

        private val baseFormatterLocaleForStandardApp: PELocale
            get() = WebServer.currentServer?.getServerLocale() ?: WebServer.currentServer?.let {
                PELocale.fromString(
                    it.formatterLocale
                )
            } ?: PreloginLocaleManager.preloginLocale

        private val baseFormatterLocaleForBrandedApp: PELocale
            get() = WebServer.currentServer?.getServerLocale() ?: WebServer.getDefaultServer()?.getServerLocale() ?: PELocale.englishUS

        /**
         * Only the region is taken from the argument; language and script always come from
         * currentPELocale.
         */
        private fun formatterRegionWithCurrentLanguage(formatterLocale: PELocale): PELocale =
            PELocale(
                currentPELocale.language,
                formatterLocale.region,
                currentPELocale.script
            )

        /**
         * Returns internal build only debug locale settings.
         */
        @JvmStatic
        fun getCurrentLocaleSettingsForDebug(): LocaleSettings? {
            // A missing Application component API counts as not internal, because of the != true
            // comparison, so the result is null.
            if (ComponentAPIProvider.componentAPIProvider
                    .get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
                    ?.isInternalBuild() != true
            ) {
                return null
            }
            val currentServer = WebServer.currentServer
            // When the current server lacks locale settings, the default server's settings are
            // returned even though a current server exists.
            if (currentServer != null && currentServer.hasLocaleSettings()) {
                return currentServer.getLocaleSettings()
            } else {
                return WebServer.getDefaultServer()?.getLocaleSettings()
            }
        }
    }
}
