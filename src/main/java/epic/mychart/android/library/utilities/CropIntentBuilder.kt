package epic.mychart.android.library.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import epic.mychart.android.library.deeplink.PushNotificationDeepLinkLoader
import epic.mychart.android.library.pushnotifications.NotificationActivity

/**
 * Builds the intents the library hands to other apps and to the system: links to open outside the
 * app, and the screen a push notification opens.
 */
object CropIntentBuilder {
    /**
     * The address with the query parameters added.
     */
    @JvmStatic
    fun buildUri(uri: Uri, queryParameters: Map<String, String>?): Uri {
        val builder = uri.buildUpon()
        queryParameters?.forEach { (name, value) -> builder.appendQueryParameter(name, value) }
        return builder.build()
    }

    /**
     * An intent that views the address (with the query parameters added) in another app.
     */
    @JvmStatic
    fun buildIntent(uri: Uri, queryParameters: Map<String, String>?): Intent =
        Intent(Intent.ACTION_VIEW, buildUri(uri, queryParameters))

    /**
     * The screen a tap on the push notification opens: the message's deep link.
     */
    @JvmStatic
    fun getLaunchIntent(context: Context, remoteMessage: RemoteMessage): Intent =
        NotificationActivity.createIntent(context, PushNotificationDeepLinkLoader.parseRemoteMessage(remoteMessage))
}
