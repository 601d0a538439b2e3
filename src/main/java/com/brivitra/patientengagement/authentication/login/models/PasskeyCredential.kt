package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The passkey assertion the credential manager returned, with its binary fields in standard
 * Base64, as the authenticate service takes it.
 */
data class PasskeyCredential(
    @SerializedName("Type") val type: String,
    @SerializedName("Id") val id: String,
    @SerializedName("RawId") val rawId: String,
    @SerializedName("AuthenticatorAssertion") val response: AuthenticatorAssertion
) : Serializable {
    val authenticatorAssertion: AuthenticatorAssertion
        get() = response
}
