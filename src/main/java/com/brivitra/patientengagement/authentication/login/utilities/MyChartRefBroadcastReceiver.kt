/*
 * Waits for the MyChart Ref async login tasks to report back and records any launch deep link on
 * LoginHelper. Depending on a completion flag in the broadcast, it then either resumes the full
 * login or fails it with a generic error.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Receives the result from MyChart Ref async login operations
 */
class MyChartRefBroadcastReceiver(private val data: AuthenticateResponse, private val loginRequest: IAuthenticationComponentAPI.LoginRequest) :
    BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManager.unregisterReceiver(context, this)
        if (LoginHelper.mychartRefBroadcastReceiver === this) {
            LoginHelper.mychartRefBroadcastReceiver = null
        }

        // This is stored before the success check, so a deep link is kept even when the tasks
        // fail. A missing extra, or one that is not an IDeepLink, sets it to null.
        LoginHelper.deepLinkForLaunch = intent.getSerializableExtraCompat("DeepLinkMainActivity_launchDeepLink", java.io.Serializable::class.java) as? IDeepLink
        // An absent extra reads as false and counts as failure.
        val isSuccessful = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", false)
        if (isSuccessful) {
            data.loginState.isMyChartRefAsyncLoginDone = true

            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            // On failure the login state is left untouched, and the login ends with GENERIC_ERROR.
            LoginHelper.handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
        }
    }
}
