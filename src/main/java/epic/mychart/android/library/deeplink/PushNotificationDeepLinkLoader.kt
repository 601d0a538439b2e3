/*
 * Turns a push notification into a deep link, and loads the notification's details so the link can
 * be rewritten before it is opened. The companion's parseRemoteMessage builds the first link from
 * the message payload and attaches a new loader as the DataLoader parameter. A deep-link pipeline
 * then calls getData, which fetches the details either from the payload or from the push-details
 * web service. It then calls modify, which rebuilds the link from the fetched URL and focus WPR.
 * The pushDetails field carries the result from getData to modify. An optional
 * PushDeepLinkCallback receives the outcome at most once and is cleared afterward.
 */
package epic.mychart.android.library.deeplink

import android.os.Handler
import android.os.Looper

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019
import com.brivitra.patientengagement.authentication.models.GetPushNotificationDetailsResponse
import com.brivitra.patientengagement.authentication.models.PushNotificationDetails
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.google.firebase.messaging.RemoteMessage

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.general.MyChartDeepLink
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.pushnotifications.NotificationActivity
import epic.mychart.android.library.pushnotifications.PushDetailsServiceProvider
import epic.mychart.android.library.utilities.NotificationUtil
import epic.mychart.android.library.utilities.StringUtil

import java.io.Serializable

import org.json.JSONObject

/**
 * Loads the details for a push notification deep link. The push notification details are used to populate
 * additional information in the deep link, such as the focus WPR.
 *
 * @constructor Loads the push notification details from the server, or from the pushinfo, and makes a callback with the details.
 * @param pushNotificationId The id of the push notification to query.
 * @param pushInfo Optional push notification details taken from the payload that bypass the server call.
 * @param callback The callback that is called when the push notification details are loaded.
 */
