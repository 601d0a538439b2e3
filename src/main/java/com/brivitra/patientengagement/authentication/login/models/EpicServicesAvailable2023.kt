/*
 * Sparse single-bit masks for a later flag group: only bits 1, 4, 6, 8, 9 and 16 map to entries
 * when toEnumSet decodes a Long.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2023(override val value: Long): IFeatureBit {
    DETAILED_PUSH_NOTIFICATIONS(1L shl 1),
    MO_APPOINTMENT_TICKET_DECLINE(1L shl 4),
    BDSD_MO_TEST_RESULTS(1L shl 6),
    PERSONAL_NOTES(1L shl 8),
    MO_PROVIDER_FINDER(1L shl 9),
    NPP_FDI_LINK(1L shl 16);
    companion object : FeatureBit<EpicServicesAvailable2023>(entries)
}
