/*
 * Gives the host app its own enum of login results, where each entry wraps the LoginResultCode of
 * the same name. fromLoginResultCode turns an incoming code into its entry. getErrorMessage passes
 * the wrapped code to that code's own message builder, together with the organization that
 * WPAPIAuthentication recorded for the login, so the text follows the login component's rules.
 */
package epic.mychart.android.library.api.enums

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode
import epic.mychart.android.library.api.classes.WPAPIAuthentication

/**
 * The result of a login started through WPAPIAuthentication, as the host app sees it.
 */
enum class WPAPILoginResult(private val resultCode: LoginResultCode) {
    /**
     * fromLoginResultCode returns the first entry whose code matches. Every entry here wraps a
     * different code, so for any code that has an entry, exactly one entry can match.
     */
    UNKNOWN(LoginResultCode.UNKNOWN),
    SUCCESS(LoginResultCode.SUCCESS),
    EXPIRED_TEST_LIBRARY(LoginResultCode.EXPIRED_TEST_LIBRARY),
    WEBSERVICE_ERROR(LoginResultCode.WEBSERVICE_ERROR),
    GENERIC_ERROR(LoginResultCode.GENERIC_ERROR),
    MAX_ATTEMPTS_EXCEEDED(LoginResultCode.MAX_ATTEMPTS_EXCEEDED),
    MAX_PASSWORD_RESET_TRIES_REACHED(LoginResultCode.MAX_PASSWORD_RESET_TRIES_REACHED),
    READ_ONLY_SERVER(LoginResultCode.READ_ONLY_SERVER),
    PASSWORD_EXPIRED(LoginResultCode.PASSWORD_EXPIRED),
    TERMS_AND_CONDITION_FAILED(LoginResultCode.TERMS_AND_CONDITION_FAILED),
    TWO_FACTOR_FAILED(LoginResultCode.TWO_FACTOR_FAILED),
    PASSWORD_EXPIRED_FAILED(LoginResultCode.PASSWORD_EXPIRED_FAILED),
    USERNAME_PASSWORD_FAILED(LoginResultCode.USERNAME_PASSWORD_FAILED),
    LOGIN_INACTIVE(LoginResultCode.LOGIN_INACTIVE),
    LOGIN_DELETED(LoginResultCode.LOGIN_DELETED),
    LOGIN_EXPIRED(LoginResultCode.LOGIN_EXPIRED),
    LOGIN_SERVER_ERROR(LoginResultCode.LOGIN_SERVER_ERROR),
    PROXY_ONLY(LoginResultCode.PROXY_ONLY),
    APP_VERSION_TOO_LOW(LoginResultCode.APP_VERSION_TOO_LOW),
    SECONDARY_LOGIN_INVALID_AUTH_TOKEN(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN),
    SECONDARY_LOGIN_PASSWORD_CHANGED(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED),
    MAX_PASSWORD_EXCEEDED_CAN_RESET(LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET),
    MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET),
    NETWORK_NOT_AVAILABLE(LoginResultCode.NETWORK_NOT_AVAILABLE),
    USER_CANCELED(LoginResultCode.USER_CANCELED),
    SERVER_OVERLOAD(LoginResultCode.SERVER_OVERLOAD),
    MUST_USE_PASSWORD(LoginResultCode.MUST_USE_PASSWORD),
    SECONDARY_LOGIN_INCORRECT_PASSCODE(LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE),
    SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED(LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED),
    SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED(LoginResultCode.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED),
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED),
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT),
    TERMS_AND_CONDITION_LOAD_FAILED(LoginResultCode.TERMS_AND_CONDITION_LOAD_FAILED),
    TERMS_AND_CONDITION_DECLINED(LoginResultCode.TERMS_AND_CONDITION_DECLINED),
    SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION(LoginResultCode.SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION),
    COULD_NOT_AUTHENTICATE_WITH_EPIC_ID(LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID),
    EPIC_ID_NO_LINKED_ACCOUNTS(LoginResultCode.EPIC_ID_NO_LINKED_ACCOUNTS);

    /**
     * The message to show the user for this result, or null when there is none (a success, a
     * cancel). The text names the organization the login went to.
     */
    fun getErrorMessage(context: Context, data: Intent?): String? {
        // With no recorded login organization there is nothing for the text to name. The method
        // then returns null without asking the code for a message, whatever the result is.
        val organization = WPAPIAuthentication.loginOrganization ?: return null
        return resultCode.getErrorMessage(context, organization, data)
    }

    companion object {
        /**
         * Walks the entries in the order they are declared and returns the one wrapping code;
         * SUCCESS, for example, is found on the second comparison, after UNKNOWN. A code that no
         * entry wraps makes first throw NoSuchElementException, so every LoginResultCode that can
         * reach this method needs an entry here.
         */
        @JvmStatic
        fun fromLoginResultCode(code: LoginResultCode): WPAPILoginResult = entries.first { it.resultCode == code }
    }
}