class PushNotificationDeepLinkLoader(
    private val pushNotificationId: String,
    private val pushInfo: PushPayloadInfo?,
    @Transient private var callback: PushDeepLinkCallback?
) : IDeepLinkLoader, Serializable {

    /**
     * Set only by a successful getData fetch, and read by modify. It stays null until a fetch
     * succeeds, so modify passes links through unchanged before that.
     */
    private var pushDetails: PushNotificationDetails? = null
    /**
     * The service check runs on the first getData call. Its result is then cached for the rest of
     * this loader's life.
     */
    private val deepLinkEnabled: Lazy<Boolean> = lazy {
        MyChartSession.isServiceAvailable(EpicServicesAvailable2019.PushNotificationDeepLink)
    }

    /**
     * Exactly one receiver hears the result. When a PushDeepLinkCallback is set, it gets the
     * details and the rewritten link, and callBack is not invoked. Otherwise callBack gets true on
     * success or false on failure. The else branch is different: there, the callback and callBack
     * are both notified.
     */
    override fun getData(deepLink: IDeepLink, callBack: (keepGoing: Boolean) -> Unit) {
        // A missing id or a disabled service skips the fetch entirely.
        if (!StringUtil.isNullOrEmpty(pushNotificationId) && isPushDeepLinkEnabled()) {
            PushDeepLinkFactory.fetchPushDetails(
                    pushNotificationId = pushNotificationId,
                    pushInfo = pushInfo,
                    onSuccess = { response ->
                        pushDetails = response?.pushDetails
                        callback?.let { safeCallback ->
                            val newDeepLink = modify(deepLink)
                            // The link is rewritten through modify only after pushDetails has been
                            // assigned, so the new URL and WPR are applied.
                            safeCallback.onDetailsReady(pushDetails, MyChartDeepLink.fromDeepLink(newDeepLink))
                            // The callback is cleared after use, so a later completion cannot
                            // notify it twice.
                            callback = null
                        } ?: callBack(true)
                    },
                onFailure = {
                    callback?.run {
                        // On failure the callback receives the unmodified link with null details.
                        onDetailsReady(null, deepLink)
                        callback = null
                    } ?: callBack(false)
                }
            )
        } else {
            // Make sure to clean up the callback so this loader doesn't continue to reference any unused objects
            callback?.onDetailsReady(null, deepLink)
            callback = null
            callBack(false)
        }
    }

    /**
     * When no details are loaded, the same link is returned. Otherwise a new link is built from
     * the detail URL and focus WPR.
     */
    override fun modify(deepLink: IDeepLink): IDeepLink {
        val details = pushDetails ?: return deepLink
        return PushDeepLinkFactory.createDeepLink(deepLink, details)
    }

    /**
     * Lets a caller attach a receiver after construction. The field is transient, so a
     * deserialized loader starts with no callback.
     */
    fun setCallback(callback: PushDeepLinkCallback?) {
        this.callback = callback
    }

    private fun isPushDeepLinkEnabled() = deepLinkEnabled.value

    /**
     * Details read from the payload. When deepLinkUrl is non-empty, fetchPushDetails uses these
     * values instead of calling the server. When isError is set, the result is reported as a
     * failure.
     */
    class PushPayloadInfo(
        var deepLinkUrl: String,
        var focusWPR: String,
        var isError: Boolean
    ) : Serializable

    /**
     * Receives the details (null on failure or skip) along with the link to open.
     */
    interface PushDeepLinkCallback : Serializable {
        fun onDetailsReady(pushDetails: PushNotificationDetails?, deepLink: IDeepLink)
    }

    companion object PushDeepLinkFactory {

        /**
         * The returned link carries neither the retrieve-extra-data option nor the DataLoader
         * parameter. This marks it as already complete, so it does not route back to a loader. A
         * WPR is added only when the unwrapped focusWpr is non-null.
         */
        @JvmStatic
        fun createDeepLink(deepLink: IDeepLink, pushDetails: PushNotificationDetails): MyChartDeepLink =
            MyChartDeepLink(deepLink.copyWithNewUrl(pushDetails.deepLinkUrl ?: "")).apply {
                StringUtils.unwrap(pushDetails.focusWpr)?.let { wpr ->
                    params[DeepLinkParam.WprId] = wpr
                }
                options -= DeepLinkOption.RetrieveExtraDataFromServer
                params.remove(DeepLinkParam.DataLoader)
            }

        /**
         * Parses a [RemoteMessage] from push notifications into a [MyChartDeepLink].
         *
         * @param remoteMessage The remote message from the push notification
         * @return The parsed MyChartDeepLink or null if parsing fails
         */
        fun parseRemoteMessage(remoteMessage: RemoteMessage): MyChartDeepLink? {
            // Any parsing exception makes the method return null, including a missing "payload"
            // entry or a missing required key.
            return try {
                val payload = JSONObject(remoteMessage.data["payload"] ?: "")
                val customerId = payload.getString("customerID") ?: throw Exception()
                val notificationId = payload.getString("notificationID") ?: throw Exception()

                // The org is resolved from a suffix of the customer ID. Both the link's OrgId and
                // the mismatched-org alert provider use it.
                val orgId = NotificationActivity.resolveOrgId(
                    NotificationUtil.extractOrgIdSuffix(customerId)
                )
                // siteID is optional and is passed to the push context as null when it is absent.
                val siteId = payload.takeIf { it.has("siteID") }?.getString("siteID")
                val params = mutableMapOf<DeepLinkParam, Any>(
                    DeepLinkParam.Context to DeepLinkContext.PushNotification(
                        notificationId,
                        siteId
                    ),
                    DeepLinkParam.DataLoader to PushNotificationDeepLinkLoader(
                        pushNotificationId = notificationId,
                        pushInfo = NotificationUtil.createDebugDeepLink(payload),
                        callback = null
                    ),
                    DeepLinkParam.AlertProvider to WrongOrgPnAlertProvider(orgId),
                    DeepLinkParam.OrgId to orgId
                )

                // These are the defaults for a link whose target must be fetched later through the
                // loader.
                val options = mutableSetOf(
                    DeepLinkOption.RetrieveExtraDataFromServer,
                    DeepLinkOption.ShowAlertForMismatchedOrg,
                    DeepLinkOption.ExternalDeepLink,
                    DeepLinkOption.AwaitSecurity
                )

                // Users who are not fully authenticated also get SwitchPersonContext.
                if (MyChartSession.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
                    options.add(DeepLinkOption.SwitchPersonContext)
                }

                // optString yields a blank value for a missing key. In that case the loader and
                // the server-retrieval option are kept.
                val rawUrl = payload.optString("deeplink")
                if (!rawUrl.isNullOrBlank()) {
                    // A payload that already holds a URL needs no server lookup, so the loader is
                    // dropped.
                    options.remove(DeepLinkOption.RetrieveExtraDataFromServer)
                    params.remove(DeepLinkParam.DataLoader)
                }

                MyChartDeepLink(
                    rawUrl!!,
                    params,
                    options
                )
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Both paths report through the given lambdas. The payload path posts its result to the
         * main looper after 100 ms, and the other path queries the service for the current user
         * context.
         */
        @SuppressWarnings("MagicNumber")
        fun fetchPushDetails(
            pushNotificationId: String?,
            pushInfo: PushPayloadInfo?,
            onSuccess: (GetPushNotificationDetailsResponse?) -> Unit,
            onFailure: (WebServiceFailedException) -> Unit
        ) {

            // Payload details are used only when their deep link URL is non-empty.
            if (pushInfo != null && !StringUtil.isNullOrEmpty(pushInfo.deepLinkUrl)) {
                // The payload already carries the details, so the server is not queried
                Handler(Looper.getMainLooper()).postDelayed({
                    deliverPushDetails(pushInfo, onFailure, onSuccess, pushNotificationId)
                }, 100)
            } else {
                PushDetailsServiceProvider.getProvider().getPushNotificationDetails(
                    MyChartSession.userContext,
                    pushNotificationId
                ).setCompleteListener { result ->
                    notifySuccess(onSuccess, result)
                }.setErrorListener { error ->
                    notifyFailure(onFailure, error)
                }.run()
            }
        }

        /**
         * Builds a response locally instead of calling the server. If focusWPR unwraps to null,
         * the current user's account id becomes the focus.
         */
        private fun deliverPushDetails(
            pushInfo: PushPayloadInfo,
            onFailure: (WebServiceFailedException) -> Unit,
            onSuccess: (GetPushNotificationDetailsResponse?) -> Unit,
            pushNotificationId: String?
        ) {
            // An error flag in the payload becomes a generic web failure, so callers handle it
            // like a server error.
            if (pushInfo.isError) {
                onFailure(WebServiceFailedException(
                    WebServiceExceptionType.WebUnknownError,
                    PushNotificationDeepLinkLoader.PushDeepLinkFactory::class.simpleName
                ))
            } else {
                onSuccess(
                    GetPushNotificationDetailsResponse(
                        PushNotificationDetails(
                            pushNotificationId,
                            StringUtils.unwrap(pushInfo.focusWPR) ?: MyChartSession.currentUser?.accountId,
                            pushInfo.deepLinkUrl
                        )
                    )
                )
            }
        }

        private fun notifySuccess(
            onSuccess: (GetPushNotificationDetailsResponse?) -> Unit,
            result: GetPushNotificationDetailsResponse?
        ) {
            onSuccess(result)
        }

        private fun notifyFailure(
            onFailure: (WebServiceFailedException) -> Unit,
            error: WebServiceFailedException?
        ) {
            onFailure(error!!)
        }
    }
}
