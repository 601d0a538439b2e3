/*
 * Single-bit masks for one more flag group, each a distinct power of two, so a Long can carry any
 * combination and toEnumSet can recover it.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2022(override val value: Long): IFeatureBit {
    MO_TEST_RESULTS(1L),
    H2GPP_WORKFLOW_UPDATE(1L shl 1),
    ENCOUNTER_SUMMARY_PDF_DOWNLOAD(1L shl 2),
    MO_EDUCATION_IP(1L shl 3),
    APPOINTMENT_REQUESTS(1L shl 4),
    H2G_COVID_VACCINE_SYNC(1L shl 5),
    MSG_TYPE_SPECIFIC_SUBTOPICS(1L shl 6),
    /**
     * Bits 7, 10 and 17 have no entry, so toEnumSet ignores them; 1L shl 8 is 256.
     */
    MO_COMMUNICATION_PREFERENCES(1L shl 8),
    NEW_BDSD_QNR_SECURITY(1L shl 9),
    ACCOUNT_DEACTIVATION(1L shl 11),
    FEATURE_LIBRARY(1L shl 12),
    ARRIVAL_EVENT_AUDIT(1L shl 13),
    FEATURE_USAGE_LOGGING(1L shl 14),
    MO_APPOINTMENT_ARRIVAL(1L shl 15),
    MO_PROVIDER_DETAILS(1L shl 16),
    TWO_FACTOR_INFO_FOR_LOGIN(1L shl 18),
    SELF_REPORTED_CLINICAL_UPDATES(1L shl 19);
    companion object : FeatureBit<EpicServicesAvailable2022>(entries)
}
