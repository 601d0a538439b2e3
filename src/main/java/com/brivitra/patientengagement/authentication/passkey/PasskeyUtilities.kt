/*
 * Drives passkey sign-in and passkey creation by fetching parameters from the authentication web
 * service, turning them into the JSON that the credential manager expects, and turning the
 * device's JSON answer back into request models. Sign-in runs fetchGetParams, then
 * toGetRequestJson, then getCredential, then parseCredential, and reports the outcome as a
 * PasskeyCredentialResult. Creation runs fetchCreateParams, then toCreateRequestJson, then
 * createCredential, then parseCreatePasskeyRequest, then sendCreatePasskeyRequest. Identifiers and
 * challenges are re-encoded between the service's form and the credential manager's form on the
 * way in and on the way out. The object keeps no state between calls; each step creates its own
 * provider, manager or Json instance.
 */
package com.brivitra.patientengagement.authentication.passkey

import android.app.Activity
import android.net.Uri
import android.util.Log
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import com.brivitra.patientengagement.authentication.AuthenticationWebServiceFactory
import com.brivitra.patientengagement.authentication.login.models.AuthenticatorAssertion
import com.brivitra.patientengagement.authentication.login.models.PasskeyCredential
import com.brivitra.patientengagement.authentication.models.AuthenticatorExcludedCredential
import com.brivitra.patientengagement.authentication.models.CreatePasskeyRequest
import com.brivitra.patientengagement.authentication.models.CreatePasskeyResponse
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyCreateParamsResponse
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsRequest
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsResponse
import com.brivitra.patientengagement.authentication.models.PasskeyCredentialDescriptor
import com.brivitra.patientengagement.authentication.models.PublicKeyCredParams
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.PasskeyCreationResult
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtilsKt
import com.brivitra.patientengagement.core.webservice.IWebService
import com.google.gson.JsonObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Helper class for holding misc passkey utilities
 */
object PasskeyUtilities {

    /**
     * Utility function to determine if passkey login is available for the current user.
     *
     * @return True if passkey is enabled, false otherwise.
     */
    @JvmStatic
    fun isPasskeyEnabled() : Boolean {
        // Is the app self-submitted?
        val isSelfSubmittedApp = applicationApi?.isSelfSubmittedApp ?: true

        // Does the current user's organization support passkeys and MyChart Central, and may the user change their password?
        val userContext = applicationApi?.currentUserContext
        // Starts false so that a missing user context or organization disables passkeys. The
        // feature flags and the PASSWORDCHANGE security point must all hold, and a null user
        // counts as lacking the security point.
        var orgSupportsPasskey = false
        if (userContext != null) {
            val org = userContext.organization
            if (org != null) {
                orgSupportsPasskey = org.isFeatureAvailable(SupportedFeature.PASSKEY_LOGIN) && (userContext.user
                    ?.hasSecurityPoint("PASSWORDCHANGE")
                    ?: false) && org.isFeatureAvailable(
                    SupportedFeature.MYCHART_CENTRAL)
            }
        }

        // Both conditions are required. With no applicationApi the app counts as self-submitted,
        // so the result is false even when the organization supports passkeys.
        return orgSupportsPasskey && !isSelfSubmittedApp
    }

    /**
     * Returns true only when applicationApi exists and reports a non-self-submitted app. It is the
     * same app check as isPasskeyEnabled but skips the organization and user checks, so the
     * internal launchPasskeyFlow can run before a user context exists.
     */
    private fun isExternalApp() : Boolean {
        val isSelfSubmittedApp = applicationApi?.isSelfSubmittedApp ?: true

        return !isSelfSubmittedApp
    }

    /**
     * Closed set of sign-in outcomes, so callers can handle every case with an exhaustive when.
     */
    sealed class PasskeyCredentialResult {
        data object CredentialError : PasskeyCredentialResult()
        data object NetworkError : PasskeyCredentialResult()
        data object NoPasskeysError : PasskeyCredentialResult()
        data object NotAllowedError : PasskeyCredentialResult()
        data object PromptError : PasskeyCredentialResult()
        /**
         * The cookie is null from the callback-based flow. The internal flow copies it from the
         * get-params response.
         */
        data class Success(
            val passkeyCredential: PasskeyCredential,
            val sessionAffinityCookie: String?
        ) : PasskeyCredentialResult()
        data object UnknownError : PasskeyCredentialResult()
    }

