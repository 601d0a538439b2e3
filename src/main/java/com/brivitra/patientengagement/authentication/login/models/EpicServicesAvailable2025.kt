/*
 * Single-bit masks for the newest flag group. Bits 5 to 7, 10 and 12 have no entry, so toEnumSet
 * drops them when it decodes a Long.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2025(override val value: Long): IFeatureBit {
    MYCHART_EPIC_FUN_FACTS(1L shl 0),
    MO_LOCATION_FINDER(1L shl 1),
    BLUETOOTH_LOW_ENERGY(1L shl 2),
    MYCHART_PREVIEW_FEATURES(1L shl 3),
    MYCHART_CENTRAL_SYNC(1L shl 4),
    MO_SCHEDULING_PREFERENCES(1L shl 8),
    MO_WAITING_LISTS(1L shl 9),
    APP_HIBERNATION_ONBOARDING(1L shl 11),
    ORGAN_DONOR(1L shl 13),
    PATIENT_VISIT_GUIDE_2025_SERVICE(1L shl 14);
    companion object : FeatureBit<EpicServicesAvailable2025>(entries)
}
