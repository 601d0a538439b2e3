/*
 * Chooses the locale used before login and caches it: an override from the application component
 * API wins, otherwise the first device locale with translated strings, otherwise English (US). The
 * cache fills on the first read of preloginLocale and changes only when updatePreloginLocale is
 * called again.
 */
package com.brivitra.patientengagement.core.locales

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

/**
 * Manages locales in the pre-login phase of the app
 */
class PreloginLocaleManager {
    companion object {
        private var cachedPreloginLocale: PELocale? = null
        val preloginLocale: PELocale
            get() {
                if(cachedPreloginLocale == null) {
                    updatePreloginLocale()
                }
                return cachedPreloginLocale ?: PELocale.englishUS
            }

        @JvmStatic
        fun updatePreloginLocale() {
            // check for a locale override
            val componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            if(componentAPI != null) {
                val overrideLocale = componentAPI.currentLocaleOverride
                // A non-null override returns early, so the device locales are not read.
                overrideLocale?.let {
                    cachedPreloginLocale = it
                    return
                }
            }

            // use locale matching across the device settings
            cachedPreloginLocale = match()
        }

        fun match(): PELocale {
            // Device order decides; with de-AT then fr, de-AT wins because only language and
            // script are compared, so the region is ignored.
            val matchedLocale = AndroidDeviceLocaleSettings().readLocales()
                .firstOrNull { it.hasMobileStrings }
            return matchedLocale ?: PELocale.englishUS
        }
    }
}
