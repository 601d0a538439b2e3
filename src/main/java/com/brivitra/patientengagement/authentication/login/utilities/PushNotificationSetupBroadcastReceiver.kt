/*
 * Resumes login once push notification setup has finished, without reading any result extra. Any
 * broadcast it gets marks setup successful, records that the notifications onboarding was viewed,
 * and calls back into LoginHelper.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Receives the notification that push notification setup has finished
 */
class PushNotificationSetupBroadcastReceiver(
    private val data: AuthenticateResponse,
    private val loginRequest: IAuthenticationComponentAPI.LoginRequest
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManager.unregisterReceiver(context, this)
        // Clears the shared slot only if it still refers to this receiver.
        if (LoginHelper.pushNotificationSetupBroadcastReceiver === this) {
            LoginHelper.pushNotificationSetupBroadcastReceiver = null
        }

        data.loginState.isPushNotificationSetupSuccessful = true
        // When no MyChart Ref API is available, this call is skipped and the login still
        // continues.
        getMyChartRefApi()?.setNotificationsOnboardingViewed()

        LoginHelper.completeFullLogin(data, loginRequest)
    }
}
