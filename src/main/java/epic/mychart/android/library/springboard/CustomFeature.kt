package epic.mychart.android.library.springboard

import epic.mychart.android.library.appointments.Models.FeatureDetails
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.brivitra.patientengagement.core.webservice.UrlProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor
import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.custominterfaces.FallbackListener
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.customactivities.TitledWebViewActivity
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.MyChartActivityIdentifiers
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.sharedmodel.OrganizationInfo
import epic.mychart.android.library.utilities.ActivityUtils
import epic.mychart.android.library.utilities.XmlParserUtils
import epic.mychart.android.library.webapp.GetLoginTokenResponse
import epic.mychart.android.library.webapp.WebAppCapabilities

/**
 * A feature an organization adds to the app: a link to a web page, or a feature the server
 * describes by its ID (an FDI), which opens as one of the app's own screens, a portal web page,
 * a page outside the app, or another app.
 */
class CustomFeature private constructor(
    /** The ID the server knows the feature by, or the address of a link feature. */
    val featureId: String?,
    /** True for a feature the server describes; false for a plain link. */
    val isFdi: Boolean,
    val title: String?,
    private val context: Map<String, String?>
) {
    /** How a feature is opened, as recorded when it is launched. */
    enum class WPFeatureType { UNKNOWN, APP, WEB, EXTERNAL_WEB, FDI, CONTEXTUAL_FDI }

    /** Told when the feature starts opening. */
    interface FeatureCallback {
        fun onStartFeature()
    }

    var featureType: WPFeatureType = if (isFdi) WPFeatureType.FDI else WPFeatureType.WEB

    /** Whether the feature runs a video call in its web page. */
    var usesWebRtc: Boolean = false

    /** The name of the feature's icon, the image drawn from it, and what a screen reader says for it. */
    var imageDescriptor: String? = null
    var image: Bitmap? = null
    var contentDescription: String? = null

    /**
     * The screen of the app the feature opens, when it is one of the app's own; null otherwise
     * (it is opened with [open]).
     */
    fun getLaunchIntent(context: Context): Intent? {
        val id = featureId
        return if (isFdi && id != null && MyChartActivityIdentifiers.fromFeature(id) != null)
            DeepLinkManager.buildIntent("epichttp://$id", context) else null
    }

    /** Opens the screen [getLaunchIntent] gave. */
    fun launch(activity: Activity, intent: Intent) {
        activity.startActivity(intent)
    }

    /** Opens the feature ([launch]) with the springboard entries among the parameters. */
    fun open(activity: Activity, parameters: List<*>?, callback: FeatureCallback?) {
        launch(activity, parameters?.filterIsInstance<SpringboardEntry>(), null, callback, true)
    }

    /**
     * Opens the feature. [callback] is told it starts; when it is also a [FallbackListener], it
     * is told whether the feature was handed on (to close behind it) or can't be opened.
     */
    fun launch(activity: Activity, springboardData: List<SpringboardEntry>?, organization: OrganizationInfo?,
               callback: FeatureCallback?, showAlerts: Boolean) {
        callback?.onStartFeature()
        val fallback = callback as? FallbackListener
        val id = featureId
        when {
            id.isNullOrBlank() -> fallback?.showUnsupportedAndFinish(showAlerts)
            !isFdi -> openWebPage(activity, id, false, fallback)
            MyChartActivityIdentifiers.fromFeature(id) != null -> {
                DeepLinkManager.executeDeepLink(activity, "epichttp://$id")
                fallback?.markFinishOnResume()
            }
            else -> requestLaunchInfo(id, springboardData.orEmpty(), organization,
                { info -> open(activity, info, fallback, showAlerts) },
                { fallback?.showUnsupportedAndFinish(showAlerts) })
        }
    }

    private fun open(activity: Activity, info: LaunchInfo, fallback: FallbackListener?, showAlerts: Boolean) {
        val url = info.url
        when {
            info.type.equals(TYPE_APP, true) && !info.packageName.isNullOrBlank() -> {
                val intent = ActivityUtils.getLaunchIntent(activity, info.packageName, url?.let { Uri.parse(it) })
                    ?: Intent(Intent.ACTION_VIEW, Uri.parse(info.appStoreUrl ?: "market://details?id=${info.packageName}"))
                featureType = WPFeatureType.APP
                ActivityUtils.launchAppOrStore(activity, intent, featureId, false, 0, featureType, true, info.appStoreUrl)
                fallback?.markFinishOnResume()
            }
            url.isNullOrBlank() -> fallback?.showUnsupportedAndFinish(showAlerts)
            else -> openWebPage(activity, url, info.type.equals(TYPE_EXTERNAL, true), fallback)
        }
    }

    private fun openWebPage(activity: Activity, url: String, external: Boolean, fallback: FallbackListener?) {
        featureType = if (external) WPFeatureType.EXTERNAL_WEB else WPFeatureType.WEB
        val hosts = WebServer.currentServer?.getOrganizationAllowedHosts()
        // A page of the organization's portal opens signed in, as its other web pages: through the
        // one-time sign-in token the portal hands for the page.
        val portalHost = WebServer.currentServer?.getUrl()?.let { Uri.parse(it).host }
        if (!external && MyChartSession.instance != null && Uri.parse(url).host?.equals(portalHost, true) == true) {
            WebAppCapabilities.requestLoginToken(activity, url, null, false, MyChartSession.currentPatientIndex, object : WebAppCapabilities.LoginTokenListener {
                override fun onTokenReceived(xml: String, isSsoPost: Boolean) = startWebPage(activity, TitledWebViewActivity.createIntent(activity,
                    XmlParserUtils.parse(xml, "GetMyChartLoginTokenResponse", GetLoginTokenResponse::class.java)?.loginUrl, hosts), fallback)

                override fun onTokenError(executionError: ErrorInfo) = startWebPage(activity, null, fallback)
            }, false, null)
            return
        }
        startWebPage(activity, if (external) ExternalJumpPromptActivity.createIntent(activity, url)
        else TitledWebViewActivity.createIntent(activity, url, hosts), fallback)
    }

    private fun startWebPage(activity: Activity, intent: Intent?, fallback: FallbackListener?) {
        if (intent == null) {
            fallback?.showUnsupportedAndFinish(true)
            return
        }
        activity.startActivity(intent)
        fallback?.markFinishOnResume()
    }

    private fun requestLaunchInfo(id: String, springboardData: List<SpringboardEntry>, organization: OrganizationInfo?,
                                  onSuccess: (LaunchInfo) -> Unit, onError: () -> Unit) {
        val user = MyChartSession.currentUser ?: return onError()
        val service = WebService<LaunchInfo>(false)
        service.url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect) + "_2019/customfeatures/GetCustomFeatureLaunchInfo"
        service.setAuthorization("MyChart " + user.getToken(TokenType.MyChartLegacyTicket))
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        service.setResponseProcessor(MyChartJsonResponseProcessor(LaunchInfo::class.java, null))
        service.addParameter("FeatureId", id)
        service.addParameter("UsesWebRtc", usesWebRtc)
        organization?.let { service.addParameter("OrganizationId", it.organizationID) }
        context.forEach { (name, value) -> if (!value.isNullOrEmpty()) service.addParameter(name, value) }
        service.addParameter("SpringboardData", springboardData.map {
            mapOf("Type" to it.type, "Name" to it.name, "Value" to it.value, "IsEncrypted" to it.isEncrypted)
        })
        service.setCompleteListener { onSuccess(it) }
        service.setErrorListener { onError() }
        service.run()
    }

    /** How the server says the feature opens. */
    class LaunchInfo(
        @SerializedName("Type") val type: String? = null,
        @SerializedName("Url") val url: String? = null,
        @SerializedName("PackageName") val packageName: String? = null,
        @SerializedName("AppStoreUrl") val appStoreUrl: String? = null
    )

    companion object {
        private const val TYPE_APP = "App"
        private const val TYPE_EXTERNAL = "External"

        /** A feature the server describes by its ID, opened with the given context. */
        @JvmStatic
        fun create(featureId: String?, isFdi: Boolean, documentId: String?, csn: String?, uci: String?,
                   ltkId: String?, launchContext: String?, relay: String?, ltkInstant: String?): CustomFeature =
            CustomFeature(featureId, isFdi, null, mapOf(
                "DocumentId" to documentId, "Csn" to csn, "Uci" to uci, "LtkId" to ltkId,
                "LaunchContext" to launchContext, "Relay" to relay, "LtkInstant" to ltkInstant
            ))

        /** A feature an appointment offers; [isFdi] as the other forms. */
        @JvmStatic
        fun create(details: FeatureDetails, isFdi: Boolean): CustomFeature =
            CustomFeature(details.featureId, isFdi, details.label, emptyMap())

        /** A link feature: [link] is the page's address. */
        @JvmStatic
        fun create(link: String?, isFdi: Boolean, title: String?): CustomFeature =
            CustomFeature(link, isFdi && link?.contains("://") != true, title, emptyMap())
    }
}
