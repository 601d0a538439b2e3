package epic.mychart.android.library.appointments

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.ContextProvider
import epic.mychart.android.library.R
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager
import epic.mychart.android.library.appointments.Models.Appointment
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.sharedmodel.OrganizationInfo

// This class is responsible for creating intents for activites within the appointments flow.
class AppointmentIntents : MyChartWebViewFragmentManager() {

    /**
     * Every builder goes through buildWebViewIntent, which gives each fragment a fresh
     * AppointmentIntents as its manager.
     */
    companion object {
        /**
         * Creates an intent to the after visit summary screen, or the visit appointment details, depending on the type of appointment.
         */
        @JvmStatic
        fun createAfterVisitSummaryIntent(context: Context, appointment: Appointment, isAdmission: Boolean, orgInfo: OrganizationInfo, submode: String?): Intent {
            val csn = appointment.encounterCsn

            // What page to navigate to?
            val subpage = when {
                // Admission is checked first, so an admission with a visit summary still opens the
                // inpatient page.
                isAdmission -> "admissionsavs"  // Inpatient AVS
                AppointmentDisplayManager.hasVisitSummary(appointment) -> "avsvisitsummary"  // Outpatient AVS
                else -> "avsvisitdetails"  // Appointment details
            }

            // Build parameters
            val params = ArrayList<Parameter>()
            // A null encounterCsn throws here, while a blank one simply omits the csn parameter.
            if (csn!!.isNotBlank()) {
                params.add(Parameter("csn", csn))
            }
            // A null or blank submode is left out rather than sent empty.
            if (!submode.isNullOrBlank()) {
                params.add(Parameter("submode", submode))
            }

            // Create the intent
            val avsTitle = context.getString(R.string.wp_after_visit_summary)
            return buildWebViewIntent(context, subpage, params, avsTitle, orgInfo)
        }

        /**
         * Creates an intent to the visit details screen, which shows details about an incoming appointment or recent past care visit / hospital stay.
         *
         * @param referenceID ID of the encounter or visit
         * @param dxoID ID of the appointment
         */
        @JvmStatic
        fun createVisitDetailsIntent(context: Context, referenceID: String, dxoID: String): Intent {
            // Build parameters
            val params = ArrayList<Parameter>()
            // Both IDs are always sent, even when blank.
            params.add(Parameter("refID", referenceID))
            params.add(Parameter("dxoID", dxoID))

            // Create the intent
            val visitDetailsTitle = context.getString(R.string.wp_visit_details)
            // A null organization falls back to a default PEOrganizationInfo in
            // buildWebViewIntent.
            return buildWebViewIntent(context, "dxrvisits", params, visitDetailsTitle,null)
        }

        /**
         * Creates an intent to view notes associated with the given encounter / hospital stay.
         */
        @JvmStatic
        fun createNotesIntent(context: Context, orgInfo: OrganizationInfo, csn: String, hideTabs: Boolean, useInpatientApi: Boolean): Intent {
            val params = ArrayList<Parameter>()
            // A blank csn omits the parameter, so the page opens without an encounter filter.
            if (csn.isNotBlank()) {
                params.add(Parameter("csn", csn))
            }
            if (hideTabs) {
                // hidetabs is only sent when true; there is no "0" form.
                params.add(Parameter("hidetabs", "1"))
            }
            // The inpatient API uses a separate page name for hospital-stay notes.
            val pageName = if (useInpatientApi) "admissionsnotes" else "notes"
            val notesTitle = context.getString(R.string.wp_after_visit_summary)
            return buildWebViewIntent(context, pageName, params, notesTitle, orgInfo)
        }

        /**
         * Builds an intent wrapping a MyChartWebViewFragment -- a helper method that each intent function calls in order to build the intent to return.
         *
         * @param pageTitle Will be the title in the toolbar of the web view screen when it's shown
         */
        private fun buildWebViewIntent(context: Context, subpage: String, params: List<Parameter>, pageTitle: String, organizationInfo: OrganizationInfo?): Intent {
            // Uses the current session's organization, user and patient.
            val userContext = ContextProvider.get().getContext(
                    ContextProvider.get().context!!.organization!!,
                    ContextProvider.get().context!!.users!![0]
            )
            // The user context comes from the provider's stored organization and its first user,
            // and throws if the context, organization or users are null or the list is empty. The
            // patient context instead comes from the current server and session.
            val patientContext = ContextProvider.get().getContext(
                    WebServer.currentServer,
                    MyChartSession.getCurrentUser(),
                    MyChartSession.getCurrentPatient()
            )

            // Bundle up organization info
            val peOrgInfo = if (organizationInfo != null)
                // Fields are copied one to one; a null organizationInfo yields a default
                // PEOrganizationInfo.
                PEOrganizationInfo(organizationInfo.organizationID, organizationInfo.organizationName, organizationInfo.imageURL, organizationInfo.linkStatus, organizationInfo.isExternal)
            else
                PEOrganizationInfo()

            // Bundle up the MyChartWebArgs object that contains all the data about the web flow we need
            val args = MyChartWebArgs(userContext!!, patientContext, subpage, params, peOrgInfo)

            // Finally, create an intent for this
            return ComponentActivity.makeIntent(
                    context,
                    MyChartWebViewFragment.newInstance(
                            args,
                            AppointmentIntents(),
                            pageTitle,
                            MyChartWebViewFragment.ButtonStyle.CLOSE,
                            true
                    )
            )
        }
    }
}
