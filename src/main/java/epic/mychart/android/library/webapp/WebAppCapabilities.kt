package epic.mychart.android.library.webapp

import android.content.Context
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.AsyncTaskCallback
import epic.mychart.android.library.utilities.CustomAsyncTask
import epic.mychart.android.library.utilities.XmlParserUtils
import java.io.IOException

/**
 * What the organization's portal web pages can do inside the app, and the one-time sign-in token
 * that opens a page in the signed-in user's web session.
 */
object WebAppCapabilities {

    /** Told the answer of a sign-in token request: its XML, or the error. */
    interface LoginTokenListener {
        fun onTokenReceived(xml: String, isSsoPost: Boolean)
        fun onTokenError(executionError: ErrorInfo)
    }

    /**
     * True when features the app has no screen for can open as portal web pages.
     */
    @JvmStatic
    fun isGenericJumpSupported(): Boolean = WebServer.currentServer != null

    /**
     * True when linked accounts are managed on the web site (for patients; proxy-only users manage
     * them through their own page).
     */
    @JvmStatic
    fun isManageMyAccountsAvailable(isProxyOnly: Boolean): Boolean = !isProxyOnly && isGenericJumpSupported()

    /**
     * True when message tasks open as web pages.
     */
    @JvmStatic
    fun supportsMessageTasks(): Boolean = isGenericJumpSupported()

    /**
     * The headers every portal page the app loads carries.
     */
    @JvmStatic
    fun getHeaders(): Map<String, String> = mapOf("X-Epic-Mobile" to "1")

    /**
     * Asks the server for a one-time token that opens the page of the mode, for the patient with
     * the index (in the organization with the id, for another organization's page).
     */
    @JvmStatic
    @Throws(IOException::class)
    fun requestLoginToken(
        context: Context?,
        mode: String,
        parameters: List<*>?,
        isSsoPost: Boolean,
        patientIndex: Int,
        listener: LoginTokenListener,
        isExternalOrg: Boolean,
        orgId: String?
    ) {
        if (MyChartSession.instance == null) {
            throw IOException("No one is signed in")
        }
        val request = StringBuilder()
            .append(XmlParserUtils.startRootElement("GetMyChartLoginTokenRequest", CustomAsyncTask.Namespace.MyChart_2014_Service))
            .append(XmlParserUtils.element("Mode", mode))
        if (isExternalOrg) {
            request.append(XmlParserUtils.element("OrganizationID", orgId))
        }
        request.append(XmlParserUtils.startElement("Parameters"))
        parameters?.filterIsInstance<Parameter>()?.forEach {
            request.append(XmlParserUtils.startElement("Parameter"))
                .append(XmlParserUtils.element("Name", it.name))
                .append(XmlParserUtils.element("Value", it.value))
                .append(XmlParserUtils.endElement("Parameter"))
        }
        request.append(XmlParserUtils.endElement("Parameters"))
            .append(XmlParserUtils.endElement("GetMyChartLoginTokenRequest"))
        val task = CustomAsyncTask(object : AsyncTaskCallback<String> {
            override fun onResult(result: String?) {
                if (result == null) onError(ErrorInfo()) else listener.onTokenReceived(result, isSsoPost)
            }

            override fun onError(info: ErrorInfo) = listener.onTokenError(info)
        })
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service)
        task.setShowProgress(false)
        task.sendRequest("GetMyChartLoginToken", request.toString(), patientIndex)
    }
}
