package epic.mychart.android.library.general

import com.brivitra.patientengagement.core.component.ComponentAccessResult
import epic.mychart.android.library.api.enums.WPAPIAccessResult

/**
 * Whether the current person may open a feature, and if not, why.
 */
enum class AccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SERVER_UPDATE,
    MISSING_SECURITY,
    FEATURE_SETTING_DISABLED,
    MISSING_APP_PERMISSION;

    fun toApiResult(): WPAPIAccessResult = WPAPIAccessResult.valueOf(name)

    companion object {
        @JvmStatic
        fun fromComponentResult(result: ComponentAccessResult): AccessResult = valueOf(result.name)
    }
}
