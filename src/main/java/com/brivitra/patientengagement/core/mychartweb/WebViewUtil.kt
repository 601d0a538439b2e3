/*
 * Sends one local broadcast with a fixed web-view reload action, so any receiver registered for
 * that action can react; nothing is stored.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import kotlin.jvm.JvmStatic

object WebViewUtil {

    @JvmStatic
    fun reloadWebViews(context: Context) {
        BroadcastManager.sendLocalBroadcast(
            context,
            "com.brivitra.patientengagement.core.broadcast.WebViewBroadcasts#ACTION_WEB_VIEW_RELOAD"
        )
    }

}
