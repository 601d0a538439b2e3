package epic.mychart.android.library.springboard

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.IFeatureBit
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.session.PatientContext
import epic.mychart.android.library.R
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.MyChartSession

/**
 * The features the library opens. A feature needs the current person to hold one of its security
 * points (when it names any) and the server to offer its service (when it names one).
 */
enum class BaseFeatureType(
    private val titleResource: Int = 0,
    private val securityPoints: Array<String> = emptyArray(),
    private val service: IFeatureBit? = null
) {
    UNSUPPORTED,
    LOGOUT(service = EpicServicesAvailable2018.LOGOUT),
    /**
     * A portal web page that shows the feature the native app does not have.
     */
    GENERIC_MO_JUMP(service = EpicServicesAvailable2019.GENERIC_MO_JUMP),
    OPEN_URL,
    EXTERNAL_PAYMENT_WINDOW,
    FDI,
    LANGUAGE_PICKER,
    TEST_ERROR_PAGE,
    SVG_THEME_LIBRARY,
    APPOINTMENT_MONITORING_DEBUG,
    BUTTON_SANDBOX,
    DEBUG_THEME_SELECTOR,
    MYCHART_CENTRAL_JUMP,
    ACCOUNT_SETTINGS(R.string.wp_feature_name_account_settings),
    PERSONALIZE(R.string.wp_personalize_title),
    ACCOUNT_DEACTIVATION,
    CONTACT_VERIFICATION,
    EMAIL_VERIFICATION,
    MOBILE_VERIFICATION,
    FAMILY_ACCESS(securityPoints = arrayOf("PROXYACCESS")),
    HEALTH_SUMMARY(R.string.wp_feature_name_health_summary, arrayOf("HEALTHSUMMARY")),
    HEALTH_ISSUES(securityPoints = arrayOf("HEALTHSUMMARY"), service = EpicServicesAvailable2024.MO_HEALTH_SUMMARY),
    IMMUNIZATIONS(securityPoints = arrayOf("HEALTHSUMMARY"), service = EpicServicesAvailable2024.MO_HEALTH_SUMMARY),
    ALLERGIES(securityPoints = arrayOf("HEALTHSUMMARY"), service = EpicServicesAvailable2024.MO_HEALTH_SUMMARY),
    MY_DOCUMENTS(service = EpicServicesAvailable2019.MO_MY_DOCUMENTS),
    DOCUMENT_HUB,
    TRACK_MY_HEALTH(R.string.wp_feature_name_track_my_health, arrayOf("FLOWSHEETS")),
    FLOWSHEET_DETAILS(R.string.wp_feature_name_track_my_health, arrayOf("FLOWSHEETS")),
    ADD_FLOWSHEET_READINGS(R.string.wp_feature_name_track_my_health, arrayOf("FLOWSHEETS")),
    HEALTH_CONNECTIONS,
    HEALTH_LINKS,
    HEALTH_CONNECT_ONBOARDING,
    BLUETOOTH_DEVICE_CONNECTION,
    MYCHART_NOW,
    APPOINTMENTS_LIST(R.string.wp_feature_name_appointments, arrayOf("APPTREVIEW")),
    FUTURE_APPOINTMENT(securityPoints = arrayOf("APPTREVIEW")),
    PAST_APPOINTMENT(securityPoints = arrayOf("APPTREVIEW")),
    ECHECKIN,
    APPOINTMENT_ARRIVAL_SETUP,
    APPOINTMENT_ARRIVAL_CHECKIN,
    WEB_SCHEDULE_APPOINTMENT,
    APPOINTMENT_TICKET_SCHEDULING,
    SCHEDULING_TICKETS,
    RESCHEDULING,
    EVISIT(R.string.wp_feature_name_evisit),
    MESSAGES_LIST(R.string.wp_now_activity_name_messages),
    CONVERSATION_DETAILS(R.string.wp_now_activity_name_messages),
    MEDICATIONS_LIST,
    TEST_RESULTS_LIST(R.string.wp_now_activity_name_results),
    CARE_TEAM(R.string.wp_now_activity_name_care_team),
    COVID_STATUS,
    TO_DO,
    TO_DO_PROGRESS,
    TO_DO_MANAGE_REMINDERS,
    TO_DO_CHANGES,
    TO_DO_CHANGE_DETAILS,
    TO_DO_LINK_TASK,
    AVS_PDF,
    EDUCATION(R.string.wp_now_activity_name_education),
    GET_CUSTOMER_SERVICE,
    GET_BILLING_CUSTOMER_SERVICE,
    INSURANCE_LEGACY(R.string.wp_feature_name_insurance),
    LETTERS(R.string.wp_feature_name_letters, arrayOf("LETTERS")),
    PAPERLESS_STATEMENTS(securityPoints = arrayOf("PAPERLESSBILLING")),
    ATTACHMENT,
    TIFF_ATTACHMENT,
    BLOB_SCAN_PDF,
    BILLING_DOCUMENT,
    SYMPTOM_CHECKER,
    MESSAGE_DETAILS,
    COMMUNITY_MANAGE,
    COMMUNITY_UPDATE,
    WELCOME_WIZARD;

    /**
     * True when the current person holds one of the feature's security points, or it names none.
     */
    val isSecurityEnabled: Boolean
        get() = securityPoints.isEmpty() || MyChartPerson.hasAtLeastOneOf(securityPoints.toList(), MyChartSession.currentPerson)

    /**
     * True when the signed-in user's server offers the feature's service, or it names none.
     */
    val isServerSupported: Boolean
        get() = service?.let { MyChartSession.isServiceAvailable(it) } ?: true

    /**
     * True when the app offers the feature at all.
     */
    val isFeatureEnabled: Boolean
        get() = this != UNSUPPORTED

    /**
     * The feature's name to show, or "" for a feature without one.
     */
    fun getName(context: Context): String = if (titleResource == 0) "" else context.getString(titleResource)

    fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.wp_feature_icon)

    fun getSecurityPointStrings(): Set<String> = securityPoints.toSet()

    /**
     * A screen that shows the feature's portal web page for the patient.
     */
    fun getComponentIntent(context: Context, patientContext: PatientContext?): Intent =
        DeepLinkManager.createWebIntent(context, this, patientContext, null)

    /**
     * Adjusts the intent of the feature's screen before it is started.
     */
    fun modifyIntent(intent: Intent, context: Context) {
        if (this == LOGOUT || this == OPEN_URL || this == EXTERNAL_PAYMENT_WINDOW) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
