package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import com.brivitra.patientengagement.authentication.R

/**
 * The statuses a single sign-on error page reports, by name.
 */
enum class SamlError(private val messageKey: Int) {
    USER_NOT_FOUND(R.string.wp_sso_error_user_not_found),
    ACCOUNT_NOT_LINKED(R.string.wp_sso_error_account_not_linked),
    ACCESS_DENIED(R.string.wp_sso_error_access_denied),
    UNKNOWN_ERROR(R.string.wp_sso_error_unknown);

    /**
     * The message with the status name as its error code. When the user is still signed in to the
     * identity provider ([samlLoggedIn] names it), the message says so.
     */
    fun getErrorMessageWithCode(context: Context, samlLoggedIn: String?): String? {
        val message = context.getString(R.string.wp_sso_error_with_code, context.getString(messageKey), name)
        return if (samlLoggedIn.isNullOrBlank()) message
        else message + "\n" + context.getString(R.string.wp_sso_error_still_signed_in)
    }
}
