/*
 * Declares twenty-four feature flags, each a single bit from 0x1 up to 0x2000000, with a
 * FeatureBit companion built over the entries.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2018(override val value: Long) : IFeatureBit {
    LOGOUT(0x1),
    SENT_MESSAGES(0x2),
    MO_BILLING(0x4),
    COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS(0x8),
    MYC3_NOTIFICATION_SETTINGS(0x10),
    ON_MY_WAY(0x20),
    MO_SYMPTOMCHECKER(0x40),
    RECENT_ENCOUNTER_ALERT(0x80),
    MO_LETTERS(0x100),
    WEB_ONLY_ALERT_JUMP(0x200),
    TREATMENT_TEAM(0x400),
    /**
     * Bit 0x800 has no entry, so the values jump from 0x400 to 0x1000.
     */
    EDUCATION(0x1000),
    /**
     * Bit 0x2000 is likewise unassigned between 0x1000 and this value.
     */
    HAPPENING_SOON(0x4000),
    NEW_EMAIL_VALIDATE_API(0x8000),
    PHARMACY_FILTERING(0x10000),
    ENCOUNTER_PROBLEM_LIST(0x20000),
    NPP_MOBILE_OPTIMIZED_JUMP(0x40000),
    ENCOUNTERSPECIFIC_MEDICATIONS(0x80000),
    ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD(0x100000),
    XORG_TELEHEALTH(0x200000),
    MO_HAPPYTOGETHER(0x400000),
    MO_PREMIUM_BILLING(0x800000),
    MO_DIRECT_URL(0x1000000),
    /**
     * At 0x2000000, or 2^25, this is the highest bit used here.
     */
    MYCVC_TIMEZONE_CUSTOMIZATION(0x2000000);

    companion object : FeatureBit<EpicServicesAvailable2018>(EpicServicesAvailable2018.entries)
}
