/*
 * Declares nine feature flags, each holding its own single bit, with a FeatureBit companion built
 * over the entries.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2016(override val value: Long) : IFeatureBit {
    PUSH_NOTIFICATIONS(0x1),
    CLINICAL_INFO(0x2),
    PREFERENCES_EDIT(0x4),
    ALERTS(0x8),
    SPLIT_MESSAGES(0x10),
    TEST_RESULTS_LIST(0x20),
    /**
     * Bits 0x40 and 0x80 have no entry, so the values jump from 0x20 to 0x100.
     */
    PROVIDER_PHOTOS(0x100),
    GET_PREFERENCES(0x200),
    PATIENT_FRIENDLY_NAME(0x400);

    companion object : FeatureBit<EpicServicesAvailable2016>(EpicServicesAvailable2016.entries)
}
