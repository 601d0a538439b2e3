/*
 * Turns the outcome of a login attempt into a fixed integer code, and turns that code into an
 * error message and an optional title for the user. Each entry either names a string resource or
 * carries a lambda, used as an IErrorStringProvider, that builds the text from the Context, the
 * OrganizationLogin and an optional Intent. Callers get a code from fromInt for a stored integer
 * or from getCodeForStatus for a LoginStatus. They then call getErrorMessage and getErrorTitle on
 * it. Entries with neither a key nor a provider give null text, so callers must handle a missing
 * message.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin.LoginAttemptType.Biometric
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin.LoginAttemptType.Passcode
import com.brivitra.patientengagement.core.component.util.applicationApi

/**
 * Enumeration of code for the result of a login attempt.
 *
 * There is a oneway mapping from LoginStatus to this enumeration.
 */
enum class LoginResultCode(
    val value: Int,
    private val errorTitleKey: Int? = null,
    private val errorMessageKey: Int? = null,
    private val errorMessageProvider: IErrorStringProvider? = null,
    private val errorTitleProvider: IErrorStringProvider? = null
) {
    /**
     * Each value must stay unique, because fromInt returns the first entry whose value matches.
     * UNKNOWN is also what fromInt returns for any integer that no entry matches.
     */
    UNKNOWN(value = -1),
    SUCCESS(value = 1),
    EXPIRED_TEST_LIBRARY(value = 2, errorMessageKey = R.string.wp_login_failed_test_library_expired),
    /**
     * The provider defers to GENERIC_ERROR, which is declared below it. This works because the
     * lambda reads that entry only when it runs, after every entry exists. The !! holds because
     * GENERIC_ERROR has a message key, so its message is never null.
     */
    WEBSERVICE_ERROR(
        value = 3,
        errorMessageProvider = { context, login, intent ->
            GENERIC_ERROR.getErrorMessage(context, login, intent)!!
        }
    ),
    GENERIC_ERROR(value = 4, errorMessageKey = R.string.wp_login_failed_general),
    MAX_ATTEMPTS_EXCEEDED(
        value = 5,
        errorMessageKey = R.string.wp_login_failed_maximum_attampts_exceeded_error
    ),
    /**
     * Both label texts are inserted here whether or not the login overrides them, unlike
     * USERNAME_PASSWORD_FAILED below.
     */
    MAX_PASSWORD_RESET_TRIES_REACHED(
        value = 6,
        errorMessageProvider = { context, login, _ ->
            context.resources.getString(
                R.string.wp_login_failed_wrong_password_cannotresetpassword,
                login.getUsernameText(context),
                login.getPasswordText(context)
            )
        }
    ),
    READ_ONLY_SERVER(value = 7, errorMessageKey = R.string.wp_login_failed_readonly),
    PASSWORD_EXPIRED(
        value = 8,
        errorMessageProvider = { context, login, _ ->
            context.resources.getString(
                R.string.wp_login_failed_password_expired,
                login.phonebookEntry.passwordText // Uses the native password label always for this message string
            )
        }
    ),
    TERMS_AND_CONDITION_FAILED(
        value = 10,
        errorMessageKey = R.string.wp_login_failed_termsconditions
    ),
    TWO_FACTOR_FAILED(
        value = 11,
        errorMessageProvider = { context, login, intent ->
            GENERIC_ERROR.getErrorMessage(context, login, intent)!!
        }
    ),
    PASSWORD_EXPIRED_FAILED(
        value = 12,
        errorMessageProvider = { context, login, intent ->
            GENERIC_ERROR.getErrorMessage(context, login, intent)!!
        }
    ),
    /**
     * App review mode is checked first; a null applicationApi is not equal to true, so it counts
     * as off. Otherwise the default string is used only when neither label is custom. One custom
     * label is enough to switch to the override string, which is formatted with both label texts.
     */
    USERNAME_PASSWORD_FAILED(
        value = 13,
        errorMessageProvider = { context, login, _ ->
            if (applicationApi?.isAppReviewModeEnabled == true)
                context.resources.getString(R.string.wp_login_failed_in_app_review_environment_Android)
            else
                if (!login.hasCustomUsernameLabel() && !login.hasCustomPasswordLabel())
                    context.resources.getString(R.string.wp_login_failed_username_password_default)
                else
                    context.resources.getString(
                        R.string.wp_login_failed_username_password_override,
                        login.getUsernameText(context),
                        login.getPasswordText(context)
                    )
        }
    ),
    LOGIN_INACTIVE(value = 14, errorMessageKey = R.string.wp_login_failed_login_inactive),
    LOGIN_DELETED(value = 15, errorMessageKey = R.string.wp_login_failed_login_deleted_error),
    LOGIN_EXPIRED(value = 16, errorMessageKey = R.string.wp_login_failed_login_expired_error),
    LOGIN_SERVER_ERROR(value = 17, errorMessageKey = R.string.wp_generic_failed_servererror),
    PROXY_ONLY(value = 18, errorMessageKey = R.string.wp_login_failed_proxy_account_only_error),
    /**
     * This is one of only two entries with a title key, so getErrorTitle returns text for it and
     * for NETWORK_NOT_AVAILABLE alone. The message is formatted with the phonebook entry's
     * brand-name field.
     */
    APP_VERSION_TOO_LOW(
        value = 19,
        errorTitleKey = R.string.wp_login_failed_phonebook_min_version_title,
        errorMessageProvider = { context, login, _ ->
            context.resources.getString(
                R.string.wp_login_failed_customer_min_version_error,
                login.phonebookEntry.myChartBrandName
            )
        }
    ),
    /**
     * The checks run in order: app review mode first, then the last attempt type, with biometric
     * before passcode. Any other attempt type falls through to the generic message.
     */
    SECONDARY_LOGIN_INVALID_AUTH_TOKEN(
        value = 20,
        errorMessageProvider = { context, login, intent ->
            if (applicationApi?.isAppReviewModeEnabled == true)
                context.resources.getString(R.string.wp_login_failed_in_app_review_environment_Android)
            else if (login.lastAttemptType == Biometric)
                context.resources.getString(R.string.wp_login_failed_biometric_error)
            else if (login.lastAttemptType == Passcode)
                context.resources.getString(R.string.wp_login_failed_passcode_login_error)
            else
                GENERIC_ERROR.getErrorMessage(context, login, intent)!!
        }
    ),
    /**
     * Unlike the entry above, this has no app review check. Attempt types other than biometric or
     * passcode get the generic message.
     */
    SECONDARY_LOGIN_PASSWORD_CHANGED(
        value = 21,
        errorMessageProvider = { context, login, intent ->
            when (login.lastAttemptType) {
                Biometric ->
                    context.resources.getString(
                        R.string.wp_login_failed_password_changed_biometric,
                        login.getUsernameText(context),
                        login.getPasswordText(context)
                    )
                Passcode ->
                    context.resources.getString(
                        R.string.wp_login_failed_password_changed_passcode,
                        login.getUsernameText(context),
                        login.getPasswordText(context)
                    )
                else -> GENERIC_ERROR.getErrorMessage(context, login, intent)!!
            }
        }
    ),
    /**
     * With a custom password label, the override string takes the label text and the brand name.
     * Otherwise only the brand name is passed.
     */
    MAX_PASSWORD_EXCEEDED_CAN_RESET(
        value = 22,
        errorMessageProvider = { context, login, _ ->
            if (login.hasCustomPasswordLabel())
                context.resources.getString(
                    R.string.wp_login_max_attempts_exceeded_can_reset_password_override,
                    login.getPasswordText(context),
                    login.phonebookEntry.myChartBrandName
                )
            else
                context.resources.getString(
                    R.string.wp_login_max_attempts_exceeded_can_reset_password_default,
                    login.phonebookEntry.myChartBrandName
                )
        }
    ),
    MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(
        value = 23,
        errorMessageProvider = { context, login, _ ->
            if (login.hasCustomPasswordLabel())
                context.resources.getString(
                    R.string.wp_login_max_attempts_exceeded_cannot_reset_password_override,
                    login.getPasswordText(context)
                )
            else
                context.resources.getString(R.string.wp_login_max_attempts_exceeded_cannot_reset_password_default)
        }
    ),
    NETWORK_NOT_AVAILABLE(
        value = 24,
        errorTitleKey = R.string.wp_login_no_network_title,
        errorMessageProvider = { context, _, _ ->
            context.resources.getString(R.string.wp_login_no_network)
        }
    ),
    USER_CANCELED(value = 25),
    SERVER_OVERLOAD(
        value = 26,
        errorMessageProvider = { context, _, _ ->
            context.resources.getString(R.string.wp_login_failed_server_overload)
        }
    ),
    MUST_USE_PASSWORD(
        value = 7007,
        errorMessageProvider = { context, login, _ ->
            context.resources.getString(
                R.string.wp_login_failed_secondary_login_password_expired,
                login.getUsernameText(context),
                login.getPasswordText(context)
            )
        }
    ),
    /**
     * The remaining count is read from the Intent extra named by RemainingPasscodeAttemptsKey; a
     * null intent or a missing extra gives 0. With 3 remaining, the plural resource is chosen by
     * quantity 3 and formatted with "3". At 0 or below, the generic message is shown instead.
     */
    SECONDARY_LOGIN_INCORRECT_PASSCODE(
        value = 10000,
        errorMessageProvider = { context, login, intent ->
            val numAttemptsRemaining = intent?.getIntExtra(RemainingPasscodeAttemptsKey, 0) ?: 0
            if (numAttemptsRemaining > 0)
                context.resources.getQuantityString(
                    R.plurals.wp_login_wrong_passcode_attempts,
                    numAttemptsRemaining,
                    numAttemptsRemaining.toString()
                )
            else
                GENERIC_ERROR.getErrorMessage(context, login, intent)!!
        }
    ),
    SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED(
        value = 10001,
        errorMessageKey = R.string.wp_login_alert_passcode_wrong_no_more_tries
    ),
    /**
     * These entries, like UNKNOWN, SUCCESS, USER_CANCELED and TERMS_AND_CONDITION_DECLINED, set no
     * key or provider. Both getErrorMessage and getErrorTitle return null for them.
     */
    SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED(value = 10002),
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED(value = 10003),
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT(value = 10004),
    TERMS_AND_CONDITION_LOAD_FAILED(
        value = 10005,
        errorMessageKey = R.string.wp_terms_conditions_could_not_load
    ),
    TERMS_AND_CONDITION_DECLINED(value = 10006),
    SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION(
        value = 10007,
        errorMessageKey = R.string.wp_login_secondary_login_method_disabled_by_organization
    ),
    COULD_NOT_AUTHENTICATE_WITH_EPIC_ID(
        value = 10008,
        errorMessageKey = R.string.wp_login_could_not_authenticate_with_epic_id
    ),
    EPIC_ID_NO_LINKED_ACCOUNTS(
        value = 10009,
        errorMessageKey = R.string.wp_login_epic_id_no_linked_accounts
    );

    /**
     * A set message key takes priority, and the provider is asked only when the key is null. No
     * entry sets both, so at most one source applies, and null is returned when neither is set.
     */
    fun getErrorMessage(context: Context, org: OrganizationLogin, intent: Intent?): String? {
        return errorMessageKey?.let { context.resources.getString(it) }
            ?: errorMessageProvider?.getErrorString(context, org, intent)
    }

    /**
     * Uses the same key-then-provider order as getErrorMessage, applied to the title fields. The
     * Intent is only passed on for a provider's use.
     */
    fun getErrorTitle(context: Context, org: OrganizationLogin, intent: Intent?): String? {
        return errorTitleKey?.let { context.resources.getString(it) }
            ?: errorTitleProvider?.getErrorString(context, org, intent)
    }

    companion object {
        /**
         * Callers that want the remaining passcode attempts in the message must put them on the
         * Intent as an Int extra under this key.
         */
        const val RemainingPasscodeAttemptsKey = "RemainingPasscodeAttemptsKey"

        /**
         * Scans every entry in order. An integer with no entry, such as 9, returns UNKNOWN rather
         * than throwing.
         */
        @JvmStatic
        fun fromInt(value: Int): LoginResultCode =
            entries.firstOrNull { it.value == value } ?: UNKNOWN

        /**
         * A null status counts as a generic failure, not UNKNOWN, and any status not listed also
         * falls to GENERIC_ERROR. Only the codes named here can come out. Codes such as
         * NETWORK_NOT_AVAILABLE or USER_CANCELED are reached only through fromInt or direct use.
         */
        @JvmStatic
        fun getCodeForStatus(status: LoginStatus?): LoginResultCode =
            when (status) {
                null -> GENERIC_ERROR
                LoginStatus.Success -> SUCCESS
                LoginStatus.Failed -> USERNAME_PASSWORD_FAILED
                LoginStatus.PasswordExpired -> PASSWORD_EXPIRED
                LoginStatus.LoginInactive -> LOGIN_INACTIVE
                LoginStatus.LoginDeleted -> LOGIN_DELETED
                LoginStatus.LoginExpired -> LOGIN_EXPIRED
                // These statuses are not told apart in the result. Each one becomes
                // LOGIN_SERVER_ERROR and shows its message.
                LoginStatus.UnauthorizedWebsite,
                LoginStatus.NonHomeAccess,
                LoginStatus.ReHomeOrMergeInProgress,
                LoginStatus.RemotelyAuthorized,
                LoginStatus.RemoteAuthorizationFailed,
                LoginStatus.RemoteProxyLogin,
                LoginStatus.RemoteProxySelfLogin,
                LoginStatus.PointerMisMatch,
                LoginStatus.RedirectToHome,
                LoginStatus.LoginServerError -> LOGIN_SERVER_ERROR
                LoginStatus.ProxyOnly -> PROXY_ONLY
                LoginStatus.MaxAttemptsExceeded -> MAX_ATTEMPTS_EXCEEDED
                LoginStatus.AppVersionTooLow -> APP_VERSION_TOO_LOW
                // These four secondary-login statuses share one code. The message therefore
                // depends only on app review mode and the last attempt type, not on which status
                // occurred.
                LoginStatus.SecondaryLoginUnknownError,
                LoginStatus.SecondaryLoginInvalidAuthToken,
                LoginStatus.SecondaryLoginDeviceInActive,
                LoginStatus.SecondaryLoginDeviceNotFound -> SECONDARY_LOGIN_INVALID_AUTH_TOKEN
                LoginStatus.SecondaryLoginPasswordChanged -> SECONDARY_LOGIN_PASSWORD_CHANGED
                LoginStatus.SecondaryLoginDisabledByOrganization -> SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION
                else -> GENERIC_ERROR
            }
    }
}
