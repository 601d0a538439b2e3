package com.brivitra.patientengagement.authentication.enums

import com.google.gson.annotations.SerializedName

/**
 * How a two-factor code reaches the user. TOTP codes come from an authenticator app and are never
 * sent by the server.
 */
enum class TwoFactorDeliveryMethod(val value: Int) {
    @SerializedName("0")
    None(0),

    @SerializedName("1")
    Email(1),

    @SerializedName("2")
    SMS(2),

    @SerializedName("3")
    TOTP(3);

    companion object {
        @JvmStatic
        fun getEnum(value: Int): TwoFactorDeliveryMethod = entries.firstOrNull { it.value == value } ?: None

        /**
         * Maps the destination names the server lists ("email", "sms", "totp") to methods.
         */
        @JvmStatic
        fun fromDestination(destination: String?): TwoFactorDeliveryMethod = when (destination?.trim()?.lowercase()) {
            "email" -> Email
            "sms" -> SMS
            "totp" -> TOTP
            else -> None
        }
    }
}
