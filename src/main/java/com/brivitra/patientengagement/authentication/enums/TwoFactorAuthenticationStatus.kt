/*
 * Maps the server's numeric two-factor result to constants. It turns each constant into the title
 * and message that the two-factor screens show, reading strings from the given context and
 * returning null when there is no context.
 */
package com.brivitra.patientengagement.authentication.enums

import android.content.Context
import com.brivitra.patientengagement.authentication.R
import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a submitted two-factor code.
 */
enum class TwoFactorAuthenticationStatus(val value: Int) {
    /**
     * Gson reads the status by these serialized names, so the JSON value 3 maps to CodeExpired;
     * value repeats the same number for code.
     */
    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    Success(1),

    @SerializedName("2")
    InvalidCode(2),

    @SerializedName("3")
    CodeExpired(3),

    @SerializedName("4")
    AccountDisabled(4),

    @SerializedName("5")
    MustLogout(5);

    /**
     * Only the statuses that end the workflow have a title.
     */
    fun getTitleForErrorMessage(context: Context?): String? {
        context ?: return null
        return when (this) {
            AccountDisabled -> context.getString(R.string.wp_two_factor_error_account_disabled_title)
            MustLogout -> context.getString(R.string.wp_two_factor_error_must_logout_title)
            else -> null
        }
    }

    fun getErrorMessage(context: Context?, workflow: TwoFactorWorkflow): String? {
        context ?: return null
        // This when covers every constant with no else, so a new status won't compile until it
        // gets a message. MustLogout gets the logout text only for OPT_IN and OPT_OUT; every other
        // workflow gets the log-in-again text.
        return when (this) {
            Success -> null
            InvalidCode -> context.getString(R.string.wp_two_factor_error_invalid_code)
            CodeExpired -> context.getString(R.string.wp_two_factor_error_code_expired)
            AccountDisabled -> context.getString(R.string.wp_two_factor_error_account_disabled_message)
            MustLogout -> context.getString(
                if (workflow.isPostLoginWorkflow()) R.string.wp_two_factor_error_must_logout_message
                else R.string.wp_two_factor_error_must_login_again_message
            )
            Unknown -> context.getString(R.string.wp_two_factor_error_generic)
        }
    }
}