    /**
     * Represents the parsed top-level JSON payload of the credential response.
     */
    @Serializable
    data class PasskeyCredentialResponseJson(
        val id: String? = null,
        val type: String? = null,
        val rawId: String? = null,
        val response: PasskeyCredentialResponseJsonInner? = null
    )

    /**
     * Represents the inner 'response' object of the passkey JSON payload.
     */
    @Serializable
    data class PasskeyCredentialResponseJsonInner(
        val clientDataJSON: String? = null,
        val authenticatorData: String? = null,
        val signature: String? = null,
        val userHandle: String? = null
    )

    /**
     * Starts a passkey login flow by fetching the assertion parameters for the given
     * phonebook entry and asking the credential manager for a matching passkey.
     * @param phonebookEntry The organization the user is logging in to
     * @param activity The current activity for presenting the passkey flow
     * @param callback Receives the result of the passkey assertion
     * @param datKey Sent to the service with the parameter request
     */
    suspend fun launchPasskeyFlow(
        phonebookEntry: IPEPhonebookEntry,
        activity: Activity,
        callback: (PasskeyCredentialResult) -> Unit,
        datKey: String
    ) {
        /**
         * The callback receives exactly one of three results: NetworkError when no parameters come
         * back, CredentialError when the device returns nothing usable, or Success with a null
         * cookie.
         */
        coroutineScope {
            val getParamsResponse = fetchGetParams(phonebookEntry, datKey)
            if (getParamsResponse != null) {
                val getParamsRequestJson =
                    toGetRequestJson(getParamsResponse)
                // getCredential returns null on any thrown error, so a cancelled or failed prompt
                // ends up as CredentialError here, not as PromptError.
                val credentialResponse =
                    getCredential(PasskeyCredentialManager(activity), getParamsRequestJson)
                // Only a PublicKeyCredential carries authenticationResponseJson. Any other
                // credential type, a missing response or a failed parse all leave this null.
                val passkeyCredential = (credentialResponse?.credential as? PublicKeyCredential)
                    ?.authenticationResponseJson
                    ?.let { parseCredential(it) }

                if (passkeyCredential != null) {
                    callback(PasskeyCredentialResult.Success(passkeyCredential, null))
                } else callback(PasskeyCredentialResult.CredentialError)
            } else callback(PasskeyCredentialResult.NetworkError)
        }
    }

    /**
     * A two-step flow for creating a passkey for a user.
     * First the endpoint is called to retrieve parameters required to create the passkey,
     * then the credential is created on the device, and the resulting data is sent in a
     * second call to "save" the passkey data
     *
     * Returns [IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE] on an error in step 1 or 2
     * Returns [IAuthenticationComponentAPI.PasskeyCreationResult.AUTH_EXPIRATION] when the auth has expired
     * @param activity context for passkey creation
     * @param context a valid [UserContext] for current user
     * @return [IAuthenticationComponentAPI.PasskeyCreationResult]
     */
    @JvmStatic
    suspend fun createPasskey(
        activity: Activity,
        context: UserContext
    ): IAuthenticationComponentAPI.PasskeyCreationResult = coroutineScope {
        // Checks before any network call, so a user or app without passkey support never reaches
        // the service or the device prompt.
        if (!isPasskeyEnabled()) return@coroutineScope IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE

        val passkeyCredentialManager = PasskeyCredentialManager(activity)
        // A null response (request failed) and an expired session are kept apart. Only the
        // authExpired flag yields AUTH_EXPIRATION.
        val createParams = fetchCreateParams(context) ?: return@coroutineScope IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE
        if (createParams.authExpired) return@coroutineScope IAuthenticationComponentAPI.PasskeyCreationResult.AUTH_EXPIRATION
        val createRequestJson = toCreateRequestJson(createParams)

        // A null here covers both a device-side CreateCredentialException and any other error from
        // the credential manager.
        val createCredentialResponse = createCredential(passkeyCredentialManager, createRequestJson) ?: return@coroutineScope IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE
        val registrationResponseJson = createCredentialResponse.registrationResponseJson
        val createPasskeyRequest =
            parseCreatePasskeyRequest(registrationResponseJson)
        // The final result comes from the service's answer to the save request.
        return@coroutineScope sendCreatePasskeyRequest(context, createPasskeyRequest)
    }

