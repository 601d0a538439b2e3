package com.brivitra.patientengagement.core.locales

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.utilities.AuditUtil

/**
 * Stores the device and server locale settings. Utilities exist for matching the
 * device locales to the server locales.
 *
 * @param context The current process context
 * @param localeReader Reads the server settings
 * @param deviceSettingsReader Reads the device settings
 */
class LocaleSettings(context: Context, private val localeReader: ServerLocaleSourceReader, private val deviceSettingsReader: DeviceLocaleSourceReader) {
    var currentLocale: PELocale = PELocale.englishUS

    var defaultLocale: PELocale = PELocale.englishUS

    init {
        refresh(context)
    }

    /**
     * Recompute the selected locale.
     *
     * @param context The current process context.
     */
    fun refresh(context: Context) {
        val matchedLocale = match(context, deviceSettingsReader.readLocales())
        // Audits only when the match changes. Construction also compares against the English US
        // starting value.
        if (currentLocale != matchedLocale) {
            ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
                    ?.auditToWpr(AuditUtil.LogType.SwitchLocale, AuditUtil.CommandActionType.Put,
                            "From: ${currentLocale.code} switching to: ${matchedLocale.code}", true)
        }

        // Assigned after the audit so the message still shows the previous locale.
        currentLocale = matchedLocale
        defaultLocale = localeReader.readDefaultLocale(context)
    }

    /**
     * Recompute locale with the given device locale entries.
     *
     * @param context The current process context.
     * @param deviceLocales The device-preferred locales.
     */
    fun match(context: Context, deviceLocales: List<PELocale>): PELocale {
        val defaultLocale = localeReader.readDefaultLocale(context)
        val allowedLocales = localeReader.readLocales(context)

        // Falls back to the server default when nothing matches, including when the device list is
        // empty.
        return getMatchingAllowedLocale(deviceLocales, allowedLocales) ?: defaultLocale
    }

    /**
     * Get a list of the server-allowed locales.
     */
    fun getAllowedLocales(context: Context): List<PELocale> {
        return localeReader.readLocales(context)
    }

    private fun getMatchingAllowedLocale(deviceLocales: List<PELocale>, allowedLocales: List<PELocale>): PELocale? {
        // Device order decides: the first device locale sharing language and script with any
        // allowed locale wins. Later device preferences are never tried.
        deviceLocales.forEach { deviceLocale ->
            allowedLocales.forEach { allowedLocale ->
                if (deviceLocale.languageAndScriptMatch(allowedLocale)) {
                    return getMatchingAllowedLocale(deviceLocale, allowedLocales)
                }
            }
        }

        return null
    }

    private fun getMatchingAllowedLocale(deviceLocale: PELocale, allowedLocales: List<PELocale>): PELocale? {
        // An exact allowed entry beats a same-language one. For example, a device en-GB with
        // allowed en-US and en-GB picks en-GB.
        return if (allowedLocales.contains(deviceLocale)) {
            deviceLocale
        } else {
            allowedLocales.find { allowedLocale ->
                allowedLocale.languageAndScriptMatch(deviceLocale)
            }
        }
    }

    fun getDebugDescription(context: Context, withDevice: Boolean): String {
        val description = StringBuilder("Server Allowed Locales: \n")

        description.append(localeReader.readLocales(context))

        description.append("\nServer Default Locales: \n")

        description.append(localeReader.readDefaultLocale(context))

        description.append("\n")

        // Device locales are listed only when requested; server settings always are.
        if (withDevice) {
            description.append("Device Preferred Locales: \n")

            description.append(deviceSettingsReader.readLocales())

            description.append("\n")
        }

        return description.toString()
    }
}
