package com.brivitra.patientengagement.authentication.passkey

import android.app.Activity
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPublicKeyCredentialOption

/**
 * Asks the device's credential manager for a passkey, or to make one, with the WebAuthn request
 * JSON the server's options were turned into. The credential manager shows its own prompt over
 * [activity].
 */
internal class PasskeyCredentialManager(private val activity: Activity) {
    private val credentialManager = CredentialManager.create(activity)

    suspend fun getCredential(requestJson: String): GetCredentialResponse =
        credentialManager.getCredential(activity, GetCredentialRequest(listOf(GetPublicKeyCredentialOption(requestJson))))

    suspend fun createCredential(requestJson: String): CreatePublicKeyCredentialResponse =
        credentialManager.createCredential(activity, CreatePublicKeyCredentialRequest(requestJson)) as CreatePublicKeyCredentialResponse
}
