/*
 * Decodes an organization's prelogin bit mask once, when the object is built, into a set of flags.
 * It then answers each feature query by looking up that feature's flag in the set.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * The features an organization offers before login, from the bit mask of its login information.
 */
internal class AvailablePreloginFeatures(value: Long) {
    /**
     * The mask itself is not kept, so every query reads only this set.
     */
    private val features: EnumSet<EpicServicesAvailablePrelogin> = EpicServicesAvailablePrelogin.toEnumSet(value)

    fun isPreloginFeatureAvailable(feature: SupportedPreloginFeatures): Boolean = when (feature) {
        // UNKNOWN has no flag in the mask, so it is always reported as unavailable.
        SupportedPreloginFeatures.UNKNOWN -> false
        SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON ->
            features.contains(EpicServicesAvailablePrelogin.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON)
        SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL ->
            features.contains(EpicServicesAvailablePrelogin.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL)
        SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED ->
            features.contains(EpicServicesAvailablePrelogin.MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED)
    }
}
