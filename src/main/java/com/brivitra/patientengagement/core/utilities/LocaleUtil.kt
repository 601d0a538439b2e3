package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.locales.AndroidDeviceLocaleSettings
import com.brivitra.patientengagement.core.locales.PELocale
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Provides utilities related to locales.
 */
object LocaleUtil {
    /**
     * Updates the user's preferred languages and asks the application component to recompute its locales
     * for the given [Context].
     * @param [context] The current [Context] to get the locale from.
     */
    @JvmStatic
    fun handleLocaleSwitch(context: Context) {
        // Stored preferences are updated before the application component recomputes. If no
        // application component is registered, only the stored preferences change.
        AndroidDeviceLocaleSettings.updateUserPreferredLanguages()
        ComponentAPIProvider.componentAPIProvider.get(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )
            ?.recomputeLocales(context)
    }

    /**
     * Switches the current resources on the given [Context] and returns a new [Context] which is locale aware.
     * If the device's current locales differ from the last stored language tags on the device,
     * then the locales will be recomputed.
     *
     * @param [context] The context to use to get resources, which will be updated
     * @param overrideLocale Overrides device locale with the locale passed in as the parameter
     * @return A locale-aware context object to use to get resources with
     */
    @JvmStatic
    fun switchAndGetCurrentLocaleAwareContext(context: Context, overrideLocale: Locale?): Context {
        // The device-change check runs before the locale is chosen, so any recompute it triggers
        // happens before currentPELocale() is read for the fallback.
        doLocaleSwitchIfNeeded(context)
        // A non-null override skips the PELocale lookup, but the device-change check above still
        // runs.
        return getLocaleAwareContext(context, overrideLocale?: LocaleUtilLegacy.currentPELocale().toLocale())
    }

    /**
     * Finds the highest priority device locale that is supported on mobile, or returns null if none are found.
     * The default is the first element and subsequent elements are fallbacks in order.
     * @return The found default locale, or null if not found.
     */
    @JvmStatic
    fun getFirstSupportDeviceLocale(): Locale? {
        // Device locales are walked in priority order, and the first one with mobile strings wins.
        // An empty list, or one with no supported locale, gives null.
        val deviceLocaleList = LocaleList.getDefault()
        for (i in 0 until deviceLocaleList.size()) {
            val deviceLocale = deviceLocaleList[i]
            if (PELocale.fromLocale(deviceLocale).hasMobileStrings) {
                return deviceLocale
            }
        }
        return null
    }

    /**
     * Constructs a locale-aware context based on the parameter [locale].
     * Also sets the given locale as the default locale.
     * @param context The context to construct the locale-aware context from.
     * @param locale The locale for the context to be aware off.
     * @return The newly constructed locale-aware context.
     */
    private fun getLocaleAwareContext(context: Context, locale: Locale): Context {
        // This is the context's own configuration object. It is changed in place and then copied
        // into the new context.
        val config = context.resources.configuration
        config.setLocale(locale)
        // This changes the process-wide default locale, so formatting outside the returned context
        // is affected too.
        Locale.setDefault(locale)
        return context.createConfigurationContext(config)
    }

    /**
     * Checks whether a locale switch is needed, and if so, does one.
     * @param context The context for the locale switch, if one is needed.
     */
    private fun doLocaleSwitchIfNeeded(context: Context) {
        // Language tags come as one comma-separated string, for example "en-US,es-US". Any
        // difference in content or order from the stored value triggers a switch.
        val tagsList = LocaleList.getDefault().toLanguageTags()
        if (tagsList != AndroidDeviceLocaleSettings.userPreferredLanguages) {
            handleLocaleSwitch(context)
        }
    }

    /**
     * @return the [PELocale] that represents the community's server region.
     */
    @JvmStatic
    fun serverLocale(): PELocale {
        // This method and the ones below delegate unchanged to LocaleUtilLegacy.
        return LocaleUtilLegacy.serverLocale()
    }

    /**
     * @return the [PELocale] that represents the current locale for strings in this app.
     */
    @JvmStatic
    fun currentPELocale(): PELocale {
        return LocaleUtilLegacy.currentPELocale()
    }

    /**
     * @return the [PELocale] that represents the default locale used to organize strings in this app.
     */
    @JvmStatic
    fun defaultLocale(): PELocale {
        return LocaleUtilLegacy.defaultLocale()
    }

    /**
     * @return The Locale used by the companion web app that this mobile app was trying to leverage off of.
     */
    @JvmStatic
    fun commandLocale(): PELocale {
        return LocaleUtilLegacy.commandLocale()
    }

    /**
     * @return The default locale to use to format strings based on.
     */
    @JvmStatic
    fun getFormatterLocale(): Locale {
        return LocaleUtilLegacy.getFormatterLocale()
    }

    /**
     * @return The locale to use to format currency.
     */
    @JvmStatic
    fun getCurrencyFormatterLocale(): PELocale {
        return LocaleUtilLegacy.getCurrencyFormatterLocale()
    }

    /**
     * @return Whether or not the current formatter locale requires the month day and weekday string to appear in a certain order.
     */
    @JvmStatic
    fun isOrderMonthWeekday(): Boolean {
        return LocaleUtilLegacy.isOrderMonthWeekday()
    }

    /**
     * @param context The context to retrieve the configuration object (ultimately used to determine layout direction).
     * @return Returns whether the current app is using right to left layout.
     */
    @JvmStatic
    fun isRightToLeft(context: Context?): Boolean {
        return LocaleUtilLegacy.isRightToLeft(context)
    }

    /**
     * Method gets pointer to localized app resources.
     * @param [context] The current [Context] to get the resources from.
     * @param [locale] The preferred locale to get resources of.
     * @return New resources object with strings for preferred locale.
     */
    @JvmStatic
    fun getLocalizedResources(context: Context, locale: PELocale): Resources {
        return LocaleUtilLegacy.getLocalizedResources(context, locale)
    }

    /**
     * Method gets pointer to English app resources.
     * @param [context] The current [Context] to get the resources from.
     * @return New resources object with strings for en-US.
     */
    @JvmStatic
    fun getEnglishResources(context: Context): Resources {
        return LocaleUtilLegacy.getEnglishResources(context)
    }
}
