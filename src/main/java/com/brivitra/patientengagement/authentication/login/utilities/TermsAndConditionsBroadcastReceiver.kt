/*
 * Resumes login after the terms and conditions workflow. Success, signaled by a boolean extra,
 * sets the matching flag in the shared login state and calls completeFullLogin; anything else ends
 * the login as USER_CANCELED.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Receives the result from the terms and conditions workflow
 */
class TermsAndConditionsBroadcastReceiver(private val data: AuthenticateResponse, private val loginRequest: IAuthenticationComponentAPI.LoginRequest) :
    BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Unregistering first means this receiver handles at most one broadcast.
        BroadcastManager.unregisterReceiver(context, this)
        // The slot is cleared only when LoginHelper still holds this exact instance.
        if(LoginHelper.termsAndConditionsBroadcastReceiver === this) LoginHelper.termsAndConditionsBroadcastReceiver = null
        // An absent extra reads as false and therefore also ends in USER_CANCELED.
        val isSuccessful = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE", false)
        if (isSuccessful) {
            data.loginState.isTermsAndConditionsSuccessful = true

            LoginHelper.completeFullLogin(data, loginRequest)
        } else {
            LoginHelper.handleError(LoginResultCode.USER_CANCELED, loginRequest)
        }
    }
}
