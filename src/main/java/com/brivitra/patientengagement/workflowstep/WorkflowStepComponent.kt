/*
 * Serves as the single workflow step component: it hands out the widget fragment, decides access
 * from what the encounter context holds, and builds the two web service calls. Both calls go
 * through create, which builds the URL from the user's interconnect root, the patient index and
 * the call name. It also attaches authorization and headers from the user and the organization,
 * and each caller then adds its Csn and Uid parameters. The one shared instance is reached through
 * getInstance and also backs WorkflowServiceLocator's wait-time service.
 */
package com.brivitra.patientengagement.workflowstep

import android.net.Uri
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IWorkflowStepComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.webservice.IWebService
import com.brivitra.patientengagement.core.webservice.UrlProvider
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.brivitra.patientengagement.workflowstep.fragments.WorkflowStepFragment
import com.brivitra.patientengagement.workflowstep.models.GetCurrentWorkflowStepResponse

/**
 * The workflow step widget of an encounter (registered as the workflow step component), and its
 * services under "_2022/{patient index}/WorkflowStep/".
 */
class WorkflowStepComponent private constructor() : IWorkflowStepComponentAPI, IWaitTimeDelaySeenWebServiceAPI {
    companion object {
        /**
         * Created once along with the class; the private constructor keeps this the only instance.
         */
        private val instance = WorkflowStepComponent()

        @JvmStatic
        fun getInstance(): WorkflowStepComponent = instance
    }

    override fun getWorkflowStepWidgetteFragment(encounterContext: EncounterContext): Fragment =
        WorkflowStepFragment.newInstance(encounterContext)

    /** The step is shown for an encounter of a patient the user may see. */
    override fun hasAccessForWorkflowStep(encounterContext: EncounterContext?): ComponentAccessResult = when {
        // A null context lands here too, because the safe call yields a null patient; a missing
        // patient or organization counts as not signed in.
        encounterContext?.patient == null || encounterContext.organization == null -> ComponentAccessResult.NOT_AUTHENTICATED
        // With patient and organization present but no encounter, access is refused as missing
        // security.
        encounterContext.encounter == null -> ComponentAccessResult.MISSING_SECURITY
        else -> ComponentAccessResult.ACCESS_ALLOWED
    }

    /**
     * @param csn the encounter's identifier
     * @param uid the encounter's universal identifier
     */
    internal fun getCurrentWorkflowStep(encounterContext: EncounterContext?, csn: String, uid: String): IWebService<GetCurrentWorkflowStepResponse> =
        create(encounterContext, "GetCurrentWorkflowStep", GetCurrentWorkflowStepResponse::class.java)
            .addParameter("Csn", csn).addParameter("Uid", uid)

    override fun setWaitTimeDelaySeen(encounterContext: EncounterContext, csn: String, uid: String): IWebService<IWaitTimeDelaySeenWebServiceAPI.SingleWebServiceResponse> =
        create(encounterContext, "SetWaitTimeDelaySeen", IWaitTimeDelaySeenWebServiceAPI.SingleWebServiceResponse::class.java)
            .addParameter("Csn", csn).addParameter("Uid", uid)

    private fun <T> create(context: EncounterContext?, name: String, responseClass: Class<T>): WebService<T> {
        val webService = WebService<T>(true)
        val user = context?.user
        // A blank user-specific root falls back to the app-wide interconnect URL, and so does a
        // null context or user.
        val root = user?.getWebServiceUrl(UrlType.Interconnect)?.takeIf { it.isNotBlank() }
            ?: UrlProvider.getInstance().getUrlString(UrlType.Interconnect)
        // A patient that doesn't expose an index, or no patient at all, puts -1 into the path.
        val patientIndex = (context?.patient as? IPEPatientIndex)?.patientIndex ?: -1
        // root is joined to "_2022" by plain concatenation, so it must already end with a
        // separator; for example, root r/, index 3 and name GetCurrentWorkflowStep give
        // r/_2022/3/WorkflowStep/GetCurrentWorkflowStep.
        webService.url = Uri.Builder().encodedPath(root + "_2022").appendEncodedPath("$patientIndex/WorkflowStep/$name").build().toString()
        webService.userAgent = UserAgentProvider.getInstance().userAgentString
        val appComp = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        // Without an application component, the legacy-ticket prefix is used.
        val prefix = appComp?.tokenTypeForSessionTicket?.authHeaderPrefix ?: TokenType.MyChartLegacyTicket.authHeaderPrefix
        // Any prefix other than the legacy ticket's is taken as OAuth2, so the token fetched below
        // matches the prefix that goes in front of it.
        val tokenType = if (prefix == TokenType.MyChartLegacyTicket.authHeaderPrefix) TokenType.MyChartLegacyTicket else TokenType.OAuth2
        // Without a user, the request carries no authorization, locale or device headers.
        if (user != null) {
            webService.setAuthorization(prefix + user.getToken(tokenType))
            webService.addHeader("X-Epic-Locale", user.commandLocaleString)
            webService.addHeader("X-Epic-DeviceID", user.deviceID)
        }
        // The website-name header is added only when the context has an organization.
        context?.organization?.let { webService.addHeader("X-Epic-WebsiteName", it.websiteName) }
        webService.requestProcessor = WebProcessorProvider.getRequestProcessor(RequestFormat.JSON)
        // JSON in both directions; the reply is parsed into responseClass.
        webService.responseProcessor = WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, context)
        return webService
    }
}
