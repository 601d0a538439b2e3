package epic.mychart.android.library.accountsettings.accountsettings

/**
 * The loads the account settings screen waits for; a burst of them keeps the screen busy.
 */
enum class AccountSettingsLoadingEnum {
    Other,
    PatientPreferences,
    TwoFactorInformation,
    MyChartCentralSync,
    DeviceInformation
}
