package epic.mychart.android.library.general

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.springboard.BaseFeatureType

/**
 * The deep-link features the app handles itself, with the feature type each opens. Features not
 * listed here are UNSUPPORTED; the router then shows them as portal web pages where it can.
 */
enum class MyChartActivityIdentifiers(
    val baseFeature: BaseFeatureType,
    private vararg val features: DeepLinkFeatureIdentifier
) {
    UNSUPPORTED(BaseFeatureType.UNSUPPORTED),
    LOGOUT(BaseFeatureType.LOGOUT, DeepLinkFeatureIdentifier.LOGOUT),
    FDI(BaseFeatureType.FDI, DeepLinkFeatureIdentifier.FDI, DeepLinkFeatureIdentifier.FDI2, DeepLinkFeatureIdentifier.FDI3),
    OPEN_URL(BaseFeatureType.OPEN_URL, DeepLinkFeatureIdentifier.OPEN_URL),
    EXTERNAL_PAYMENT_WINDOW(BaseFeatureType.EXTERNAL_PAYMENT_WINDOW, DeepLinkFeatureIdentifier.NATIVE_EXTERNAL_PAYMENT),
    LANGUAGE_PICKER(BaseFeatureType.LANGUAGE_PICKER, DeepLinkFeatureIdentifier.LANGUAGE_PICKER),
    TEST_ERROR_PAGE(BaseFeatureType.TEST_ERROR_PAGE, DeepLinkFeatureIdentifier.TEST_ERROR_PAGE),
    SVG_THEME_LIBRARY(BaseFeatureType.SVG_THEME_LIBRARY, DeepLinkFeatureIdentifier.SVG_THEME_LIBRARY),
    APPOINTMENT_MONITORING_DEBUG(BaseFeatureType.APPOINTMENT_MONITORING_DEBUG, DeepLinkFeatureIdentifier.DEBUG_APPOINTMENT_MONITORING),
    BUTTON_SANDBOX(BaseFeatureType.BUTTON_SANDBOX, DeepLinkFeatureIdentifier.BUTTON_SANDBOX),
    DEBUG_THEME_SELECTOR(BaseFeatureType.DEBUG_THEME_SELECTOR, DeepLinkFeatureIdentifier.DEBUG_THEME_SELECTOR),
    MYCHART_CENTRAL_JUMP(BaseFeatureType.MYCHART_CENTRAL_JUMP, DeepLinkFeatureIdentifier.JUMP_TO_MYCHART_CENTRAL),
    ECHECKIN(BaseFeatureType.ECHECKIN, DeepLinkFeatureIdentifier.ECHECKIN),
    APPOINTMENTS_LIST(BaseFeatureType.APPOINTMENTS_LIST, DeepLinkFeatureIdentifier.APPOINTMENTS),
    FUTURE_APPOINTMENT(BaseFeatureType.FUTURE_APPOINTMENT, DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, DeepLinkFeatureIdentifier.START_VIDEO_VISIT),
    APPOINTMENT_ARRIVAL_SETUP(BaseFeatureType.APPOINTMENT_ARRIVAL_SETUP, DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_SETUP),
    APPOINTMENT_ARRIVAL_CHECKIN(BaseFeatureType.APPOINTMENT_ARRIVAL_CHECKIN, DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN,
        DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN2),
    EVISIT(BaseFeatureType.EVISIT, DeepLinkFeatureIdentifier.EVISIT, DeepLinkFeatureIdentifier.EVISIT2, DeepLinkFeatureIdentifier.EVISIT3,
        DeepLinkFeatureIdentifier.EVISIT4),
    ACCOUNT_DEACTIVATION(BaseFeatureType.ACCOUNT_DEACTIVATION, DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION),
    ACCOUNT_SETTINGS(BaseFeatureType.ACCOUNT_SETTINGS, DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS, DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS2,
        DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS3),
    PERSONALIZE(BaseFeatureType.PERSONALIZE, DeepLinkFeatureIdentifier.PERSONALIZE),
    DOCUMENT_HUB(BaseFeatureType.DOCUMENT_HUB, DeepLinkFeatureIdentifier.DOCUMENT_HUB),
    IMPLANTS(BaseFeatureType.GENERIC_MO_JUMP, DeepLinkFeatureIdentifier.IMPLANTS),
    HEALTH_SUMMARY(BaseFeatureType.HEALTH_SUMMARY, DeepLinkFeatureIdentifier.HEALTH_SUMMARY, DeepLinkFeatureIdentifier.HEALTH_SUMMARY2,
        DeepLinkFeatureIdentifier.HEALTH_SUMMARY3),
    HEALTH_ISSUES(BaseFeatureType.HEALTH_ISSUES, DeepLinkFeatureIdentifier.HEALTH_ISSUES, DeepLinkFeatureIdentifier.HEALTH_ISSUES2),
    IMMUNIZATIONS(BaseFeatureType.IMMUNIZATIONS, DeepLinkFeatureIdentifier.IMMUNIZATIONS, DeepLinkFeatureIdentifier.IMMUNIZATIONS2),
    ALLERGIES(BaseFeatureType.ALLERGIES, DeepLinkFeatureIdentifier.ALLERGIES, DeepLinkFeatureIdentifier.ALLERGIES2),
    HEALTH_LINKS(BaseFeatureType.HEALTH_LINKS, DeepLinkFeatureIdentifier.HEALTH_LINKS),
    HEALTH_CONNECT_ONBOARDING(BaseFeatureType.HEALTH_CONNECT_ONBOARDING, DeepLinkFeatureIdentifier.HEALTH_CONNECT_ONBOARDING),
    BLUETOOTH_DEVICE_CONNECTION(BaseFeatureType.BLUETOOTH_DEVICE_CONNECTION, DeepLinkFeatureIdentifier.BLUETOOTH_DEVICE_CONNECTION),
    MYCHART_NOW(BaseFeatureType.MYCHART_NOW, DeepLinkFeatureIdentifier.MYCHART_NOW_HOME, DeepLinkFeatureIdentifier.MYCHART_NOW_HOME2),
    TRACK_MY_HEALTH(BaseFeatureType.TRACK_MY_HEALTH, DeepLinkFeatureIdentifier.TRACK_MY_HEALTH, DeepLinkFeatureIdentifier.TRACK_MY_HEALTH2,
        DeepLinkFeatureIdentifier.LEGACY_TRACK_MY_HEALTH),
    FLOWSHEET_DETAILS(BaseFeatureType.FLOWSHEET_DETAILS, DeepLinkFeatureIdentifier.FLOWSHEET_DETAILS),
    ADD_FLOWSHEET_READINGS(BaseFeatureType.ADD_FLOWSHEET_READINGS, DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS,
        DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS2),
    ATTACHMENT(BaseFeatureType.ATTACHMENT, DeepLinkFeatureIdentifier.OPEN_ATTACHMENT, DeepLinkFeatureIdentifier.DOCUMENT_DOWNLOAD),
    TIFF_ATTACHMENT(BaseFeatureType.TIFF_ATTACHMENT, DeepLinkFeatureIdentifier.TIFF_ATTACHMENT),
    BLOB_SCAN_PDF(BaseFeatureType.BLOB_SCAN_PDF, DeepLinkFeatureIdentifier.BLOB_SCAN_PDF),
    BILLING_DOCUMENT(BaseFeatureType.BILLING_DOCUMENT, DeepLinkFeatureIdentifier.BILLING_DOCUMENT),
    PAPERLESS_STATEMENTS(BaseFeatureType.PAPERLESS_STATEMENTS, DeepLinkFeatureIdentifier.PAPERLESS_BILLING, DeepLinkFeatureIdentifier.PAPERLESS_BILLING2,
        DeepLinkFeatureIdentifier.PAPERLESS_BILLING3),
    SYMPTOM_CHECKER(BaseFeatureType.SYMPTOM_CHECKER, DeepLinkFeatureIdentifier.SYMPTOM_CHECKER),
    MESSAGE_DETAILS(BaseFeatureType.MESSAGE_DETAILS, DeepLinkFeatureIdentifier.MESSAGE_DETAILS),
    WELCOME_WIZARD(BaseFeatureType.WELCOME_WIZARD, DeepLinkFeatureIdentifier.WELCOME_WIZARD),
    INSURANCE(BaseFeatureType.INSURANCE_LEGACY, DeepLinkFeatureIdentifier.INSURANCE_SUMMARY, DeepLinkFeatureIdentifier.INSURANCE_COVERAGE_DETAILS,
        DeepLinkFeatureIdentifier.INSURANCE_CARD),
    LETTERS(BaseFeatureType.LETTERS, DeepLinkFeatureIdentifier.LETTERS, DeepLinkFeatureIdentifier.LETTERS2),
    COMMUNITY_MANAGE(BaseFeatureType.COMMUNITY_MANAGE, DeepLinkFeatureIdentifier.COMMUNITY_MANAGE, DeepLinkFeatureIdentifier.COMMUNITY_MANAGE2),
    COMMUNITY_UPDATE(BaseFeatureType.COMMUNITY_UPDATE, DeepLinkFeatureIdentifier.COMMUNITY_UPDATE_MY_ACCOUNTS);

    /**
     * The main feature string of the entry ("" for UNSUPPORTED).
     */
    val featureString: String
        get() = features.firstOrNull()?.featureString.orEmpty()

    /**
     * The host app's name for the screen the link opens, or null when it has none.
     */
    fun getApiActivity(deepLink: MyChartDeepLink): WPAPIActivityIdentifier? =
        WPAPIActivityIdentifier.allCases.firstOrNull { it.feature != null && it.feature in features }

    companion object {
        /**
         * The entry that handles the feature string (without regard to case), or null.
         */
        @JvmStatic
        fun fromFeature(featureString: String?): MyChartActivityIdentifiers? {
            if (featureString == null) {
                return null
            }
            return entries.firstOrNull { entry -> entry.features.any { it.featureString.equals(featureString, ignoreCase = true) } }
        }
    }
}
