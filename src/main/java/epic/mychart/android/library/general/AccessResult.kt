package epic.mychart.android.library.general

import com.brivitra.patientengagement.core.component.ComponentAccessResult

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

    /**
     * The result as the component APIs report it: every kind of missing access is missing security.
     */
    fun componentValue(): ComponentAccessResult = when (this) {
        ACCESS_ALLOWED -> ComponentAccessResult.ACCESS_ALLOWED
        NOT_AUTHENTICATED -> ComponentAccessResult.NOT_AUTHENTICATED
        MISSING_SERVER_UPDATE -> ComponentAccessResult.MISSING_SERVER_UPDATE
        MISSING_SECURITY, FEATURE_SETTING_DISABLED, MISSING_APP_PERMISSION -> ComponentAccessResult.MISSING_SECURITY
    }
}
