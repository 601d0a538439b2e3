/*
 * Receives the two-factor workflow's result. It either marks two-factor done in the login state
 * and resumes the login, or fails the login with a code chosen from a second cancel flag.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Receives the result from the two-factor authentication workflow
 */
class TwoFactorAuthenticationBroadcastReceiver(
    private val data: AuthenticateResponse,
    private val loginRequest: IAuthenticationComponentAPI.LoginRequest
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManager.unregisterReceiver(context, this)
        // The slot is cleared only if it still holds this receiver.
        if(LoginHelper.twoFactorAuthenticationBroadcastReceiver === this) LoginHelper.twoFactorAuthenticationBroadcastReceiver = null
        val isSuccessful = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", false)
        // This flag only matters when the workflow did not succeed, where it picks the failure
        // code.
        val userCanceled = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", false)
        if (isSuccessful) {
            data.loginState.setTwoFactorSuccessful(true)

            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            // For example, success false with canceled true gives USER_CANCELED. Both false, or a
            // broadcast lacking both extras, gives TWO_FACTOR_FAILED.
            LoginHelper.handleError(if(userCanceled) LoginResultCode.USER_CANCELED else LoginResultCode.TWO_FACTOR_FAILED, loginRequest)
        }
    }
}
