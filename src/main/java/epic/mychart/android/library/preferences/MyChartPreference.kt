package epic.mychart.android.library.preferences

/**
 * The settings the app's preferences screens show; each is stored under [key].
 */
enum class MyChartPreference {
    EnableScreenShots,
    SaveUsernameDisabled,
    About,
    EnableCustomServer,
    CustomServerAddress,
    AppReviewMode,
    DemoMode,
    CustomLocale,
    ToolTips,
    AllowAllLocales,
    EnableSearch,
    UseLegacyAuthentication,
    DisableLoggingOfMismatchedResponses,
    InternalPhonebook,
    EnableHealthDataDebugSwitch,
    EnableHealthConnectSwitch,
    EnableWebViewCache,
    ClearWebViewCache,
    ClearRamWebViewCache,
    ClearDiscWebViewCache,
    DocumentUpdateLastEulaConsentInstant,
    DocumentUpdateLastEulaUpdateInstantOverride,
    DocumentUpdateLastPrivacyPolicyConsentInstant,
    DocumentUpdateLastPrivacyPolicyUpdateInstantOverride;

    /** The key the setting is stored under. */
    val key: String
        get() = "epic.mychart.android.library.preferences#" + name.lowercase()
}