    /**
     * Mirrors the registration JSON returned by the credential manager. parseCreatePasskeyRequest
     * reads only rawId and the inner response fields.
     */
    @Serializable
    data class CreatePublicKeyCredentialResponseJson(
        val id: String? = null,
        val type: String? = null,
        val rawId: String? = null,
        val response: CreatePublicKeyCredentialResponseJsonInner? = null
    )

    /**
     * Holds the two encoded blobs the service needs to register the new passkey.
     */
    @Serializable
    data class CreatePublicKeyCredentialResponseJsonInner(
        val clientDataJSON: String? = null,
        val attestationObject: String? = null
    )

    /**
     * Builds the save request from the device's registration JSON and attaches the device name
     * from applicationApi, which may be null.
     */
    private fun parseCreatePasskeyRequest(registrationResponseJson: String): CreatePasskeyRequest {
        /**
         * ignoreUnknownKeys lets decoding skip fields the data classes do not declare, such as
         * clientExtensionResults, instead of throwing.
         */
        val json = Json {
            ignoreUnknownKeys = true
        }

        /**
         * Every field defaults to null, so a payload without rawId or response still decodes and
         * passes nulls to base64UrlToBase64.
         */
        val createPublicKeyCredentialResponse = json.decodeFromString<CreatePublicKeyCredentialResponseJson>(registrationResponseJson)
        return CreatePasskeyRequest(
            PublicKeyCredentialId = StringUtilsKt.Companion.base64UrlToBase64(createPublicKeyCredentialResponse.rawId),
            AttestationObject = StringUtilsKt.Companion.base64UrlToBase64(createPublicKeyCredentialResponse.response?.attestationObject),
            ClientDataJSON = StringUtilsKt.Companion.base64UrlToBase64(createPublicKeyCredentialResponse.response?.clientDataJSON),
            DeviceFriendlyName = applicationApi?.deviceName
        )
    }

    /**
     * Turns every failure into null so that callers can map "no credential" to their own result
     * type.
     */
    private suspend fun getCredential(
        passkeyCredentialManager: PasskeyCredentialManager,
        getParamsRequestJson: String
    ): GetCredentialResponse? {
        return try {
            passkeyCredentialManager.getCredential(getParamsRequestJson)
        } catch (e: GetCredentialException) {
            // GetCredentialException is caught first so that its type and errorMessage show up in
            // the debug log. Any other Throwable is logged with its message only.
            val errorMessage = e.errorMessage
            Log.d("PasskeyUtilities", "Error: $errorMessage w type: ${e.type} w obj: $e")
            return null
        } catch (e: Throwable) {
            Log.d("PasskeyUtilities", "Error: ${e.message}")
            return null
        }
    }

    /**
     * Same error handling as getCredential, but for registration.
     */
    private suspend fun createCredential(
        passkeyCredentialManager: PasskeyCredentialManager,
        createRequestJson: String
    ): CreatePublicKeyCredentialResponse? {
        return try {
            passkeyCredentialManager.createCredential(createRequestJson)
        } catch (e: CreateCredentialException) {
            val errorMessage = e.errorMessage
            Log.d("PasskeyUtilities", "Error: $errorMessage w type: ${e.type} w obj: $e")
            return null
        } catch (e: Throwable) {
            Log.d("PasskeyUtilities", "Error: ${e.message}")
            return null
        }
    }

