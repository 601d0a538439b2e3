/*
 * Turns in-app destinations into deep link URLs and pairs each destination with a feature
 * identifier. Each nested subclass of the sealed class passes one DeepLinkFeatureIdentifier to the
 * base constructor, or null in the case of Undefined. Subclasses that carry arguments override
 * deepLinkUrl and append those arguments through the shared buildQueryString helper, which
 * percent-encodes the values and joins them in map order. A URL is always the epichttp scheme,
 * then the feature's featureString, then an optional query, and it is null whenever the feature is
 * null. The base class provides reflective equality and hashing over the runtime class and its
 * declared properties, AppointmentArrivalCheckIn supplies its own, and allCases holds a fixed list
 * of instances for enumeration.
 */
package epic.mychart.android.library.api.enums

import android.net.Uri

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier

import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.general.ProfileSource
import epic.mychart.android.library.utilities.DateUtil

import java.io.Serializable
import java.util.Date

import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * A way to specify activities on deep link.
 */
sealed class WPAPIActivityIdentifier(val feature: DeepLinkFeatureIdentifier?)
    : Serializable {

    /**
     * Passes no feature, so the inherited deepLinkUrl returns null for it. With no properties of
     * its own, every Undefined instance equals every other under the base equals and hashes to 0.
     */
    class Undefined : WPAPIActivityIdentifier(null)

    class AskAQuestion : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ASK_QUESTION)

    class Claims : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CLAIMS)

    class CommunicationPreferences : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES)

    class CustomerService : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CUSTOMER_SERVICE)

    class DayAtAGlance : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DAY_AT_A_GLANCE)

    class DocumentHub : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DOCUMENT_HUB)

    class Education : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EDUCATION)

    class Evisit : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EVISIT)

    class FamilyAccess : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FAMILY_ACCESS)

    class FeatureLibrary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FEATURE_LIBRARY)

    class HealthConnections : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_CONNECTIONS)

    class HealthSummary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_SUMMARY)

    class HealthIssues : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_ISSUES)

    class HealthLinks : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_LINKS)

    class Immunizations : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.IMMUNIZATIONS)

    class InsuranceCard : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_CARD)

    class InsuranceSummary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_SUMMARY)

    class LanguagePicker : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LANGUAGE_PICKER)

    class LearnMore : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LEARN_MORE)

    class Letters : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LETTERS)

    class LinkMyAccounts : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE)

    class LocationFinder : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LOCATION_FINDER)

    class MyChartNowHome : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MYCHART_NOW_HOME)

    class MyDocuments : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MY_DOCUMENTS)

    class OnMyWay : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ON_MY_WAY)

    class OrganDonor : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ORGAN_DONOR)

    class PaperlessPreferences : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PAPERLESS_BILLING3)

    class PatientEstimates : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PATIENT_ESTIMATES)

    class PatientFacingInterops : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PATIENT_FACING_INTEROPS)

    class PharmacySearch : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PHARMACY_SEARCH)

    class PersonalInformation : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PERSONAL_INFORMATION)

    class Personalize : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PERSONALIZE)

    class ReimbursementRequest : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.REIMBURSEMENT_REQUEST)

    class SharingHub : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHARING_HUB)

    class ShareEverywhere : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHARE_EVERYWHERE)

    class ToDo : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO)

    class ToDoChanges : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_CHANGES)

    class ToDoManageReminders : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_MANAGE_REMINDERS)

    class ToDoOverdue : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_OVERDUE)

    class ToDoProgress : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_PROGRESS)

    class TrackMyHealth : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TRACK_MY_HEALTH)

    class SchedulingTickets : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING_TICKETS)

    class SchedulingPreferences : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING_PREFERENCES)

    class AccountSettings : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS)

    class AppointmentList : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENTS)

    /**
     * Shares the SCHEDULING feature with AppointmentTicketScheduling but adds no query, so its URL
     * is only the feature URL.
     */
    class Scheduling : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING)

    class Messages : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MESSAGES)

    class Questionnaires : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.QUESTIONNAIRES)

    class ProxyConfirmation : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PROXY_CONFIRMATION)

    class MedicalAdvice : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MEDICAL_ADVICE)

    class FinancialAssistance : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FINANCIAL_ASSISTANCE)

    class InsuranceCoverageDetails : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_COVERAGE_DETAILS)

    class Allergies : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ALLERGIES)

    class Medications : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MEDICATIONS)

    class MedicarePrescriptionPayPlan : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MEDICARE_PRESCRIPTION_PAY_PLAN)

    class CareJourneys : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CARE_JOURNEYS)

    class PregnancyHubEnroll : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREGNANCY_HUB_ENROLL)

    class Copyright : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COPYRIGHT)

    class Goals : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.GOALS)

    class CovidStatus : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COVID_STATUS)

    class TrendsDashboard : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TRENDS_DASHBOARD)

    class RefillPreferences : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.REFILL_PREFERENCES)

    class GeneticProfile : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.GENETIC_PROFILE)

    class Implants : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.IMPLANTS)

    class CommunityResources : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMMUNITY_RESOURCES)

    class ComputerReadableExport : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMPUTER_READABLE_EXPORT)

    class AppointmentArrivalSetup : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_SETUP)

    class BedsideSelfServiceTabletCode : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BEDSIDE_SELF_SERVICE_TABLET_CODE)

    class UpcomingOrders : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.UPCOMING_ORDERS)

    class PremiumBilling : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREMIUM_BILLING)

    class CareTeam : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CARE_TEAM)

    class MobileVerification : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MOBILE_VERIFICATION)

    class EmailVerification : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EMAIL_VERIFICATION)

    class ContactVerification : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CONTACT_VERIFICATION)

    class UniqueContactVerification : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.UNIQUE_CONTACT_VERIFICATION)

    class SymptomChecker : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SYMPTOM_CHECKER)

    class ResearchStudies : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.RESEARCH_STUDIES)

    /**
     * Carries an optional reason-for-visit id that, when not blank, is sent under two query keys
     * at once.
     */
    class OnDemandVideoVisit(
            // A blank value is treated the same as no value.
            val reasonForVisitId: String?) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH) {
        // Example: reasonForVisitId "R1" yields the feature URL followed by ?rfvId=R1&selRfvId=R1.
        // A null, "" or "  " value yields the bare feature URL, because takeIf turns a blank id
        // into null and the elvis operator falls back to an empty suffix.
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${
                reasonForVisitId?.takeIf { it.isNotBlank() }?.let {
                    buildQueryString(mapOf("rfvId" to it, "selRfvId" to it))
                } ?: ""}"
        }
    }

    class WaitingLists : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.WAITING_LISTS)

    /**
     * orgId may be null, and a null orgId is left out of the query rather than sent with an empty
     * value, unlike the billing and document classes below.
     */
    class ProviderDetails(
            val providerId: String,
            val isProviderIdEncrypted: Boolean = false,
            val orgId: String?
    ) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PROVIDER_DETAILS) {
        /**
         * Builds the map with nullable values, drops the entries whose value is null, then casts
         * the rest to String for buildQueryString. Example: providerId P1 with orgId O2 gives
         * ?id=P1&isIdEncrypted=false&h2g_org_id=O2, and with orgId null the last pair is omitted.
         */
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${
                buildQueryString(mapOf(
                        "id" to providerId,
                        "isIdEncrypted" to isProviderIdEncrypted.toString(),
                        "h2g_org_id" to orgId
                ).filterValues { it != null }.mapValues { it.value as String })
            }"
        }
    }

    class ProviderFinder : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PROVIDER_FINDER)

    /**
     * Both values are required and are sent as given under the keys account and context; this
     * class does no encryption itself.
     */
    class BillingCustomerService(
            val encryptedAccountId: String,
            val encryptedBillingContext: String,
    ) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING_CUSTOMER_SERVICE) {
        /**
         * The query order follows the map: account first, then context.
         */
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf(
                    "account" to encryptedAccountId,
                    "context" to encryptedBillingContext
            ))}"
        }
    }

    class GrowthCharts : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.GROWTH_CHARTS)

    class BillingSummary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING)

    /**
     * A null accountId or context is sent as an empty value rather than dropped, so (null, "C")
     * gives ?ID=&context=C.
     */
    class BillingPayment(val accountId: String?, val context: String?) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING_PAYMENTS) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("ID" to (accountId ?: ""), "context" to (context ?: "")))}"
        }
    }

    /**
     * Builds the same ID and context query as BillingPayment and differs only in the feature
     * identifier it passes to the base class.
     */
    class BillingAutoPay(val accountId: String?, val context: String?) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING_AUTO_PAY) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("ID" to (accountId ?: ""), "context" to (context ?: "")))}"
        }
    }

    class PharmacyMessage(val encryptedMedicationId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PRESCRIPTION_MESSAGE) {
        override fun deepLinkUrl(): String? {
            // Uses feature?.let instead of an early return, with the same result as the sibling
            // classes: null when the feature is null, otherwise the URL with a single medication
            // parameter.
            return feature?.let {
                "epichttp://${it.featureString}${buildQueryString(mapOf("medication" to encryptedMedicationId))}"
            }
        }
    }

    /**
     * Shares the PAST_APPOINTMENT feature with AppointmentNotes; the base equals still tells the
     * two apart because it compares runtime classes.
     */
    class AppointmentAVS(val dat : String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PAST_APPOINTMENT) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("dat" to dat))}"
        }
    }

    class HistoryQuestionnaire : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HISTORY_QNR)

    class CostCalculator : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COST_CALCULATOR)

    class AppointmentNotes(val dat : String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PAST_APPOINTMENT) {
        override fun deepLinkUrl(): String? {
            // Reuses AppointmentAVS to build the base URL, whose query always holds the dat pair,
            // then appends one more pair after &, so dat D1 reads ?dat=D1&submode=notes. The
            // appended text does not go through buildQueryString and so is not encoded.
            return AppointmentAVS(dat).deepLinkUrl() + "&submode=notes"
        }
    }

    class AccountDeactivation : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION)

    class Referrals : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.REFERRALS)

    /**
     * Either value may be null. A null value is omitted from the query, and when both are null the
     * URL is the bare feature URL, because buildQueryString returns an empty string for an empty
     * map.
     */
    class ProviderFinderResults(
            val termId: String?,
            val searchString: String?
    ) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PROVIDER_FINDER_RESULTS) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            // mutableMapOf keeps insertion order, so when both are present termId comes before
            // searchString in the query.
            val queryPairs = mutableMapOf<String, String>()

            termId?.let { queryPairs["termId"] = it }
            searchString?.let { queryPairs["searchString"] = it }

            return "epichttp://${feature.featureString}${buildQueryString(queryPairs)}"
        }
    }

    /**
     * Builds its query exactly as ProviderFinderResults does, under the LOCATION_FINDER_RESULTS
     * feature.
     */
    class LocationFinderResults(
            val termId: String?,
            val searchString: String?
    ) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LOCATION_FINDER_RESULTS) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            val queryPairs = mutableMapOf<String, String>()

            termId?.let { queryPairs["termId"] = it }
            searchString?.let { queryPairs["searchString"] = it }

            return "epichttp://${feature.featureString}${buildQueryString(queryPairs)}"
        }
    }

    /**
     * Shares the SCHEDULING feature with Scheduling but always puts workflow=ticket ahead of the
     * ticket id, as in ?workflow=ticket&tktId=T9.
     */
    class AppointmentTicketScheduling(val encryptedTicketId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("workflow" to "ticket", "tktId" to encryptedTicketId))}"
        }
    }

    /**
     * dcsExt and orgId become empty values when null, so the query always holds all three keys;
     * ("D1", null, null) gives ?dcsId=D1&dcsExt=&org=.
     */
    class DocumentDownload(val dcsId: String, val dcsExt: String?, val orgId: String?): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DOCUMENT_DOWNLOAD) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("dcsId" to dcsId , "dcsExt" to (dcsExt ?: ""), "org" to (orgId ?: "")))}"
        }
    }

    /**
     * Builds the same three-key query as DocumentDownload, under OPEN_ATTACHMENT.
     */
    class OpenAttachment(val dcsId: String, val dcsExt: String?, val orgId: String?): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("dcsId" to dcsId , "dcsExt" to (dcsExt ?: ""), "org" to (orgId ?: "")))}"
        }
    }

    /**
     * Builds the same three-key query as DocumentDownload, under TIFF_ATTACHMENT.
     */
    class TiffAttachment(val dcsId: String, val dcsExt: String?, val orgId: String?): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TIFF_ATTACHMENT) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("dcsId" to dcsId , "dcsExt" to (dcsExt ?: ""), "org" to (orgId ?: "")))}"
        }
    }

    class AppointmentTicketDecline(val encryptedTicketId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENT_TICKET_DECLINE) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("ticketId" to encryptedTicketId))}"
        }
    }

    class SafetyPlan : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SAFETY_PLAN)

    /**
     * isCsnEncrypted is mutable and picks the parameter name instead of adding a flag: true sends
     * ecsn=C1 and false sends csn=C1 for csn C1. Because the base equals reads this property
     * reflectively, changing it after construction also changes how the object compares and
     * hashes.
     */
    class EcheckInAdditionalSteps(val csn: String, var isCsnEncrypted: Boolean = false): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf((if (isCsnEncrypted) "ecsn" else "csn") to csn))}"
        }
    }

    class PreventiveCare : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREVENTIVE_CARE)

    class EyeglassPrescription : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EYEGLASS_PRESCRIPTION)

    class ContactLensPrescription : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CONTACT_LENS_PRESCRIPTION)

    class ChangePassword : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CHANGE_PASSWORD)

    /**
     * latitude and longitude are only ever sent together as a pair.
     */
    class DrivingDirections(
            val address: String,
            val latitude: String?,
            val longitude: String?,
    ) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS) {
        override fun deepLinkUrl(): String? {
            if(feature == null) return null
            // Both coordinates must be non-null to be sent. If either one is null only the address
            // goes out, so address "A B" with latitude "1.5" and longitude null gives
            // ?address=A%20B.
            return "epichttp://${feature.featureString}${if(latitude != null && longitude != null) buildQueryString(mapOf("address" to address, "latitude" to latitude, "longitude" to longitude)) else buildQueryString(mapOf("address" to address))}"
        }
    }

    /**
     * Unlike EcheckInAdditionalSteps, the encryption flag here defaults to true and is sent as its
     * own isCsnEncrypted parameter next to csn, as in ?csn=C1&isCsnEncrypted=true.
     */
    class EcheckIn(
            val csn: String,
            var isCsnEncrypted: Boolean = true
    ) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ECHECKIN){
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("csn" to csn, "isCsnEncrypted" to isCsnEncrypted.toString()))}"
        }
    }

    /**
     * Chooses between the csn and ecsn keys the same way EcheckInAdditionalSteps does, with the
     * flag defaulting to false.
     */
    class FutureAppointmentDetails(
            val csn: String,
            var isCsnEncrypted: Boolean = false
    ) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf((if (isCsnEncrypted) "ecsn" else "csn") to csn))}"
        }
    }

    /**
     * Sends csn with a separate isCsnEncrypted flag like EcheckIn, but here the flag defaults to
     * false.
     */
    class StartVideoVisit(val csn: String,
                          var isCsnEncrypted: Boolean = false
    ) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.START_VIDEO_VISIT) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("csn" to csn, "isCsnEncrypted" to isCsnEncrypted.toString()))}"
        }
    }

    /**
     * The encounter csn is sent under the key nowEncounterCSN.
     */
    class ContinuingCare(val encounterCsn: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CONTINUING_CARE) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("nowEncounterCSN" to encounterCsn))}"
        }
    }

    class ReportViewer(val reportMnemonic: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.REPORT_VIEWER) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("reportMnemonic" to reportMnemonic))}"
        }
    }

    class ChangeShortcuts : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHORTCUT_PERSONALIZATION)

    class ManageLinkedDevices : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MANAGE_LINKED_DEVICES)

    /**
     * Shares the EDUCATION feature with Education and adds a titleId parameter, which Education
     * never sends.
     */
    class EducationTableOfContents(val titleId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EDUCATION) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("titleId" to titleId))}"
        }
    }

    class EducationPoint(
            val iedId: String,
            val taskId: String?,
            val taskInstant: String?,
            val taskTitle: String?
    ) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EDUCATION_POINT) {
        /**
         * Only iedId is required. The three task fields become empty values when null, so all four
         * keys are always present; ("I1", null, null, null) gives
         * ?iedID=I1&ltkID=&ltkInstant=&taskTitle=.
         */
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf(
                    "iedID" to iedId,
                    "ltkID" to (taskId ?: ""),
                    "ltkInstant" to (taskInstant ?: ""),
                    "taskTitle" to (taskTitle ?: "")
            ))}"
        }
    }

    /**
     * The episode id is sent under the key id, whereas FlowsheetDetails sends its episodeId under
     * the key episodeId.
     */
    class AddFlowsheetReadings(val episodeId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("id" to episodeId))}"
        }
    }

    class InsuranceHub(val coverageId: String?): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_HUB) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            // A null coverageId yields the same bare URL as the inherited implementation. Any
            // non-null value, even an empty one, adds the cvgId pair.
            return if (coverageId == null){
                "epichttp://${feature.featureString}"
            }
            else{
                "epichttp://${feature.featureString}${buildQueryString(mapOf("cvgId" to coverageId))}"
            }
        }
    }

    class MessageDetails(val messageId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MESSAGE_DETAILS) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("mid" to messageId))}"
        }
    }

    /**
     * Both values are required and are sent in constructor order, changeId first.
     */
    class ToDoChangeDetails(val changeId: String, val changeDAT: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_CHANGE_DETAILS) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("changeId" to changeId, "changeDAT" to changeDAT))}"
        }
    }

    class ToDoLinkTask(val ltkID: String, val ltkInstant: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_LINK_TASK) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("ltkID" to ltkID, "ltkInstant" to ltkInstant))}"
        }
    }

    /**
     * Overrides equals and hashCode itself instead of relying on the reflective versions in the
     * base class.
     */
    class AppointmentArrivalCheckIn(val csn: String,
                                    val person: IWPPerson,
                                    val appointmentTime: Date,
                                    val selfArrivalMechanism: WPAPIAppointmentSelfArrivalMechanism
    ) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            // When deepLinkParams returns an empty map, buildQueryString returns an empty string
            // and the URL carries no query at all.
            return "epichttp://${feature.featureString}${buildQueryString(deepLinkParams())}"
        }

        override fun equals(other: Any?): Boolean {
            if (other !is AppointmentArrivalCheckIn) return false
            // appointmentTime is compared through Date.toString, which prints to the second in the
            // default time zone, so two dates that differ only in milliseconds count as equal.
            // person and selfArrivalMechanism are compared with their own equals.
            return (csn == other.csn &&
                    person == other.person &&
                    appointmentTime.toString() == other.appointmentTime.toString() &&
                    selfArrivalMechanism == other.selfArrivalMechanism)
        }

        override fun hashCode(): Int {
            // Hashes the same four values, with the time again taken through toString, so objects
            // that are equal under equals get the same hash. Each step multiplies the running
            // result by 31 before adding the next field.
            var result = csn.hashCode()
            result = 31 * result + person.hashCode()
            result = 31 * result + appointmentTime.toString().hashCode()
            result = 31 * result + selfArrivalMechanism.hashCode()
            return result
        }

        /**
         * @return A [Map] of the deep link parameters necessary to perform the `APPOINTMENT_ARRIVAL_CHECKIN` deep link.
         */
        private fun deepLinkParams(): Map<String, String> {
            // If person does not implement ProfileSource there is no patient index to send, so an
            // empty map is returned and none of the parameters reach the URL, not even csn.
            val profileSource = person as? ProfileSource ?: return HashMap()

            // The two flags follow from the mechanism: BLUETOOTH_BEACONS gives
            // isInitiatedWithBeacons=true and isUserInitiated=false, GEOLOCATION gives false and
            // false, and any other value gives false and true. startTime is the appointment time
            // formatted as ISO 8601 through DateUtil.
            return mapOf(
                    "csn" to csn,
                    "startTime" to DateUtil.formatDate(null, appointmentTime, DateUtil.DateFormatType.ISO_8601),
                    "patientIndex" to profileSource.getPatientIndex().toString(),
                    "isInitiatedWithBeacons" to (selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS).toString(),
                    "isUserInitiated" to (selfArrivalMechanism != WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION && selfArrivalMechanism != WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS).toString(),
            )
        }
    }

    class BluetoothDeviceConnection : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BLUETOOTH_DEVICE_CONNECTION)

    class BluetoothDeviceDisconnection(val deviceId: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BLUETOOTH_DEVICE_DISCONNECTION) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("deviceId" to deviceId))}"
        }
    }

    /**
     * Sends its episode id under the key episodeId, unlike AddFlowsheetReadings, which uses id.
     */
    class FlowsheetDetails(val episodeId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FLOWSHEET_DETAILS) {
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("episodeId" to episodeId))}"
        }
    }

    class TestResults : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TEST_RESULTS)

    /**
     * The flag defaults to false and is sent as isOrderIdEncrypted beside orderId, as in
     * ?orderId=O1&isOrderIdEncrypted=false.
     */
    class TestResultDetails(
            val orderId: String,
            var isOrderIdEncrypted: Boolean = false
    ) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL){
        override fun deepLinkUrl(): String? {
            if (feature == null) return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("orderId" to orderId, "isOrderIdEncrypted" to isOrderIdEncrypted.toString()))}"
        }
    }

    class VideoVisitParticipants : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.VIDEO_VISIT_PARTICIPANTS)

    /**
     * Override to append params as query string at the end of the url.
     */
    open fun deepLinkUrl(): String? {
        /**
         * Without parameters the URL is only the scheme plus featureString; the subclass overrides
         * build this same prefix and then append a query.
         */
        return if (feature == null) null else "epichttp://" + feature.featureString
    }

    /**
     * Holds the query helper and the enumeration list. buildQueryString is private to the
     * companion, yet every nested subclass can call it because they all sit inside the same
     * enclosing class.
     */
    companion object {
        /**
         * @return An encoded String from the provided Map.
         */
        private fun buildQueryString(params : Map<String,String?>) : String {
            // Values go through Uri.encode, which percent-encodes reserved characters and spaces.
            // Keys are appended unencoded, so they must remain URL-safe literals.
            fun encodeQueryParam(param: String?) = Uri.encode(param).replace(" ", "%20")

            // An empty map yields an empty string rather than a lone ?, which lets callers append
            // the result to the feature URL without checking it first.
            if (params.isEmpty()) return ""

            val paramsString = StringBuilder()
            // Iterates in the map's own order, so callers using mapOf or mutableMapOf get their
            // pairs in insertion order. Every pair is followed by &, so {a=x y, b=1} builds
            // a=x%20y&b=1& before the trim below.
            for (key in params.keys) paramsString.append(key).append("=").append(encodeQueryParam(params[key])).append("&")

            //take that & off the end
            if (paramsString[paramsString.length - 1] == '&') paramsString.deleteCharAt(paramsString.length - 1)

            // Prefixes ?, so the result is either empty or a complete query suffix ready to follow
            // the feature string.
            return "?$paramsString"
        }

        @JvmStatic
        val allCases: List<WPAPIActivityIdentifier> = listOf(
                Undefined(),

                // Alphabetical order of cases where applicable
                AccountDeactivation(),
                AccountSettings(),
                AddFlowsheetReadings("String"),
                Allergies(),

                AppointmentArrivalSetup(),
                AppointmentAVS("String"),
                AppointmentNotes("String"),
                AppointmentList(),
                AppointmentTicketDecline("String"),
                AppointmentTicketScheduling("String"),

                AskAQuestion(),
                BedsideSelfServiceTabletCode(),
                BillingAutoPay("String", "String"),
                BillingCustomerService("String", "String"),
                BillingSummary(),
                BillingPayment("String", "String"),

                BluetoothDeviceConnection(),
                BluetoothDeviceDisconnection("String"),
                CareJourneys(),
                CareTeam(),

                ChangePassword(),
                ChangeShortcuts(),
                Claims(),
                CommunicationPreferences(),
                CommunityResources(),
                ComputerReadableExport(),
                ContactLensPrescription(),
                ContactVerification(),
                UniqueContactVerification(),
                ContinuingCare("String"),
                Copyright(),
                CostCalculator(),
                CovidStatus(),
                CustomerService(),
                DayAtAGlance(),

                DocumentDownload("String", null, null),
                DocumentHub(),
                DrivingDirections("String", null, null),

                EcheckIn("String", false),
                EcheckInAdditionalSteps("String", false),
                Education(),
                EducationTableOfContents("String"),
                EducationPoint("String", null, null, null),
                EmailVerification(),
                Evisit(),
                EyeglassPrescription(),
                FamilyAccess(),
                FeatureLibrary(),
                FinancialAssistance(),
                FlowsheetDetails("String"),
                FutureAppointmentDetails("String", false),
                GeneticProfile(),
                Goals(),
                GrowthCharts(),
                HealthConnections(),
                HealthIssues(),
                HealthLinks(),
                HealthSummary(),
                HistoryQuestionnaire(),
                Immunizations(),
                Implants(),
                InsuranceCard(),
                InsuranceHub("String"),
                InsuranceSummary(),
                LanguagePicker(),
                LearnMore(),
                InsuranceCoverageDetails(),
                Letters(),
                LinkMyAccounts(),
                LocationFinder(),
                LocationFinderResults(null, null),
                ManageLinkedDevices(),
                MedicalAdvice(),
                MedicarePrescriptionPayPlan(),
                Medications(),
                Messages(),
                MessageDetails("String"),
                MobileVerification(),
                MyChartNowHome(),
                MyDocuments(),
                OnDemandVideoVisit("String"),
                OnMyWay(),
                OpenAttachment("String", null, null),
                OrganDonor(),
                PaperlessPreferences(),
                PatientEstimates(),
                PatientFacingInterops(),
                PersonalInformation(),
                Personalize(),
                PharmacyMessage("String"),
                PharmacySearch(),
                PremiumBilling(),
                PreventiveCare(),
                PregnancyHubEnroll(),
                ProviderDetails("String", false, null),
                ProviderFinder(),
                ProviderFinderResults(null, null),
                ProxyConfirmation(),
                Questionnaires(),
                Referrals(),
                RefillPreferences(),
                ReimbursementRequest(),
                ReportViewer("String"),
                ResearchStudies(),
                SafetyPlan(),
                Scheduling(),
                SchedulingTickets(),
                SchedulingPreferences(),
                ShareEverywhere(),
                SharingHub(),
                StartVideoVisit("String", false),
                SymptomChecker(),
                TestResults(),
                TestResultDetails("", false),
                TiffAttachment("String", null, null),
                ToDo(),
                ToDoChanges(),
                ToDoChangeDetails("String", "String"),
                ToDoLinkTask("String", "String"),
                ToDoManageReminders(),
                ToDoOverdue(),
                ToDoProgress(),
                TrackMyHealth(),
                TrendsDashboard(),
                UpcomingOrders(),
                VideoVisitParticipants(),
                WaitingLists(),
        )
    }

    /**
     * Two identifiers are equal only when they share a runtime class and every property declared
     * directly in that class matches. The inherited feature is not compared, because
     * declaredMemberProperties excludes it, but every subclass passes a fixed feature anyway. A
     * class with no properties of its own, such as Claims, therefore treats all its instances as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is WPAPIActivityIdentifier) return false
        // Check the dynamic types
        if (this::class.java != other::class.java) return false

        // Compare property values
        javaClass.kotlin.declaredMemberProperties.forEach {
            // isAccessible lets reflection read each property whatever its visibility, and the
            // loop returns false at the first value that differs.
            it.isAccessible = true
            if (it.get(this) != it.get(other)) return false
        }

        return true
    }

    /**
     * Uses the same property set as equals, so equal objects hash alike. A null value adds 0 and a
     * class with no declared properties always hashes to 0; MessageDetails("m") hashes to
     * "m".hashCode(), since the starting 0 times 31 adds nothing.
     */
    override fun hashCode(): Int {
        // Hash the declared member properties
        var result = 0
        javaClass.kotlin.declaredMemberProperties.forEach {
            it.isAccessible = true
            result = (result * 31) + (it.get(this)?.hashCode() ?: 0)
        }

        return result
    }
}
