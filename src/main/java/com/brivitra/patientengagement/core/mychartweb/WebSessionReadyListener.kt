/*
 * Bridges a session-ready callback to a suspended coroutine by resuming its continuation with the
 * reported readiness flag.
 */
package com.brivitra.patientengagement.core.mychartweb

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

private class WebSessionReadyListener(
    private val continuation: Continuation<Boolean>
) : IWebSessionEventListener {
    override fun onWebSessionReady(isSessionReady: Boolean) {
        continuation.resume(isSessionReady)
    }
}