    /**
     * Returns null without a network call when there is no phonebook entry, which the callers
     * report as NetworkError.
     */
    private suspend fun fetchGetParams(
        entry: IPEPhonebookEntry?,
        datKey: String?
    ): GeneratePasskeyGetParamsResponse? {
        if (entry == null) {
            return null
        }

        // The request identifies the app and device, passes datKey through unchanged, and sends
        // the entry's websiteName as origin.
        val passkeyProvider = AuthenticationWebServiceFactory.getInstance().generatePasskeyGetParams(
            null,
            GeneratePasskeyGetParamsRequest(
                applicationId = applicationApi?.applicationId,
                uniqueDeviceId = applicationApi?.deviceUId,
                datKey = datKey,
                origin = entry.websiteName
            )
        )

        // The suffix is appended to the raw url string before the path is joined. For example, url
        // "base" becomes "base_2025/Passkey/GeneratePasskeyGetParams".
        var path = entry.url

        path += "_2025"

        // appendEncodedPath puts a "/" separator between the segments and does not escape them, so
        // the url must already be encoded.
        val uri = Uri.Builder()
            .encodedPath(path)
            .appendEncodedPath("Passkey/GeneratePasskeyGetParams")
            .build()

        // The URL must be set before execute, or the provider has no endpoint to call.
        passkeyProvider.setUrl(uri.toString())

        // execute runs on the IO dispatcher, so the network call does not run on the caller's
        // thread, which may be the main thread when started from an activity.
        return withContext(Dispatchers.IO) {
            passkeyProvider.execute()
        }
    }

    /**
     * Unlike fetchGetParams, this uses the signed-in user's context and needs no URL override.
     */
    private suspend fun fetchCreateParams(
        userContext: UserContext
    ): GeneratePasskeyCreateParamsResponse? {
        val passkeyProvider = AuthenticationWebServiceFactory.getInstance().generatePasskeyCreateParams(
            userContext
        )

        return withContext(Dispatchers.IO) {
            passkeyProvider.execute()
        }
    }

    /**
     * Sends the parsed registration and returns the provider's PasskeyCreationResult directly.
     */
    private suspend fun sendCreatePasskeyRequest(
        userContext: UserContext,
        createPasskeyRequest: CreatePasskeyRequest
    ): IAuthenticationComponentAPI.PasskeyCreationResult {
        val passkeyProvider = AuthenticationWebServiceFactory.getInstance().createPasskey(
            userContext,
            createPasskeyRequest
        )

        return withContext(Dispatchers.IO) {
            passkeyProvider.execute()
        }
    }

    /**
     * Parses the credential manager's authentication response JSON into a PasskeyCredential.
     * @param jsonString The raw authentication response JSON.
     * @return A PasskeyCredential, or null if a required field is missing or blank.
     */
    private fun parseCredential(jsonString: String): PasskeyCredential? {
        // A new lenient parser is made on each call. Without ignoreUnknownKeys, extra fields in
        // the authentication response would make decoding throw.
        val json = Json {
            ignoreUnknownKeys = true
        }


        val jsonData = json.decodeFromString<PasskeyCredentialResponseJson>(jsonString)
        // rawId is re-encoded before the blank check, so a missing rawId is rejected through the
        // result of base64UrlToBase64.
        val rawId = StringUtilsKt.Companion.base64UrlToBase64(jsonData.rawId)
        val type = jsonData.type
        val id = jsonData.id

        // All identifiers are required
        if (type.isNullOrBlank() || id.isNullOrBlank() || rawId.isNullOrBlank()) return null

        val response = jsonData.response
        val clientDataJSON = response?.clientDataJSON
        val authenticatorData = response?.authenticatorData
        val signature = response?.signature

        // The three signed parts are required. userHandle is not checked, so a response without
        // one still yields a credential.
        if (clientDataJSON.isNullOrBlank() || authenticatorData.isNullOrBlank() || signature.isNullOrBlank()) return null

        return PasskeyCredential(
            type = type,
            id = id,
            rawId = rawId,
            response = AuthenticatorAssertion(
                clientDataJson = StringUtilsKt.Companion.base64UrlToBase64(clientDataJSON),
                authenticatorData = StringUtilsKt.Companion.base64UrlToBase64(authenticatorData),
                signature = StringUtilsKt.Companion.base64UrlToBase64(signature),
                userHandle = StringUtilsKt.Companion.base64UrlToBase64(response.userHandle)
            )
        )
    }

