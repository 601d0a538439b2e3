package epic.mychart.android.library.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import epic.mychart.android.library.customobjects.FileAttachment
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

    /**
     * An intent that asks an image editor to crop the attached image to a square of the given
     * size: the result comes back at [output] when given, else as a bitmap under "data" when
     * [returnData] is set.
     */
    @JvmStatic
    fun createCropIntent(context: Context, attachment: FileAttachment, outputX: Int, outputY: Int, output: Uri?, returnData: Boolean): Intent =
        Intent("com.android.camera.action.CROP")
            .setDataAndType(attachment.getUri(context), "image/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            .putExtra("crop", "true")
            .putExtra("aspectX", outputX)
            .putExtra("aspectY", outputY)
            .putExtra("outputX", outputX)
            .putExtra("outputY", outputY)
            .putExtra("scale", true)
            .putExtra("return-data", returnData)
            .apply { output?.let { putExtra(android.provider.MediaStore.EXTRA_OUTPUT, it) } }
}
