package com.brivitra.patientengagement.authentication.login.models.menuitems

import android.content.Context
import android.net.Uri
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A button an organization shows on its login card or among its support options. Its link is an
 * in-app link; one that opens another app (the dialer, mail, a text message) carries that app's
 * link in its "androidappuri" parameter.
 */
open class LoginFeature() : Serializable {

    constructor(feature: LoginConfigurationFile.Feature, language: String) : this() {
        name = feature.name?.getString(language)
        uri = feature.uri ?: ""
    }

    /** A feature that only links somewhere; its name and icon are filled in later. */
    constructor(uri: String) : this() {
        this.uri = uri
    }

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Uri")
    var uri: String = ""

    /** The icon to show; filled in for a feature whose configuration has none. */
    @Transient
    var icon: IImageDataSource? = null

    /** An icon that needs a context to be made; none by default. */
    open fun getIcon(context: Context?): IImageDataSource? = null

    /** What the link opens. */
    enum class AppUriType { Phone, SMS, Mail, FAQ, Web, None }

    /** The other app's link, such as "tel:555-0100", or null for an in-app link. */
    val nativeAppUri: String?
        get() = parsedUri()?.let { uri ->
            uri.queryParameterNames.firstOrNull { it.equals(NATIVE_APP_URI_PARAMETER, ignoreCase = true) }
                ?.let { uri.getQueryParameter(it) }
        }

    /** What the other app's link points at: the phone number or mail address. */
    val nativeAppUriTarget: String?
        get() = nativeAppUri?.substringAfter(':')?.substringBefore('?')?.trimStart('/')

    val nativeAppUriQueryParameters: Map<String, String>
        get() {
            val query = nativeAppUri?.substringAfter('?', "") ?: ""
            return query.split('&').filter { it.contains('=') }
                .associate { Uri.decode(it.substringBefore('=')) to Uri.decode(it.substringAfter('=')) }
        }

    val appUriType: AppUriType
        get() {
            val native = nativeAppUri?.lowercase()
            return when {
                native == null -> if (uri.contains("faq", ignoreCase = true)) AppUriType.FAQ else if (uri.isBlank()) AppUriType.None else AppUriType.Web
                native.startsWith("tel:") -> AppUriType.Phone
                native.startsWith("sms:") || native.startsWith("smsto:") -> AppUriType.SMS
                native.startsWith("mailto:") -> AppUriType.Mail
                else -> AppUriType.Web
            }
        }

    private fun parsedUri(): Uri? = if (uri.isBlank()) null else Uri.parse(uri).takeIf { it.isHierarchical }

    companion object {
        const val NATIVE_APP_URI_PARAMETER = "androidappuri"
    }
}
