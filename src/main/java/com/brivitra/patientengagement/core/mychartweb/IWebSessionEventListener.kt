package com.brivitra.patientengagement.core.mychartweb

/**
 * Told when the [WebSessionManager] has worked through its queued events.
 */
fun interface IWebSessionEventListener {
    /** @param isSessionReady true when a web session is set up and nothing is pending */
    fun onWebSessionReady(isSessionReady: Boolean)
}
