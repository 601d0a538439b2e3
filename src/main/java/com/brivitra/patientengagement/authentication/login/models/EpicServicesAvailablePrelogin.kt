/*
 * Three single-bit masks at bits 0 to 2; toEnumSet(5) on the companion returns the first and third
 * entries.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailablePrelogin(override val value: Long): IFeatureBit {
    MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON(1L shl 0),
    MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL(1L shl 1),
    MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED(1L shl 2);

    companion object : FeatureBit<EpicServicesAvailablePrelogin>(entries)
}
