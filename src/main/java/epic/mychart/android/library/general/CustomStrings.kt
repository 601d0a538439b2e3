package epic.mychart.android.library.general

import android.content.Context
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer

/**
 * Texts an organization may word its own way. Each has the app's wording; @Name@ placeholders take
 * the values passed in.
 */
object CustomStrings {
    enum class StringType(val resource: Int) {
        LIST_SEPARATOR_PRIMARY(R.string.wp_custom_string_list_separator_primary),
        PASSWORD_RESET_TITLE(R.string.wp_custom_string_password_reset_title),
        EXPIRED_PASSWORD_TITLE(R.string.wp_custom_string_expired_password_title),
        PASSWORD_REQUIREMENTS(R.string.wp_custom_string_password_requirements),
        PERSONALIZE_PHOTO_DISCLAIMER(R.string.wp_custom_string_personalize_photo_disclaimer),
        EVISIT_TITLE(R.string.wp_custom_string_evisit_title),
        ECHECKIN(R.string.wp_custom_string_echeckin),
        ECHECKIN_FOR_INPATIENT(R.string.wp_custom_string_echeckin_for_inpatient),
        ABNORMAL_FLOWSHEET_READING_ALERT(R.string.wp_custom_string_abnormal_flowsheet_reading_alert),
        TRACK_MY_HEALTH_HEADER(R.string.wp_custom_string_track_my_health_header)
    }

    @JvmStatic
    @JvmOverloads
    fun getCustomString(context: Context, type: StringType, parameters: Map<*, *>? = null): String {
        var text = context.getString(type.resource)
        parameters?.forEach { (name, value) -> text = text.replace("@$name@", value?.toString().orEmpty()) }
        return text
    }

    @JvmStatic
    fun getString(context: Context, type: StringType): String = getCustomString(context, type)

    /** [getString] under the name the settings rows use. */
    @JvmStatic
    fun get(context: Context, type: StringType): String = getCustomString(context, type)

    /**
     * The id of the current organization, or "".
     */
    @JvmStatic
    fun getOrgId(): String = WebServer.currentServer?.getOrgId().orEmpty()

    /**
     * The id of the app (its package).
     */
    @JvmStatic
    fun getAppId(): String = epic.mychart.android.library.customobjects.MyChartManager.applicationContext?.packageName.orEmpty()
}
