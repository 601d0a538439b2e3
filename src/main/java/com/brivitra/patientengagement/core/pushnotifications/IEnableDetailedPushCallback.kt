package com.brivitra.patientengagement.core.pushnotifications

/**
 * Told whether turning detailed push notifications on or off went through.
 */
fun interface IEnableDetailedPushCallback {
    fun onComplete(isSuccess: Boolean)
}
