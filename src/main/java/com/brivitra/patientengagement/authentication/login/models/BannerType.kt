/*
 * Maps integer banner codes to named banner kinds.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class BannerType(val value: Int) {
    UNKNOWN(0x00),
    ALERT(0x01),
    INFO(0x02),
    TRAFFIC(0x3),
    WARNING(0x04),
    WEATHER(0x05),
    CUSTOM(0x6);

    companion object {
        /**
         * Scans every entry in order; a code with no match, such as 7, falls back to UNKNOWN.
         */
        fun fromInt(value: Int): BannerType {
            for (bt in entries) {
                if (bt.value == value) return bt
            }
            return UNKNOWN
        }
    }
}
