package com.brivitra.patientengagement.core.session.theme.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One of an organization's themes as its server describes it: where its images are and the styles
 * of its texts and cards.
 */
class ThemeSettings : Serializable {
    @SerializedName("Name")
    val name: String? = null

    @SerializedName("Assets")
    val assets: ThemeAssets? = null

    @SerializedName("Styles")
    val styles: List<ThemeStyle>? = null

    /**
     * @return the style of the given name, or null when the theme has none
     */
    fun getStyle(name: String): ThemeStyle? = styles?.firstOrNull { it.name == name }
}

/**
 * Where a theme's images are.
 */
class ThemeAssets : Serializable {
    @SerializedName("WebsiteUrl")
    val websiteUrl: String? = null

    @SerializedName("HeaderBackgroundImage")
    val headerBackgroundImage: String? = null

    @SerializedName("BaseImageDirectory")
    val baseImageDirectory: String? = null

    @SerializedName("HasAcordexLicense")
    val hasAcordexLicense: Boolean = false

    @SerializedName("IconLibrary")
    val iconLibrary: String? = null
}

/**
 * A named style of a theme, as a list of attributes.
 */
class ThemeStyle : Serializable {
    @SerializedName("Name")
    val name: String? = null

    @SerializedName("Attributes")
    val attributes: List<ThemeAttribute>? = null

    /**
     * @return the value of the attribute of the given name, or null when the style has none
     */
    fun getAttributeValue(name: String): String? = attributes?.firstOrNull { it.name == name }?.value
}

class ThemeAttribute : Serializable {
    @SerializedName("Name")
    val name: String? = null

    @SerializedName("Value")
    val value: String? = null
}
