/*
 * Single-bit masks for a second flag group, decoded from a Long by the companion's toEnumSet.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2020(override val value: Long): IFeatureBit {
    MO_MESSAGES(1L),
    MO_SHORTCUT_PERSONALIZATION(2L),
    EXPLORE_MORE_AUDITING(4L),
    COVID_STATUS(8L),
    MO_CONTACT_VERIFICATION(16L),
    MO_TO_DO_CHANGE_DETAILS(32L),
    /**
     * Bits 64 and 256 have no entry and are ignored when decoding.
     */
    BRANDING_PATHS_LOOKUP(128L),
    TO_DO_PERSISTENT_QUESTIONNAIRES(512L);
    companion object : FeatureBit<EpicServicesAvailable2020>(entries)
}
