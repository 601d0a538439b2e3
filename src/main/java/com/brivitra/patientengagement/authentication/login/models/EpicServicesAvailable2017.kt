/*
 * Declares eighteen feature flags, each a single bit between 0x2 and 0x80000, with a FeatureBit
 * companion built over the entries.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2017(override val value: Long) : IFeatureBit {
    /**
     * No entry uses bit 0x1, so the values start at 0x2.
     */
    MESSAGE_VIEWERS(0x2),
    GEOLOCATION_SIGNIN(0x4),
    VISIT_GUIDE(0x8),
    APPOINTMENT_FDI_LINKS(0x10),
    HAPPY_TOGETHER(0x20),
    PASSWORD_SERVICES(0x40),
    EXTERNALBILLINGPAGE(0x80),
    CARETEAM_SCHEDULING(0x100),
    PATIENT_ESTIMATES(0x200),
    /**
     * Bit 0x400 has no entry, so the values jump from 0x200 to 0x800.
     */
    MARK_HMTOPIC_COMPLETE(0x800),
    MED_LEVEL_COMMENTS(0x1000),
    MYC3_PERSONALIZATION(0x2000),
    TODO(0x4000),
    EVISIT(0x8000),
    CAMPAIGNS(0x10000),
    SHARE_EVERYWHERE(0x20000),
    GOOGLE_FIT(0x40000),
    TICKET_SCHEDULING(0x80000);

    companion object : FeatureBit<EpicServicesAvailable2017>(EpicServicesAvailable2017.entries)
}
