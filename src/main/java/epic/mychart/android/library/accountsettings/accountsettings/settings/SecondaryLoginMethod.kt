package epic.mychart.android.library.accountsettings.accountsettings.settings

/**
 * Secondary login method.
 */
enum class SecondaryLoginMethod {
    /** Passcode secondary login method. */
    PASSCODE,

    /** Biometric secondary login method. */
    BIOMETRIC
}
