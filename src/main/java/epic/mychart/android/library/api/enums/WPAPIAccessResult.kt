package epic.mychart.android.library.api.enums

/**
 * Whether the signed-in person may open a feature, and if not, why.
 */
enum class WPAPIAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SERVER_UPDATE,
    MISSING_SECURITY,
    FEATURE_SETTING_DISABLED,
    MISSING_APP_PERMISSION
}
