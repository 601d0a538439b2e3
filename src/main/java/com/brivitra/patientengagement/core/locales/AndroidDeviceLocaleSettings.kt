/*
 * Reads the device's preferred locales as one cached comma-separated tag string and turns each tag
 * into a PELocale, dropping any that parse to null.
 */
package com.brivitra.patientengagement.core.locales

import android.os.LocaleList

class AndroidDeviceLocaleSettings : DeviceLocaleSourceReader {

    override fun readLocales(): List<PELocale> {
        val locales = mutableListOf<PELocale>()
        val localesAsString = userPreferredLanguages

        // For example "en-US,fr-FR" gives two tags, while an empty string gives one empty tag,
        // which is rejected and leaves the list empty.
        val localeStrings = localesAsString.split(",")
        for (localeString in localeStrings) {
            val locale = parseAndroidLocaleString(localeString)
            if (locale != null) {
                locales.add(locale)
            }
        }
        return locales
    }

    private fun parseAndroidLocaleString(locale: String): PELocale? {
        if (locale.isEmpty()) {
            return null
        }
        return PELocale.fromString(locale)
    }

    companion object {
        private var cachedUserPreferredLanguages: String? = null

        @JvmStatic
        val userPreferredLanguages: String
            get() {
                if (cachedUserPreferredLanguages == null) {
                    updateUserPreferredLanguages()
                }
                return cachedUserPreferredLanguages ?: ""
            }

        /**
         * The getter only refreshes while the cache is null, so this must be called again for
         * later locale changes to be seen.
         */
        fun updateUserPreferredLanguages() {
            cachedUserPreferredLanguages = LocaleList.getDefault().toLanguageTags()
        }
    }
}