    /**
     * These helpers write the key only when the value is non-null, so a null field is left out of
     * the JSON instead of being written as JSON null.
     */
    private fun JsonObjectBuilder.putOptionalString(key: String, value: String?) = value?.let { put(key, it) }
    private fun JsonObjectBuilder.putOptionalInteger(key: String, value: Int?) = value?.let { put(key, it) }
    private fun JsonObjectBuilder.putOptionalBoolean(key: String, value: Boolean?) = value?.let { put(key, it) }

    /**
     * Writes the user entity. The id is re-encoded with base64ToBase64Url, and missing fields are
     * omitted.
     */
    private fun putUserParams(response: GeneratePasskeyCreateParamsResponse, jsonBuilder: JsonObjectBuilder) {
        jsonBuilder.apply {
            val entity = response.user
            putOptionalString(
                "id",
                StringUtilsKt.Companion.base64ToBase64Url(entity?.id)
            )
            putOptionalString("name", entity?.name)
            putOptionalString("displayName", entity?.displayName)
        }
    }

    /**
     * A null selection object leaves the enclosing authenticatorSelection as an empty object.
     */
    private fun putAuthenticatorSelection(response: GeneratePasskeyCreateParamsResponse, jsonBuilder: JsonObjectBuilder) {
        jsonBuilder.apply {
            val selectionParams = response.authenticatorSelectionParams
            putOptionalString("authenticatorAttachment", selectionParams?.authenticatorAttachment)
            putOptionalBoolean("requireResidentKey", selectionParams?.requireResidentKey)
            putOptionalString("residentKey", selectionParams?.residentKey)
            putOptionalString("userVerification", selectionParams?.userVerification)
        }
    }

    /**
     * One JSON object is added for each excluded credential, in list order. A null list leaves the
     * array empty.
     */
    private fun putExcludeCredentials(response: GeneratePasskeyCreateParamsResponse, jsonBuilder: JsonArrayBuilder) {
        jsonBuilder.apply {
            response.excludeCredentials?.forEach { cred ->
                addJsonObject {
                    putExcludedCredential(cred, this)
                }
            }
        }
    }

    /**
     * Writes the relying party id and name, leaving out any that are null.
     */
    private fun putRelyingParty(response: GeneratePasskeyCreateParamsResponse, jsonBuilder: JsonObjectBuilder) {
        jsonBuilder.apply {
            val rp = response.relyingParty
            putOptionalString("id", rp?.id)
            putOptionalString("name", rp?.name)
        }
    }

    /**
     * Keeps the service's algorithm order. For example, params [{public-key, -7}] produce
     * [{"type":"public-key","alg":-7}].
     */
    private fun putPubKeyCredParams(response: GeneratePasskeyCreateParamsResponse, jsonBuilder: JsonArrayBuilder) {
        jsonBuilder.apply {
            response.publicKeyCredParams?.forEach { credParam ->
                addJsonObject {
                    putPubKeyCredParam(credParam, this)
                }
            }
        }
    }

    /**
     * The id is re-encoded with base64ToBase64Url, in the same way as the allowCredentials ids on
     * the sign-in side.
     */
    private fun putExcludedCredential(credential: AuthenticatorExcludedCredential, jsonBuilder: JsonObjectBuilder) {
        jsonBuilder.apply {
            putOptionalString(
                "id",
                StringUtilsKt.Companion.base64ToBase64Url(credential.id)
            )
            putOptionalString("type", credential.type)
        }
    }

    /**
     * alg is written as a JSON number, not a string.
     */
    private fun putPubKeyCredParam(credParam: PublicKeyCredParams, jsonBuilder: JsonObjectBuilder) {
        jsonBuilder.apply {
            putOptionalString("type", credParam.type)
            putOptionalInteger("alg", credParam.alg)
        }
    }

