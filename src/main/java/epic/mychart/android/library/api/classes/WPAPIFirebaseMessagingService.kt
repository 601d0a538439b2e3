package epic.mychart.android.library.api.classes

import android.util.Log

import com.brivitra.patientengagement.authentication.models.GetPushNotificationDetailsResponse
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.google.firebase.messaging.RemoteMessage

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader
import epic.mychart.android.library.general.MyChartDeepLink
import epic.mychart.android.library.pushnotifications.CustomFcmListenerService
import epic.mychart.android.library.utilities.NotificationUtil

/**
 * Service that receives FCM messages and attempts to parse them as MyChart push notifications
 */
abstract class WPAPIFirebaseMessagingService : CustomFcmListenerService() {

    /**
     * Forwards the message to the overload that takes a deep link, without one.
     */
    private fun forwardWithoutDeepLink(service: WPAPIFirebaseMessagingService, remoteMessage: RemoteMessage) {
        service.onMessageReceived(remoteMessage, null)
    }

    open fun onMessageReceived(remoteMessage: RemoteMessage, deepLinkIfAvailable: IWPDeepLink?) {
        // Unless a subclass overrides this, the deep link is ignored and the base single-argument
        // handling runs.
        super.onMessageReceived(remoteMessage)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    // Handles notification details response. If the response carries a deep link url,
    // the message is forwarded with a deep link using that url
    private fun handlePushDetails(
        message: RemoteMessage,
        service: WPAPIFirebaseMessagingService,
        response: GetPushNotificationDetailsResponse?
    ) {
        // A null response, null details or null url falls through to forwarding without a deep
        // link.
        response?.pushDetails?.deepLinkUrl?.let { deepLinkUrl ->
            PushNotificationDeepLinkLoader.parseRemoteMessage(message)
                ?.copyWithNewUrl(deepLinkUrl)?.apply {
                    // This copy already carries the loaded url, so it no longer asks to retrieve
                    // extra data from the server.
                    options -= DeepLinkOption.RetrieveExtraDataFromServer
                    service.onMessageReceived(message, MyChartDeepLink(this))
                    // Returning here skips the fallback, so each message is forwarded only once.
                    return
                }
        }
        forwardWithoutDeepLink(service, message)
    }

    // Internal handling of push notifications, which checks for a logged-in user and downloads
    // push notification details if possible. It then forwards the event to onMessageReceived
    final override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // javaClass is the runtime subclass. Frames from an override that calls back into this
        // method stack up here.
        var count = Thread.currentThread().stackTrace.count { it.className.contains(javaClass.simpleName) }
        if(count > 100) {
            // Too many nested calls: short circuit the infinite loop and warn.
            Log.e("MyChart", "The system short-circuited an infinite loop caused by your code invoking WPAPIFirebaseMessagingService.onMessageReceived(RemoteMessage). Call super on the overload that takes the deepLinkIfAvailable parameter as well to avoid this warning.")
            // This breaks the recursion by going straight to the base handler, skipping the auth
            // check and the details lookup.
            super.onMessageReceived(remoteMessage)
            return
        }

        // No details request is made unless the user is fully authenticated.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            // Ignore deep link payload from FCM when the user is not fully authenticated
            forwardWithoutDeepLink(this, remoteMessage)
            return
        }

        // A missing or unparsable payload, or a missing notificationID, throws here and is caught
        // below. Only exceptions thrown synchronously are caught.
        try {
            // Extract the notification ID from the payload
            val payloadJSON = getJsonObjectPayload(remoteMessage.data["payload"])
            PushNotificationDeepLinkLoader.fetchPushDetails(
                payloadJSON.getString("notificationID"),
                NotificationUtil.createDebugDeepLink(payloadJSON),
                { handlePushDetails(remoteMessage, this, it) },
                { handleDetailsFailure(this, remoteMessage, it) }
            )
        } catch (e: Exception) {
            forwardWithoutDeepLink(this, remoteMessage)
        }
    }

    // Handle push details failure. Just forward the message without a deep link
    private fun handleDetailsFailure(
        service: WPAPIFirebaseMessagingService,
        message: RemoteMessage,
        it: WebServiceFailedException
    ) {
        forwardWithoutDeepLink(service, message)
    }
}
