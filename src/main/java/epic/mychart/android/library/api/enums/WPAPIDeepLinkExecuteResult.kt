package epic.mychart.android.library.api.enums

import android.content.Context
import epic.mychart.android.library.R
import epic.mychart.android.library.springboard.BaseFeatureType

/**
 * An enum representing possible states in attempting to execute a deep link.
 */
enum class WPAPIDeepLinkExecuteResult {
    /**
     * Query was completed without error
     */
    ExecuteSuccess,

    /**
     * Unknown error
     */
    ExecuteFailedUnknown,

    /**
     * The target of the deep link is not supported in this environment
     */
    ExecuteFailedUnsupported,

    /**
     * The user is not logged in and there is no security to show
     */
    ExecuteFailedNoSecurity,

    /**
     * Failed to form url
     */
    ExecuteFailedBadUrl,

    /**
     * The current patient is not the same as the patient context of the deep link
     */
    ExecuteFailedPatientNotCurrent,

    /**
     * The current patient can not be switched to the patient context of the deep link
     */
    ExecuteFailedPatientNotFound,

    /**
     * The organization of the deep link does not match the organization that it was saved in
     */
    ExecuteFailedMismatchedOrganization,

    /**
     * The deep link could not be executed
     */
    ExecuteFailedUnableToExecute,

    /**
     * An H2G user cannot log into home org deep link
     */
    ExecuteFailedH2GUnsupported,

    /**
     * Cannot execute deep link because the user is about to be logged out
     */
    ExecuteFailedLogout,

    /**
     * There is a login pending that would allow the deep link to be executed
     */
    ExecutePendingLogin,

    /**
     * A request is pending that would allow the deep link to be executed
     */
    ExecutePendingRetrievingData,

    /**
     * The deep link defined an external link rather than a registered target to navigate to
     */
    ExecuteFailedExternalLinkUnsupported,

    /**
     * The push notification received does not have the proper format
     */
    ExecuteFailedInvalidPushNotificationFormat,

    /**
     * A different deep link has not been executed yet
     */
    ExecuteFailedOtherDeepLinkInProgress,

    /**
     * The current security information is out of date and cannot be used to validate the user
     */
    ExecuteFailedSecurityOutOfDate,

    /**
     * Security information is pending and it will complete the deep link execution
     */
    ExecutePendingUpdatedSecurity,

    /**
     * The request is not on the UI thread
     */
    ExecuteFailedNotOnUIThread,

    /**
     * The request is not in an Activity context
     */
    ExecuteFailedNotInActivityContext;

    /**
     * Gets the appropriate error message for this enum.
     */
    fun getErrorMessage(context: Context): String = when(this) {
        // Only these failure states have user-facing text; every other value, including success
        // and the pending states, yields an empty message.
        ExecuteFailedNoSecurity -> context.getString(R.string.wp_deeplink_nosecurity)
        // Unknown, unsupported and unable-to-execute failures deliberately share the same "not
        // supported" message.
        ExecuteFailedUnknown, ExecuteFailedUnsupported, ExecuteFailedUnableToExecute -> context.getString(R.string.wp_deeplink_notsupported)
        ExecuteFailedSecurityOutOfDate -> context.getString(R.string.wp_deeplink_security_out_of_date)
        else -> ""
    }

    /**
     * In getResult the null check must come first so the later checks can read type's flags.
     * UNSUPPORTED and LOGOUT are matched by identity before the flag checks, so they win even if
     * their flags would also fail. A null return means the feature type passed every check and no
     * failure applies.
     */
    companion object {
        /**
         * Converts the given base feature type to a deep link failure result if needed.
         */
        @JvmStatic
        fun getResult(type: BaseFeatureType?): WPAPIDeepLinkExecuteResult? =
            when {
                (type == null) -> ExecuteFailedUnknown
                (type === BaseFeatureType.UNSUPPORTED) -> ExecuteFailedUnsupported
                (type === BaseFeatureType.LOGOUT) -> ExecuteFailedLogout
                (!type.isSecurityEnabled) -> ExecuteFailedNoSecurity
                (!type.isServerSupported) -> ExecuteFailedUnsupported
                (!type.isFeatureEnabled) -> ExecuteFailedUnsupported
                else -> null
            }
    }
}
