/*
 * Resolves deep-link feature strings to the app features that handle them. Each entry pairs a
 * BaseFeatureType with the DeepLinkFeatureIdentifier values it answers to. fromFeature scans the
 * entries in declaration order and returns the first one holding an identifier whose string
 * matches, ignoring case. The first identifier listed for an entry becomes its featureString, so
 * reordering an entry's identifiers changes that value. getApiActivity searches
 * WPAPIActivityIdentifier.allCases twice: first for a case whose feature belongs to the entry and
 * whose string equals the link's, then for any case whose feature belongs to the entry.
 */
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
    /**
     * UNSUPPORTED has no identifiers, so its featureString is empty and fromFeature never returns
     * it. getApiActivity always returns null for it, because no feature can be in an empty list.
     */
    UNSUPPORTED(BaseFeatureType.UNSUPPORTED),
    LOGOUT(BaseFeatureType.LOGOUT, DeepLinkFeatureIdentifier.LOGOUT),
    /**
     * Several identifiers can lead to one entry. featureString reports only the first, FDI, while
     * a link carrying FDI2 or FDI3 still resolves to this entry through fromFeature.
     */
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
    /**
     * A START_VIDEO_VISIT link resolves to the FUTURE_APPOINTMENT feature type. getApiActivity's
     * first pass can still tell the two apart by matching the link's own string.
     */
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
    /**
     * IMPLANTS opens the GENERIC_MO_JUMP feature type rather than a type of its own name.
     */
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
    /**
     * LEGACY_TRACK_MY_HEALTH links open the same feature type as the two current identifiers.
     */
    TRACK_MY_HEALTH(BaseFeatureType.TRACK_MY_HEALTH, DeepLinkFeatureIdentifier.TRACK_MY_HEALTH, DeepLinkFeatureIdentifier.TRACK_MY_HEALTH2,
        DeepLinkFeatureIdentifier.LEGACY_TRACK_MY_HEALTH),
    FLOWSHEET_DETAILS(BaseFeatureType.FLOWSHEET_DETAILS, DeepLinkFeatureIdentifier.FLOWSHEET_DETAILS),
    ADD_FLOWSHEET_READINGS(BaseFeatureType.ADD_FLOWSHEET_READINGS, DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS,
        DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS2),
    /**
     * Opening an attachment and downloading a document both resolve to the ATTACHMENT type;
     * featureString is the OPEN_ATTACHMENT string.
     */
    ATTACHMENT(BaseFeatureType.ATTACHMENT, DeepLinkFeatureIdentifier.OPEN_ATTACHMENT, DeepLinkFeatureIdentifier.DOCUMENT_DOWNLOAD),
    TIFF_ATTACHMENT(BaseFeatureType.TIFF_ATTACHMENT, DeepLinkFeatureIdentifier.TIFF_ATTACHMENT),
    BLOB_SCAN_PDF(BaseFeatureType.BLOB_SCAN_PDF, DeepLinkFeatureIdentifier.BLOB_SCAN_PDF),
    BILLING_DOCUMENT(BaseFeatureType.BILLING_DOCUMENT, DeepLinkFeatureIdentifier.BILLING_DOCUMENT),
    /**
     * The entry is named for statements, but its identifiers are the PAPERLESS_BILLING ones, and
     * fromFeature matches only on those identifier strings.
     */
    PAPERLESS_STATEMENTS(BaseFeatureType.PAPERLESS_STATEMENTS, DeepLinkFeatureIdentifier.PAPERLESS_BILLING, DeepLinkFeatureIdentifier.PAPERLESS_BILLING2,
        DeepLinkFeatureIdentifier.PAPERLESS_BILLING3),
    SYMPTOM_CHECKER(BaseFeatureType.SYMPTOM_CHECKER, DeepLinkFeatureIdentifier.SYMPTOM_CHECKER),
    MESSAGE_DETAILS(BaseFeatureType.MESSAGE_DETAILS, DeepLinkFeatureIdentifier.MESSAGE_DETAILS),
    WELCOME_WIZARD(BaseFeatureType.WELCOME_WIZARD, DeepLinkFeatureIdentifier.WELCOME_WIZARD),
    /**
     * Summary, coverage-detail and card links all open the INSURANCE_LEGACY type; featureString is
     * the INSURANCE_SUMMARY string.
     */
    INSURANCE(BaseFeatureType.INSURANCE_LEGACY, DeepLinkFeatureIdentifier.INSURANCE_SUMMARY, DeepLinkFeatureIdentifier.INSURANCE_COVERAGE_DETAILS,
        DeepLinkFeatureIdentifier.INSURANCE_CARD),
    LETTERS(BaseFeatureType.LETTERS, DeepLinkFeatureIdentifier.LETTERS, DeepLinkFeatureIdentifier.LETTERS2),
    COMMUNITY_MANAGE(BaseFeatureType.COMMUNITY_MANAGE, DeepLinkFeatureIdentifier.COMMUNITY_MANAGE, DeepLinkFeatureIdentifier.COMMUNITY_MANAGE2),
    COMMUNITY_UPDATE(BaseFeatureType.COMMUNITY_UPDATE, DeepLinkFeatureIdentifier.COMMUNITY_UPDATE_MY_ACCOUNTS),
    COVID_STATUS(BaseFeatureType.COVID_STATUS, DeepLinkFeatureIdentifier.COVID_STATUS),
    TO_DO(BaseFeatureType.TO_DO, DeepLinkFeatureIdentifier.TODO),
    TO_DO_PROGRESS(BaseFeatureType.TO_DO_PROGRESS, DeepLinkFeatureIdentifier.TODO_PROGRESS),
    TO_DO_MANAGE_REMINDERS(BaseFeatureType.TO_DO_MANAGE_REMINDERS, DeepLinkFeatureIdentifier.TODO_MANAGE_REMINDERS),
    TO_DO_CHANGES(BaseFeatureType.TO_DO_CHANGES, DeepLinkFeatureIdentifier.TODO_CHANGES, DeepLinkFeatureIdentifier.TODO_CHANGES2),
    TO_DO_CHANGE_DETAILS(BaseFeatureType.TO_DO_CHANGE_DETAILS, DeepLinkFeatureIdentifier.TODO_CHANGE_DETAILS),
    TO_DO_LINK_TASK(BaseFeatureType.TO_DO_LINK_TASK, DeepLinkFeatureIdentifier.TODO_LINK_TASK),
    CARE_TEAM(BaseFeatureType.CARE_TEAM, DeepLinkFeatureIdentifier.CARE_TEAM, DeepLinkFeatureIdentifier.CARE_TEAM2),
    AVS_PDF(BaseFeatureType.AVS_PDF, DeepLinkFeatureIdentifier.AVS_PDF),
    /**
     * Six identifiers share one feature type: appointments, their notes, and admissions.
     * getApiActivity's first pass keeps track of which one the link named. If none matches
     * exactly, its second pass falls back to the first case in allCases order whose feature is any
     * of the six.
     */
    PAST_APPOINTMENT(BaseFeatureType.PAST_APPOINTMENT, DeepLinkFeatureIdentifier.PAST_APPOINTMENT, DeepLinkFeatureIdentifier.PAST_APPOINTMENT2,
        DeepLinkFeatureIdentifier.PAST_APPOINTMENT3, DeepLinkFeatureIdentifier.PAST_APPOINTMENT_NOTES, DeepLinkFeatureIdentifier.PAST_ADMISSION,
        DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES),
    /**
     * List links and detail links both resolve here and open TEST_RESULTS_LIST. The entry is the
     * same for both, so only getApiActivity's string match or the link itself tells a detail apart
     * from the list.
     */
    TEST_RESULTS(BaseFeatureType.TEST_RESULTS_LIST, DeepLinkFeatureIdentifier.TEST_RESULTS, DeepLinkFeatureIdentifier.TEST_RESULTS2,
        DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL, DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL2),
    /**
     * MESSAGES opens the MESSAGES_LIST type; both message identifiers resolve to it.
     */
    MESSAGES(BaseFeatureType.MESSAGES_LIST, DeepLinkFeatureIdentifier.MESSAGES, DeepLinkFeatureIdentifier.MESSAGES2),
    CONVERSATION_DETAILS(BaseFeatureType.CONVERSATION_DETAILS, DeepLinkFeatureIdentifier.CONVERSATION_DETAILS),
    /**
     * The semicolon ends the entry list, which Kotlin requires before the members that follow.
     */
    EDUCATION(BaseFeatureType.EDUCATION, DeepLinkFeatureIdentifier.EDUCATION);

    /**
     * The main feature string of the entry ("" for UNSUPPORTED).
     */
    val featureString: String
        get() = features.firstOrNull()?.featureString.orEmpty()

    /**
     * The host app's name for the screen the link opens, or null when it has none.
     */
    fun getApiActivity(deepLink: MyChartDeepLink): WPAPIActivityIdentifier? =
        WPAPIActivityIdentifier.allCases.firstOrNull { it.feature in features && it.feature?.featureString.equals(deepLink.getFeatureString(), ignoreCase = true) }
            ?: WPAPIActivityIdentifier.allCases.firstOrNull { it.feature != null && it.feature in features }

    companion object {
        /**
         * The entry that handles the feature string (without regard to case), or null.
         */
        @JvmStatic
        fun fromFeature(featureString: String?): MyChartActivityIdentifiers? {
            // A null string can match nothing, so the method returns at once instead of scanning.
            if (featureString == null) {
                return null
            }
            // Scans every entry and every identifier in declaration order. For example,
            // HEALTH_ISSUES2's string in any letter case returns HEALTH_ISSUES. A string listed
            // under two entries would resolve to the earlier one, and a string listed nowhere
            // gives null, not UNSUPPORTED.
            return entries.firstOrNull { entry -> entry.features.any { it.featureString.equals(featureString, ignoreCase = true) } }
        }
    }
}
