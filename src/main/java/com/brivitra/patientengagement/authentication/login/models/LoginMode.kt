package com.brivitra.patientengagement.authentication.login.models

/**
 * What an organization card asks for: a username and password, a single MyChart Central ID or
 * username field, a MyChart Central ID and password, the passcode or biometric login set up on
 * this device, or the password of an organization account found from the single field.
 */
sealed class LoginMode {
    data object UsernamePassword : LoginMode()
    data object OneField : LoginMode()
    data object EpicID : LoginMode()
    data object Secondary : LoginMode()
    data object Local : LoginMode()
}
