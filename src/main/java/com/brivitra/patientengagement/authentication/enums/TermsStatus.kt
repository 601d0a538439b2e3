/*
 * Lists terms-display states by integer code, which Gson reads from quoted numbers through
 * SerializedName.
 */
package com.brivitra.patientengagement.authentication.enums

import com.google.gson.annotations.SerializedName

enum class TermsStatus(val value: Int) {
    @SerializedName("0")
    DoNotShow(0),
    @SerializedName("1")
    NewTerms(1),
    @SerializedName("2")
    UpdatedTerms(2),
    @SerializedName("3")
    ProxyDisclaimerOnly(3);

    companion object
}
