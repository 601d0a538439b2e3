package com.brivitra.patientengagement.authentication.enums

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a request to send a two-factor code.
 */
enum class TwoFactorDeliveryStatus(val value: Int) {
    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    CodeDelivered(1),

    @SerializedName("2")
    InvalidDestination(2),

    @SerializedName("3")
    DeliveryFailed(3);
}
