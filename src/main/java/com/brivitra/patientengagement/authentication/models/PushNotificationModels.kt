package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/** The server's answer to a request for the details of a push notification. */
class GetPushNotificationDetailsResponse(
    @SerializedName("PushDetails") val pushDetails: PushNotificationDetails?
)

/** What a push notification points at: the account it is for and the deep link to open. */
class PushNotificationDetails(
    @SerializedName("NotificationId") val notificationId: String?,
    @SerializedName("FocusWpr") val focusWpr: String?,
    @SerializedName("DeepLinkUrl") val deepLinkUrl: String?
)
