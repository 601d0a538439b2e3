package com.brivitra.patientengagement.authentication.models

import android.os.Build
import com.brivitra.patientengagement.core.session.IPEUser
import com.google.gson.annotations.SerializedName

/**
 * The device a user may choose to trust after entering a two-factor code, so that later logins
 * from it skip the code.
 */
class TrustedDevice(user: IPEUser?) {
    @SerializedName("DeviceId")
    val deviceId: String? = user?.deviceID

    @SerializedName("DeviceName")
    val deviceName: String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
}
