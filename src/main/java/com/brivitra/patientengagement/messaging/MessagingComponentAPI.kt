/*
 * Builds the web-view fragments for the message list of a hospital stay and for writing a message
 * to a provider, and decides whether a patient or encounter may use them. Both fragments open a
 * MessagingMode path in MyChartWebViewFragment with a close button and pass the same mode to
 * OutpatientConversationWebViewFragmentManager. The inpatient access check runs the patient-level
 * check first.
 */
package com.brivitra.patientengagement.messaging

import android.content.Context
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext

/**
 * Message conversations, registered as the messages component: the portal's message center of a
 * hospital stay, and a new message to a provider (of the patient's organization or a linked one).
 */
class MessagingComponentAPI : IMessagingComponentAPI {
    /**
     * Returns null when the encounter context has no encounter. Otherwise the list page is tied to
     * that encounter through its identifier in the csn parameter, and the encounter context fills
     * all three context slots of the arguments.
     */
    override fun getInpatientMessageListFragment(encounterContext: EncounterContext, context: Context, activityTitle: String?): Fragment? =
        encounterContext.encounter?.let { encounter ->
            MyChartWebViewFragment.newInstance(
                MyChartWebArgs(encounterContext, encounterContext, encounterContext, MessagingMode.LIST.path,
                    mutableListOf(Parameter("csn", encounter.identifier))),
                OutpatientConversationWebViewFragmentManager(MessagingMode.LIST), activityTitle, MyChartWebViewFragment.ButtonStyle.CLOSE,
            )
        }

    override fun getProviderMessageFragment(patientContext: PatientContext, context: Context, provider: IMessagingComponentAPI.IMessageProvider): MyChartWebViewFragment {
        val organization = provider.peOrganizationForMessage
        val parameters = mutableListOf<Parameter>()
        // Only an external organization adds its ID. For a null or local organization the compose
        // page gets no parameters, and the manager's flag is false in both cases.
        if (organization != null && organization.isExternal) {
            parameters.add(Parameter("h2g_org_id", organization.organizationID))
        }
        return MyChartWebViewFragment.newInstance(
            MyChartWebArgs(patientContext, patientContext, MessagingMode.COMPOSE.path, parameters),
            OutpatientConversationWebViewFragmentManager(MessagingMode.COMPOSE, organization?.isExternal == true), null,
            MyChartWebViewFragment.ButtonStyle.CLOSE,
        )
    }

    /**
     * Order matters here. A missing patient or organization reports NOT_AUTHENTICATED before a
     * missing encounter can report MISSING_SECURITY. For example, a context with a patient and an
     * organization but no encounter gives MISSING_SECURITY.
     */
    override fun hasAccessForInpatientMessages(encounterContext: EncounterContext): ComponentAccessResult = when {
        hasAccessForMOMessages(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED -> ComponentAccessResult.NOT_AUTHENTICATED
        encounterContext.encounter == null -> ComponentAccessResult.MISSING_SECURITY
        else -> ComponentAccessResult.ACCESS_ALLOWED
    }

    override fun hasAccessForMOMessages(patientContext: PatientContext): ComponentAccessResult =
        if (patientContext.patient == null || patientContext.organization == null) ComponentAccessResult.NOT_AUTHENTICATED
        else ComponentAccessResult.ACCESS_ALLOWED
}
