/*
 * Holds the login-information payload, which Gson fills by the serialized key names. Each list and
 * object stays null when its key is missing, and the prelogin mask stays 0.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralPreloginConfig
import com.brivitra.patientengagement.core.session.theme.models.ThemeSettings
import com.google.gson.annotations.SerializedName

class GetLoginInformationResponse {
    @SerializedName("Methods")
    val methods: List<LoginMethod>? = null

    @SerializedName("Banner")
    val banner: Banner? = null

    @SerializedName("Features")
    val features: List<LoginFeature>? = null

    @SerializedName("SupportFeatures")
    val supportFeatures: List<LoginFeature>? = null

    @SerializedName("ThemeSettings")
    val themeSettings: List<ThemeSettings>? = null

    /**
     * A Long holding packed flags; a value of 0 decodes to an empty set under any toEnumSet, since
     * every AND with 0 is 0.
     */
    @SerializedName("AvailablePreloginFeatures")
    val availablePreloginFeatures: Long = 0

    @SerializedName("MyChartCentralPreloginConfig")
    val myChartCentralPreloginConfig: MyChartCentralPreloginConfig? = null

    /**
     * True only when the theme list is present and has at least one element; null and empty both
     * give false.
     */
    fun hasThemeData(): Boolean {
        return !(themeSettings == null || themeSettings.isEmpty())
    }
}
