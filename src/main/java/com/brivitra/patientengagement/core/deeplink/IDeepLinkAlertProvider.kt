package com.brivitra.patientengagement.core.deeplink

import android.content.Context

/**
 * Shows the alert for a deep link that belongs to another organization than the signed-in one.
 */
interface IDeepLinkAlertProvider {
    fun showMismatchedOrgAlertDialog(context: Context, deepLink: IDeepLink)
}
