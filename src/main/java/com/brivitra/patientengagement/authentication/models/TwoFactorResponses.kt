package com.brivitra.patientengagement.authentication.models

import android.content.Context
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.enums.TwoFactorAuthenticationStatus
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryStatus
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.google.gson.annotations.SerializedName

/** The server's answer to a submitted two-factor code. */
class AuthenticateTwoFactorCodeResponse {
    @SerializedName("Status")
    var authenticationStatus: TwoFactorAuthenticationStatus = TwoFactorAuthenticationStatus.Unknown
}

/** The server's answer to a request to send a two-factor code. */
class DeliverTwoFactorCodeResponse {
    @SerializedName("Status")
    var deliveryStatus: TwoFactorDeliveryStatus = TwoFactorDeliveryStatus.Unknown
}

/** The server's answer to a request to skip two-factor authentication. */
class ExemptUserFromSecondaryValidationResponse {
    @SerializedName("Success")
    var success: Boolean = false
}

/** The server's answer to finishing the opt-in or opt-out workflow. */
class SubmitTwoFactorWorkflowResponse {
    @SerializedName("Success")
    var success: Boolean = false
}

/**
 * The server's answer to changed contact details for two-factor codes, which the user confirms
 * with their password.
 */
class VerifyTwoFactorContactInfoResponse {
    @SerializedName("Status")
    var status: Status = Status.Unknown

    enum class Status {
        @SerializedName("0") Unknown,
        @SerializedName("1") Success,
        @SerializedName("2") InvalidPassword,
        @SerializedName("3") InvalidEmail,
        @SerializedName("4") InvalidPhone,
        @SerializedName("5") MustLogout
    }

    fun wasSuccessful(): Boolean = status == Status.Success

    /** Too many wrong passwords end the session. */
    fun mustLogout(): Boolean = status == Status.MustLogout

    fun getTitleForErrorMessage(context: Context?): String =
        if (mustLogout() && context != null) context.getString(R.string.wp_two_factor_error_must_logout_title) else ""

    fun getErrorMessage(context: Context?, workflow: TwoFactorWorkflow): String {
        context ?: return ""
        return when (status) {
            Status.InvalidPassword -> context.getString(R.string.wp_two_factor_error_invalid_password)
            Status.InvalidEmail -> context.getString(R.string.wp_two_factor_error_invalid_email)
            Status.InvalidPhone -> context.getString(R.string.wp_two_factor_error_invalid_phone)
            Status.MustLogout -> context.getString(
                if (workflow.isPostLoginWorkflow()) R.string.wp_two_factor_error_must_logout_message
                else R.string.wp_two_factor_error_must_login_again_message
            )
            else -> context.getString(R.string.wp_two_factor_error_unknown)
        }
    }
}
