/*
 * A one-shot receiver that waits for branding settings to finish loading. It then marks that step
 * done in the shared login state and resumes the login flow through LoginHelper.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

/**
 * Receives the notification that the branding settings have been loaded
 */
class BrandingSettingsBroadcastReceiver(private val data: AuthenticateResponse, private val loginRequest: IAuthenticationComponentAPI.LoginRequest) :
    BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Unregisters itself first, so this instance handles at most one broadcast.
        BroadcastManager.unregisterReceiver(context, this)
        // Clears LoginHelper's slot only if the slot still holds this instance, so any newer
        // receiver stored there is left intact.
        if(LoginHelper.brandingSettingsBroadcastReceiver === this) LoginHelper.brandingSettingsBroadcastReceiver = null

        data.loginState.brandingSettingsLoadedDone = true

        LoginHelper.completeFullLogin(data, loginRequest)
    }
}
