/*
 * Carries an authenticator assertion as four nullable strings, each null by default so an instance
 * can start empty.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Gson reads and writes the capitalized keys below, while kotlinx serialization uses the property
 * names instead.
 */
@Serializable
data class AuthenticatorAssertion(
    @SerializedName("ClientDataJSON") var clientDataJson: String? = null,
    @SerializedName("AuthenticatorData") var authenticatorData: String? = null,
    @SerializedName("Signature") var signature: String? = null,
    @SerializedName("UserHandle") var userHandle: String? = null
)
