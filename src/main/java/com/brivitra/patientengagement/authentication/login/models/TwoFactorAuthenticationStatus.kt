/*
 * Two-factor status codes that Gson maps from the JSON strings "0" to "10" through SerializedName,
 * so "3" becomes NoDestinations; getEnum does the same mapping for raw integers.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

internal enum class TwoFactorAuthenticationStatus(val value: Int) {
    @SerializedName(value = "0")
    Unknown(0),

    @SerializedName(value = "1")
    CodeSent(1),

    @SerializedName(value = "2")
    NotRequired(2),

    @SerializedName(value = "3")
    NoDestinations(3),

    @SerializedName(value = "4")
    InvalidDestination(4),

    @SerializedName(value = "5")
    Disabled(5),

    @SerializedName(value = "6")
    MustChooseDestination(6),

    @SerializedName(value = "7")
    CouldNotObtainLock(7),

    @SerializedName(value = "8")
    EnrollmentRequired(8),

    @SerializedName(value = "9")
    ObtainTOTP(9),

    @SerializedName(value = "10")
    LaunchActivity(10);

    companion object {
        /**
         * Scans the 11 constants in order; an unmatched value such as 42 falls back to Unknown
         * rather than throwing.
         */
        fun getEnum(value: Int): TwoFactorAuthenticationStatus {
            return enumValues<TwoFactorAuthenticationStatus>().firstOrNull { it.value == value } ?: Unknown
        }
    }
}
