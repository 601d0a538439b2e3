package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * How the session ticket handed out at login is protected. OAuth2 tickets are sent as bearer
 * tokens, the others as legacy tickets.
 */
enum class TicketEncryptionMethod(val value: Int) {
    @SerializedName("0")
    NO_ENCRYPTION(0),

    @SerializedName("1")
    AES128(1),

    @SerializedName("2")
    OAUTH2_WITH_AES128(2);

    companion object {
        @JvmStatic
        fun getEnum(value: Int): TicketEncryptionMethod = entries.firstOrNull { it.value == value } ?: NO_ENCRYPTION
    }
}
