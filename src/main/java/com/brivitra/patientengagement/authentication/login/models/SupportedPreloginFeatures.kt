/*
 * Prelogin feature identifiers, each tied to a fixed integer from 0 (UNKNOWN) to 3.
 */
package com.brivitra.patientengagement.authentication.login.models

internal enum class SupportedPreloginFeatures(val value: Int) {
    UNKNOWN(0),
    MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON(1),
    MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL(2),
    MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED(3);
}
