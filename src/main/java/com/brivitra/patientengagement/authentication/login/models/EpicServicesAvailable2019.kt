/*
 * Maps each flag to a single-bit Long mask, so one packed Long can be split into a set of these
 * entries through the companion's toEnumSet. Bit 32768 has no entry, so toEnumSet drops it.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2019(override val value: Long): IFeatureBit {
    SCREENINGS(1L),
    HomePage(2L),
    TwoFactorOptIn(4L),
    MO_MY_DOCUMENTS(8L),
    MO_MEDICATIONS(16L),
    HMScheduling(32L),
    CUSTOMER_SERVICE_MESSAGES(64L),
    PANEL_APPOINTMENTS(128L),
    PATIENT_CREATED_TASK(256L),
    PushNotificationDeepLink(512L),
    TODO_PROGRESS(1024L),
    NewCommunityConnectionAlert(2048L),
    H2GActions(4096L),
    MYC3_TASK_TYPE_NOTIFICATIONS(8192L),
    H2GPPR2D2(16384L),
    UPCOMING_ED_VISITS(65536L),
    TREATMENT_TEAM(131072L),
    GENERIC_MO_JUMP(262144L),
    PAST_ADMISSIONS(524288L),
    H2GAffiliateBranding(1048576L),
    H2GPP_ASYN_LOADING(2097152L),
    UseHomePage(4194304L);

    /**
     * The companion hands entries to FeatureBit, so toEnumSet(6) here yields HomePage and
     * TwoFactorOptIn.
     */
    companion object : FeatureBit<EpicServicesAvailable2019>(entries)
}