    /**
     * Serializes a GeneratePasskeyCreateParamsResponse back to the raw JSON string
     * required by the standard PKC CreateRequest object.
     */
    private fun toCreateRequestJson(response: GeneratePasskeyCreateParamsResponse): String {
        // Nested containers are always written, even when their source is null. For example, a
        // response with null excludeCredentials and null attestation produces
        // "excludeCredentials":[] and no attestation key.
        return buildJsonObject {
            putOptionalString("attestation", response.attestation)
            putJsonObject("authenticatorSelection") {
                putAuthenticatorSelection(response, this)
            }
            // The challenge is re-encoded with base64ToBase64Url before it goes to the credential
            // manager, and the inverse conversion is applied to the values that come back.
            putOptionalString(
                "challenge",
                StringUtilsKt.Companion.base64ToBase64Url(response.challenge)
            )
            putJsonArray("excludeCredentials") {
                putExcludeCredentials(response, this)
            }
            putJsonArray("pubKeyCredParams") {
                putPubKeyCredParams(response, this)
            }
            putJsonObject("rp") {
                putRelyingParty(response, this)
            }
            putOptionalInteger("timeout", response.timeout)
            putJsonObject("user") {
                putUserParams(response, this)
            }
        }.toString()
    }

    /**
     * A null allowCredentials list from the service yields an empty JSON array.
     */
    private fun putAllowCredentials(response: GeneratePasskeyGetParamsResponse, jsonArrayBuilder: JsonArrayBuilder) {
        jsonArrayBuilder.apply {
            response.allowCredentials?.forEach { cred ->
                addJsonObject {
                    putAllowCredential(cred, this)
                }
            }
        }
    }

    /**
     * Each descriptor keeps only id and type. Descriptor fields not written here are dropped.
     */
    private fun putAllowCredential(credential: PasskeyCredentialDescriptor, jsonBuilder: JsonObjectBuilder) {
        jsonBuilder.apply {
            putOptionalString(
                key = "id",
                value = StringUtilsKt.Companion.base64ToBase64Url(credential.id)
            )
            putOptionalString(
                key = "type",
                value = credential.type
            )
        }
    }

    /**
     * Serializes a GeneratePasskeyGetParamsResponse back to the raw JSON string
     * required by the standard PKC GetRequest object.
     */
    private fun toGetRequestJson(response: GeneratePasskeyGetParamsResponse): String {
        // Optional top-level keys are left out when null, but allowCredentials is always present,
        // possibly empty. For example, timeout 60000 and rpId null give "timeout":60000 with no
        // rpId key.
        return buildJsonObject {
            putOptionalString("attestation", response.attestation)
            putOptionalString(
                key = "challenge",
                value = StringUtilsKt.Companion.base64ToBase64Url(response.challenge)
            )
            putOptionalString("rpId", response.rpId)
            putOptionalInteger("timeout", response.timeout)
            putOptionalString("userVerification", response.userVerification)

            putJsonArray("allowCredentials") {
                putAllowCredentials(response, this)
            }
        }.toString()
    }


