package com.brivitra.patientengagement.authentication.login.models

/**
 * What an organization card asks for: a username and password, a single MyChart Central ID field,
 * a MyChart Central ID and password, the passcode or biometric login set up on this device, or
 * the organization's own login methods only.
 */
enum class LoginMode {
    UsernamePassword,
    OneField,
    EpicID,
    Secondary,
    Local
}
