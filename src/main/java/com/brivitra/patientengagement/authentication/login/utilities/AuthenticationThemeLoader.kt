/*
 * Fetches the configuration file for a phonebook entry's web server and builds a theme from its
 * theme settings, passing the theme to the callback.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.LocaleUtil

object AuthenticationThemeLoader {

    /**
     * Loads the theme from interconnect
     */
    @JvmStatic
    fun loadThemeFromInterconnect(webServer: IPEPhonebookEntry, result: (IPETheme?) -> Unit) {
        URLConfigurationWebServiceAPI.loadConfigFileFromIC(webServer.url, webServer.websiteName, { configFileInfo ->
            if(configFileInfo.hasThemeData()) {
                configFileInfo.themeSettings?.also { themeSettings ->
                    val theme = getRefApi()?.getMyChartTheme(LocaleUtil.currentPELocale().language.code, themeSettings, "default", true, webServer)
                    result(theme)
                } ?: result(null)
            } else result(null)
        }, { result(null) })
    }
}
