package com.brivitra.patientengagement.core.deeplink

import java.io.Serializable

/**
 * An enumeration of different deeplink contexts. Contains extra info on the deeplink
 */
sealed class DeepLinkContext : Serializable {
    /**
     * Used when the app is currently on the log in screen and is opened via an internal deeplink
     */
    data object PreLoginInternalDeeplink : DeepLinkContext()

    /**
     * Used when the app is opened via a push notification
     */
    data class PushNotification(
        val id: String,
        val websiteName: String?
    ) : DeepLinkContext()
}
