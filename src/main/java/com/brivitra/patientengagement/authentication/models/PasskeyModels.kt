/*
 * Gson models for the server's passkey calls: the request for sign-in options and its response,
 * the options for creating a passkey, and the request and response that save a new passkey. Most
 * JSON names are set with SerializedName. CreatePasskeyRequest instead spells its properties in
 * the capitalized JSON form, which is why its property-name warning is suppressed. Response fields
 * start as null or false, so a member missing from the JSON keeps that default.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * Asks the server for the options of a passkey sign-in.
 */
data class GeneratePasskeyGetParamsRequest(
    @SerializedName("ApplicationId") val applicationId: String?,
    @SerializedName("UniqueDeviceId") val uniqueDeviceId: String?,
    @SerializedName("DatKey") val datKey: String?,
    @SerializedName("Origin") val origin: String?
)

/**
 * The options of a passkey sign-in, in the server's form (binary values in standard Base64).
 */
class GeneratePasskeyGetParamsResponse {
    /**
     * Credentials the server will accept for this sign-in. The list is null when the member is
     * absent.
     */
    @SerializedName("AllowCredentials")
    var allowCredentials: List<PasskeyCredentialDescriptor>? = null

    @SerializedName("Attestation")
    var attestation: String? = null

    @SerializedName("Challenge")
    var challenge: String? = null

    @SerializedName("RpId")
    var rpId: String? = null

    @SerializedName("Timeout")
    var timeout: Int? = null

    @SerializedName("UserVerification")
    var userVerification: String? = null

    /** The server's affinity cookie, sent back with the passkey sign-in that follows. */
    @SerializedName("SessionAffinityCookie")
    var sessionAffinityCookieFromResponse: String? = null
}

/**
 * Names one credential by id and type; either value may be null if the server leaves it out.
 */
data class PasskeyCredentialDescriptor(
    @SerializedName("Id") val id: String?,
    @SerializedName("Type") val type: String?
)

/**
 * The options for creating a passkey, in the server's form.
 */
class GeneratePasskeyCreateParamsResponse {
    /**
     * Starts false, so a response without this member reads as not expired.
     */
    @SerializedName("AuthExpired")
    var authExpired: Boolean = false

    @SerializedName("Attestation")
    var attestation: String? = null

    @SerializedName("AuthenticatorSelection")
    var authenticatorSelectionParams: AuthenticatorSelectionParams? = null

    @SerializedName("Challenge")
    var challenge: String? = null

    @SerializedName("ExcludeCredentials")
    var excludeCredentials: List<AuthenticatorExcludedCredential>? = null

    @SerializedName("PubKeyCredParams")
    var publicKeyCredParams: List<PublicKeyCredParams>? = null

    @SerializedName("RelyingParty")
    var relyingParty: RelyingParty? = null

    @SerializedName("Timeout")
    var timeout: Int? = null

    @SerializedName("User")
    var user: UserEntity? = null

    /**
     * Each nested class mirrors a nested JSON object of the create options, with every member
     * nullable.
     */
    class AuthenticatorSelectionParams {
        @SerializedName("AuthenticatorAttachment")
        var authenticatorAttachment: String? = null

        @SerializedName("RequireResidentKey")
        var requireResidentKey: Boolean? = null

        @SerializedName("ResidentKey")
        var residentKey: String? = null

        @SerializedName("UserVerification")
        var userVerification: String? = null
    }

    class RelyingParty {
        @SerializedName("Id")
        var id: String? = null

        @SerializedName("Name")
        var name: String? = null
    }

    class UserEntity {
        @SerializedName("Id")
        var id: String? = null

        @SerializedName("Name")
        var name: String? = null

        @SerializedName("DisplayName")
        var displayName: String? = null
    }
}

/**
 * One credential that must not be registered again, named by id and type.
 */
data class AuthenticatorExcludedCredential(
    @SerializedName("Id") val id: String?,
    @SerializedName("Type") val type: String?
)

/**
 * One allowed key type and algorithm pair. The algorithm is a nullable number, exactly as the
 * server sends it.
 */
data class PublicKeyCredParams(
    @SerializedName("Type") val type: String?,
    @SerializedName("Alg") val alg: Int?
)

/**
 * Saves a new passkey: the credential manager's registration result, in standard Base64.
 */
@Suppress("PropertyName")
data class CreatePasskeyRequest(
    val PublicKeyCredentialId: String?,
    val AttestationObject: String?,
    val ClientDataJSON: String?,
    val DeviceFriendlyName: String?
)

/**
 * Both flags start false, so a response missing Success reads as not saved.
 */
class CreatePasskeyResponse {
    @SerializedName("Success")
    var success: Boolean = false

    @SerializedName("AuthExpired")
    var authExpired: Boolean = false
}
