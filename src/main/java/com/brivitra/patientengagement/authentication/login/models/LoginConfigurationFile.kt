package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

/**
 * An organization's login configuration file: its banner, feature buttons and login methods, each
 * text in several languages.
 */
class LoginConfigurationFile {
    @SerializedName("InfoBanner")
    var infoBanner: InfoBanner? = null

    @SerializedName("Features")
    var features: FeatureList? = null

    @SerializedName("LoginMethods")
    var loginMethods: FeatureList? = null

    class InfoBanner {
        @SerializedName("ShortText")
        var shortText: LocalizedString? = null

        @SerializedName("LongText")
        var longText: LocalizedString? = null

        @SerializedName("Feature")
        var feature: Feature? = null

        @SerializedName("IsWarningBanner")
        var isWarningBanner: Boolean = false
    }

    class FeatureList {
        @SerializedName("Features")
        var features: List<Feature> = emptyList()
    }

    /** A button of the file: its name in each language and the link it opens. */
    class Feature {
        @SerializedName("Name")
        var name: LocalizedString? = null

        @SerializedName("Uri")
        var uri: String? = null
    }

    /** A text in several languages, keyed by language code ("en", "es"...). */
    class LocalizedString : HashMap<String, String>() {
        /** The text in the language, else English, else any. */
        fun getString(language: String): String = this[language] ?: this["en"] ?: values.firstOrNull() ?: ""
    }
}
