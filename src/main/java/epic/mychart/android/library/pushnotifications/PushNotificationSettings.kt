package epic.mychart.android.library.pushnotifications

import android.content.Context
import com.brivitra.patientengagement.core.pushnotifications.IEnableDetailedPushCallback
import com.brivitra.patientengagement.core.session.UserContext
import epic.mychart.android.library.utilities.PreferenceStore

/**
 * The user's choice of whether push notifications show their details (what they are about) or
 * only that something new is waiting.
 */
object PushNotificationSettings {
    private const val DETAILED_KEY = "epic.mychart.android.library.pushnotifications.PushNotificationSettings#detailed"

    /** Keeps the user's choice on this device and tells [callback] it is saved. */
    @JvmStatic
    fun setDetailedNotificationsEnabled(
        context: Context?,
        userContext: UserContext?,
        isEnabled: Boolean,
        callback: IEnableDetailedPushCallback?
    ) {
        if (context != null) {
            PreferenceStore.initialize(context)
        }
        PreferenceStore.putBoolean(keyFor(userContext), isEnabled)
        callback?.onSuccess()
    }

    /** The user's choice on this device; on until turned off. */
    @JvmStatic
    fun isDetailedNotificationsEnabled(userContext: UserContext?): Boolean =
        PreferenceStore.getBoolean(keyFor(userContext), true)

    private fun keyFor(userContext: UserContext?): String =
        userContext?.let { "${it.organization.identifier}#${it.user.identifier}#$DETAILED_KEY" } ?: PreferenceStore.getKeyPrefix() + DETAILED_KEY
}
