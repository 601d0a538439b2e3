/*
 * Completes the secondary login setup step of login. A success flag in the broadcast marks the
 * step done, may record that a passkey was used, marks secondary login as viewed and resumes the
 * login. Failure is reported as SECONDARY_LOGIN_INVALID_AUTH_TOKEN.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Receives the result from the Secondary Login Setup workflow
 */
class SecondaryLoginSetupBroadcastReceiver(private val data: AuthenticateResponse, private val loginRequest: IAuthenticationComponentAPI.LoginRequest) :
    BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManager.unregisterReceiver(context, this)
        // Clears LoginHelper's slot only when it still holds this instance.
        if (LoginHelper.secondaryLoginSetupBroadcastReceiver === this) {
            LoginHelper.secondaryLoginSetupBroadcastReceiver = null
        }

        // An absent extra reads as false and takes the failure branch.
        val isSuccessful = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE", false)

        if (isSuccessful) {
            data.loginState.setSecondaryLoginSetupSuccessful(true)

            // When the workflow reports that a passkey was created, the central login info's
            // passkey state becomes USED. A request without central login info is left unchanged.
            if(intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_PASSKEY_CREATED", false)) {
                loginRequest.centralLoginRequestInfo?.passkeyState = MyChartCentralLoginInfo.PasskeyState.USED
            }

            // A missing MyChart Ref API skips this call without stopping the login.
            getMyChartRefApi()?.setSecondaryLoginViewed()

            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            LoginHelper.handleError(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN, loginRequest)
        }
    }
}
