package com.brivitra.patientengagement.authentication.enums

/**
 * Where a two-factor screen was started from. The login workflows run before the home page
 * opens; opting in or out runs from account settings after login.
 */
enum class TwoFactorWorkflow {
    UNKNOWN,
    LOGIN,
    LOGIN_WITHOUT_DELIVERY_SELECTION,
    ENROLLMENT,
    OPT_IN,
    OPT_OUT;

    fun isLoginWorkflow(): Boolean = this == LOGIN || this == LOGIN_WITHOUT_DELIVERY_SELECTION

    fun isPostLoginWorkflow(): Boolean = this == OPT_IN || this == OPT_OUT
}
