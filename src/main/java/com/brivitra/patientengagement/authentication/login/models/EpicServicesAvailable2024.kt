/*
 * Single-bit masks for a larger flag group, decoded from a Long by the companion's toEnumSet,
 * which keeps each entry whose mask ANDed with the value is positive.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2024(override val value: Long): IFeatureBit {
    MO_TRACK_MY_HEALTH(1L shl 0),
    MYCHART_CENTRAL(1L shl 2),
    HEALTH_CONNECT(1L shl 4),
    PAST_VISIT_DETAILS(1L shl 5),
    MO_PAPERLESS_SETTINGS(1L shl 6),
    REMOTE_PROXY_ACCESS(1L shl 7),
    EXPANDED_HOMEPAGE_SHORTCUTS(1L shl 8),
    PATIENT_ACCESS_UPDATES(1L shl 10),
    MO_HEALTH_SUMMARY(1L shl 11),
    OIDC_FEDERATED_LOGOUT(1L shl 12),
    SECONDARY_LOGIN_OFF_SWITCH(1L shl 13),
    VISITS_LIST_SECURITY(1L shl 14),
    SHOULD_USE_ORG_LOGO_CE(1L shl 15),
    MO_SHARE_EVERYWHERE(1L shl 16),
    GET_MYCHART_URL_WITH_PATIENT_CONTEXT(1L shl 17),
    MYCHART_SEARCH(1L shl 18),
    MYCHART_CENTRAL_ON(1L shl 19),
    MYCHART_CENTRAL_DTC(1L shl 20),
    DRIVING_DIRECTIONS_CONSENT_ENABLED(1L shl 21),
    PASSKEY_LOGIN_ENABLED(1L shl 22),
    DECLUTTERED_QNR_NAVIGATION_BUTTONS(1L shl 23),
    MO_ONLY_LINKED_DEVICES(1L shl 25),
    MO_CHANGE_PASSWORD(1L shl 27),
    HEALTH_CONNECTIONS(1L shl 28),
    /**
     * 1L shl 30 is 1073741824, while the next entry's mask is -2147483648; a value of 2147483648
     * ANDs with that mask to 2147483648, which is positive and selects it.
     */
    PERSONALIZE_ENABLED_FRIENDS_AND_FAMILY(1L shl 30),
    // Int bit 31 widened to Long, so the mask is sign-extended
    MYCHART_CENTRAL_V1((1 shl 31).toLong());

    companion object : FeatureBit<EpicServicesAvailable2024>(entries)
}