    /**
     * Unlike the callback overload, this returns distinct results for each failure stage and
     * passes accessToken to the service as datKey.
     */
    internal suspend fun launchPasskeyFlow(
        activity: Activity,
        entry: IPEPhonebookEntry?,
        accessToken: String?,
        promptListener: ((hasKeys: Boolean) -> Unit)? = null
    ): PasskeyCredentialResult {
        // Runs the app check only, not isPasskeyEnabled, so organization and user settings do not
        // gate this flow.
        if (!isExternalApp()) {
            return PasskeyCredentialResult.NotAllowedError
        }

        // The manager is created before the network call but is used only once parameters arrive.
        val manager = PasskeyCredentialManager(activity)

        // Fetch the get params for the passkey.
        var paramsResponse = fetchGetParams(entry, accessToken) ?: return PasskeyCredentialResult.NetworkError

        // Determine whether the user has existing passkeys which can be used to sign in.
        if (!accessToken.isNullOrBlank()) {
            val allowCredentials = paramsResponse.allowCredentials
            // A null list and an empty list both count as zero. With an access token and zero
            // allowed credentials, the user hears false and no prompt is shown.
            if ((allowCredentials?.size ?: 0) < 1) {
                promptListener?.invoke(false)
                return PasskeyCredentialResult.NoPasskeysError
            }
        }

        // Reached with a non-blank token only when credentials exist, so the listener then gets
        // true. With a blank token and no credentials it gets false, and the prompt still opens
        // with an empty allowCredentials list.
        promptListener?.invoke((paramsResponse.allowCredentials?.size ?: 0) > 0)

        val credentialGetRequest = toGetRequestJson(paramsResponse)
        // Any failure or cancellation inside the credential manager shows up as PromptError in
        // this flow.
        val passkeyCredentialResponse = getCredential(manager, credentialGetRequest) ?: return PasskeyCredentialResult.PromptError

        val credentialJson = (passkeyCredentialResponse.credential as? PublicKeyCredential)?.authenticationResponseJson
        if (credentialJson != null) {
            // A response missing any required identifier or signed part is reported as
            // CredentialError, not as a prompt failure.
            val credential = parseCredential(credentialJson) ?: return PasskeyCredentialResult.CredentialError

            // The session affinity cookie comes from the params response, so a later login call
            // can be routed to the same server.
            return PasskeyCredentialResult.Success(credential, paramsResponse.sessionAffinityCookieFromResponse)
        }

        // Reached when the returned credential is not a PublicKeyCredential.
        return PasskeyCredentialResult.CredentialError
    }

    // Runs the service and resumes with its response, or null if the request fails.
    private suspend fun requestCreateParams(
        service: IWebService<GeneratePasskeyCreateParamsResponse>
    ): GeneratePasskeyCreateParamsResponse? = suspendCoroutine { facade ->
        try {
            // The cast assumes that the service hands back a GeneratePasskeyCreateParamsResponse
            // or null. Errors from the error listener and exceptions thrown while wiring or
            // running the service both resume with null.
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
        service: IWebService<GeneratePasskeyGetParamsResponse>
    ): GeneratePasskeyGetParamsResponse? = suspendCoroutine { facade ->
        try {
            // Same bridge as requestCreateParams, for the get-params response type.
            service.setCompleteListener { obj ->
                facade.resume(obj as GeneratePasskeyGetParamsResponse?)
            }
                .setErrorListener { facade.resume(null) }
                .run()
        } catch (e: Exception) {
            facade.resume(null)
        }
    }

    /**
     * Turns the callback service into a suspend call that resumes with SUCCESS, AUTH_EXPIRATION or
     * FAILURE.
     */
    private suspend fun requestCreatePasskey(
        service: IWebService<CreatePasskeyResponse>,
        passkeyCredential: JsonObject
    ): PasskeyCreationResult {
        // The body is attached before run so that the request is sent with the credential JSON.
        service.setPostData(passkeyCredential)
        return suspendCoroutine { facade ->
            try {
                service.setCompleteListener {
                    // The cast assumes that a complete callback always carries a
                    // CreatePasskeyResponse.
                    val response = it as CreatePasskeyResponse
                    if (response.success) {
                        facade.resume(PasskeyCreationResult.SUCCESS)
                    }
                    else {
                        // Check if the network request failed because the auth has expired.
                        if (response.authExpired) {
                            // An unsuccessful response is reported as AUTH_EXPIRATION only when
                            // authExpired is set, so the caller can ask the user to sign in again
                            // instead of showing a generic failure.
                            facade.resume(PasskeyCreationResult.AUTH_EXPIRATION)
                        } else {
                            facade.resume(PasskeyCreationResult.FAILURE)
                        }
                    }
                }
                    .setErrorListener { facade.resume(PasskeyCreationResult.FAILURE) }
                    .run()
            } catch (e: Exception) {
                // An exception thrown synchronously while setting up or starting the service
                // resumes with FAILURE, so the coroutine is not left suspended.
                facade.resume(PasskeyCreationResult.FAILURE)
            }
        }
    }
}
