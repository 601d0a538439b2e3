/*
 * Handles the end of the password change workflow. On success it marks the password step done in
 * the login state and resumes the login; otherwise it reports PASSWORD_EXPIRED_FAILED.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Receives the result from the password change workflow.
 */
class PasswordChangeBroadcastReceiver(private val data: AuthenticateResponse, private val loginRequest: IAuthenticationComponentAPI.LoginRequest) :
    BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManager.unregisterReceiver(context, this)
        // Clears LoginHelper's reference only while it is still this instance, so a replacement
        // receiver is not dropped.
        if(LoginHelper.passwordChangeBroadcastReceiver === this) LoginHelper.passwordChangeBroadcastReceiver = null
        // A broadcast without this extra defaults to false and is treated as a failed change.
        val isSuccessful = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE", false)

        if (isSuccessful) {
            data.loginState.setPasswordExpiredSuccessful(true)

            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            LoginHelper.handleError(LoginResultCode.PASSWORD_EXPIRED_FAILED, loginRequest)
        }
    }
}
