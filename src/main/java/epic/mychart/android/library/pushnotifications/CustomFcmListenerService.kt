package epic.mychart.android.library.pushnotifications

import android.app.PendingIntent
import android.content.Intent
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import org.json.JSONObject
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.NotificationUtil

/**
 * Receives the portal's push notifications: each one that names its notification (whose details
 * the library loads for the signed-in user) is shown as a notification that, when tapped, opens
 * the deep link the message carries; other messages are left to the host app. The device's push
 * token is kept for the server.
 */
open class CustomFcmListenerService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (runCatching { getJsonObjectPayload(remoteMessage.data["payload"]).getString("notificationID") }.isFailure) {
            return
        }
        val notification = remoteMessage.notification
        val title = notification?.title ?: remoteMessage.data["title"] ?: MyChartManager.getApplicationName(this)
        val body = notification?.body ?: remoteMessage.data["body"] ?: remoteMessage.data["message"].orEmpty()
        NotificationUtil.sendRemoteMessageNotification(
            this,
            NotificationUtil.ensureGeneralChannel(this),
            remoteMessage.messageId?.hashCode() ?: System.identityHashCode(remoteMessage),
            PendingIntent.FLAG_UPDATE_CURRENT,
            title,
            body,
            remoteMessage
        )
        BroadcastManager.sendLocalBroadcast(this, Intent(IMyChartRefComponentAPI.ACTION_FCM_LISTENER_SERVICE_RECEIVED_NOTIFICATION))
    }

    /**
     * Keeps the device's new push token; the server learns it at the next sign-in.
     */
    override fun onNewToken(token: String) {
        DeviceAuthManager.getDevice().setPushToken(token)
    }

    /**
     * The message's "payload" data as JSON.
     *
     * @throws JSONException when there is no payload or it is not a JSON object
     */
    @Throws(JSONException::class)
    protected fun getJsonObjectPayload(payload: String?): JSONObject =
        JSONObject(payload ?: throw JSONException("The message has no payload"))
}
