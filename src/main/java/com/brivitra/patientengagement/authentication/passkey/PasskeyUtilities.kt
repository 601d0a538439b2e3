package com.brivitra.patientengagement.authentication.passkey

import android.app.Activity
import androidx.credentials.PublicKeyCredential
import com.brivitra.patientengagement.authentication.models.CreatePasskeyResponse
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyCreateParamsResponse
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.PasskeyCreationResult
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.webservice.IWebService
import com.google.gson.JsonObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object PasskeyUtilities {

    /**
     * Returns NotAllowedError outside the external app, NetworkError if the get params can't be
     * fetched, PromptError if the prompt returns nothing, and CredentialError if no usable
     * public-key response comes back.
     */
    internal suspend fun launchPasskeyFlow(
        activity: Activity,
        entry: IPEPhonebookEntry?,
        accessToken: String?,
        promptListener: ((hasKeys: Boolean) -> Unit)? = null
    ): PasskeyCredentialResult {
        if (!isExternalApp()) {
            return PasskeyCredentialResult.NotAllowedError
        }

        val manager = PasskeyCredentialManager(activity)

        // Fetch the get params for the passkey.
        var paramsResponse = fetchGetParams(entry, accessToken) ?: return PasskeyCredentialResult.NetworkError

        // Determine whether the user has existing passkeys which can be used to sign in.
        if (!accessToken.isNullOrBlank()) {
            val allowCredentials = paramsResponse.allowCredentials
            // A null allowCredentials counts as zero. This check applies only when an access token
            // is present; without one, the prompt proceeds even with no listed keys.
            if ((allowCredentials?.size ?: 0) < 1) {
                // The listener hears false before the early return, so it is called once on this
                // path too.
                promptListener?.invoke(false)
                return PasskeyCredentialResult.NoPasskeysError
            }
        }

        // With a token, this point is reached only when keys exist, so the listener then always
        // receives true.
        promptListener?.invoke((paramsResponse.allowCredentials?.size ?: 0) > 0)

        val credentialGetRequest = toGetRequestJson(paramsResponse)
        val passkeyCredentialResponse = getCredential(manager, credentialGetRequest) ?: return PasskeyCredentialResult.PromptError

        // A credential that isn't a PublicKeyCredential gives null here and ends in
        // CredentialError.
        val credentialJson = (passkeyCredentialResponse.credential as? PublicKeyCredential)?.authenticationResponseJson
        if (credentialJson != null) {
            val credential = parseCredential(credentialJson) ?: return PasskeyCredentialResult.CredentialError

            // The session affinity cookie from the get-params response is returned along with the
            // credential.
            return PasskeyCredentialResult.Success(credential, paramsResponse.sessionAffinityCookieFromResponse)
        }

        return PasskeyCredentialResult.CredentialError
    }

    // Runs the service and resumes with its response, or null if the request fails.
    private suspend fun requestCreateParams(
        service: IWebService
    ): GeneratePasskeyCreateParamsResponse? = suspendCoroutine { facade ->
        try {
            // Both listeners are attached before run(). An exception thrown by run() itself also
            // resumes with null.
            service.setCompleteListener { obj ->
                facade.resume(obj as GeneratePasskeyCreateParamsResponse?)
            }
                .setErrorListener { facade.resume(null) }
                .run()
        } catch (e: Exception) {
            facade.resume(null)
        }
    }

    // Runs the service and resumes with its response, or null if the request fails.
    private suspend fun requestGetParams(
        service: IWebService
    ): GeneratePasskeyGetParamsResponse? = suspendCoroutine { facade ->
        try {
            service.setCompleteListener { obj ->
                facade.resume(obj as GeneratePasskeyGetParamsResponse?)
            }
                .setErrorListener { facade.resume(null) }
                .run()
        } catch (e: Exception) {
            facade.resume(null)
        }
    }

    private suspend fun requestCreatePasskey(
        service: IWebService,
        passkeyCredential: JsonObject
    ): PasskeyCreationResult {
        // The credential body must be set before run() sends the request.
        service.setPostData(passkeyCredential)
        return suspendCoroutine { facade ->
            try {
                service.setCompleteListener {
                    val response = it as CreatePasskeyResponse
                    if (response.success) {
                        facade.resume(PasskeyCreationResult.SUCCESS)
                    }
                    else {
                        // Check if the network request failed because the auth has expired.
                        if (response.authExpired) {
                            facade.resume(PasskeyCreationResult.AUTH_EXPIRATION)
                        } else {
                            facade.resume(PasskeyCreationResult.FAILURE)
                        }
                    }
                }
                    .setErrorListener { facade.resume(PasskeyCreationResult.FAILURE) }
                    .run()
            } catch (e: Exception) {
                facade.resume(PasskeyCreationResult.FAILURE)
            }
        }
    }
}
