/*
 * Keeps a background web session for the current user, patient and encounter in step with the app
 * by running queued session events one at a time in a hidden WebView. Public calls build
 * WebSessionEvent objects; queueEvent filters them, and WebSessionEventQueue runs them in order
 * under a Mutex. runEvent sends each event to a handler. Each handler gets a jump-token or direct
 * URL from the web service, loads it through fireBackgroundWebView, and waits for
 * WebSessionManagerWebViewClient to report success, failure or a timeout. A successful setup
 * stores the SessionContext, fetches a logout URL and starts a keep-alive timer that re-queues
 * KEEP_ALIVE events on the main handler. All of this shares one mutable WebSessionManagerState,
 * and queueEvent drops every event while isAwaitingLoginComplete is set.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.extensions.removeAllButLast
import com.brivitra.patientengagement.core.mychartweb.WebSessionEvent.SessionEventType
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.OrganizationContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Responsible for managing creating the MyChart web site session state.
 *
 * All public methods will queue as required to handle cases where some work is being done, while a new call to that method is made.
 *
 * The [addWebSessionQueueCompleteListener] function should be used to listen for the work of [WebSessionManager] to finish.
 *
 */
object WebSessionManager {

    /**
     * Snapshot of the user, patient and encounter the web session was last set up for; a non-null
     * value in state.currentContext is what hasSessionSetUp reports as an active session.
     */
    private data class SessionContext(val user: UserContext, val patient: PatientContext?, val encounter: EncounterContext?)

    /**
     * Raised when the background web view stays idle past its timer or a keep-alive load fails;
     * callers catch it as a plain Exception.
     */
    private class TimeoutException : Exception("Web session timed out")

    /**
     * All mutable manager data lives here, so resetState can replace it in one assignment; every
     * event handler reads and writes this one instance.
     */
    private class WebSessionManagerState {
        /**
         * Starts true, so queueEvent drops every event until onLoginComplete, or a logout clean-up
         * with no session, sets it false; addQueueCompleteListenerAsync also holds listeners back
         * while it is true.
         */
        var isAwaitingLoginComplete = true
        var currentContext: SessionContext? = null
        /**
         * Only the most recent background web view is kept; setupWebViewReference stops and
         * destroys the previous one before storing a new one.
         */
        var webViewReference: WebView? = null
        /**
         * Weak so the keep-alive runnable does not keep a context alive; startKeepAliveEvents
         * stores the application context here.
         */
        var weakContext: WeakReference<Context>? = null

        /**
         * Once set, isReadyForRequest and setUpLogout refuse all further web loads and logout URL
         * requests for this state; only resetState brings back a false value.
         */
        var clientLogoutStarted: Boolean = false
        /**
         * Redirect URL used to log the web session out; clearCurrentSessionState also takes the
         * cookie domain from it, and setUpLogout skips fetching while it is non-null.
         */
        var logoutRequestUrl: String? = null
        /**
         * True means the next setup must get a jump token and use INIT_MODE; false lets
         * setupSessionForPatient reuse the session through PROXY_SWITCH. Starts true and is set
         * true again by clearCurrentSessionState and by login redirects.
         */
        var requireJumpTokenForNextLaunch: Boolean = true

        val handler = Handler(Looper.getMainLooper())
        val eventQueue = WebSessionEventQueue()

        /**
         * Fires after KEEPALIVE_PING and queues a KEEP_ALIVE event straight onto eventQueue,
         * skipping queueEvent's login and feature checks. It only does so while a session exists
         * and the user has not timed out. A successful keepAlivePing posts it again, so pings
         * repeat while they succeed.
         */
        val keepAliveRunnable = Runnable {
            weakContext?.get()?.let { context ->
                currentContext?.let {
                    it.user.user?.let { user ->
                        if (hasSessionSetUp() && !user.isTimeout()) {
                            eventQueue.addEvent(context, WebSessionEvent.getKeepAliveEvent(it.user, it.patient, it.encounter))
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaced wholesale by resetState, so code reads state afresh on each use rather than keeping
     * an old instance.
     */
    private var state = WebSessionManagerState()

    private fun getCurrentContext(): SessionContext? {
        return state.currentContext
    }

    /**
     * Read once when the object is first used; the debug helpers at the end return early unless it
     * is true.
     */
    private val isInternalBuild: Boolean = applicationApi?.isInternalBuild() == true

    /**
     * Delay between keep-alive pings: 30 × 1000 = 30000 ms by default; only
     * doNotUseDebugSetKeepAlive changes it.
     */
    private var KEEPALIVE_PING: Long = DateUtils.SECOND_IN_MILLIS * 30

    /**
     * When set by doNotUseDebugSetNoCache, direct URLs fetched in getWebRequestToLoad are not
     * stored on the WebSessionMode, so each direct load asks the web service again.
     */
    private var doNotCacheDirectUrls: Boolean = false

    /**
     * Resets the state of the WebSessionManager.
     */
    @JvmStatic
    fun resetState() {
        // A new state brings a new empty queue, handler and runnable, and sets
        // isAwaitingLoginComplete and requireJumpTokenForNextLaunch back to true.
        state = WebSessionManagerState()
    }

    /**
     * Call this when the user has logged in.
     *
     * If [userContext] is null, only the waiting for login state is cleared.
     *
     * @param context An Android context
     * @param userContext The user that was logged in
     * @param patientContext The context of the patient to initialize the MyChart Site to
     */
    @JvmStatic
    @JvmOverloads
    fun onLoginComplete(context: Context, userContext: UserContext?, patientContext: PatientContext? = null, encounterContext: EncounterContext? = null) {
        // Cleared before queueing, since queueEvent ignores every event while this flag is set.
        state.isAwaitingLoginComplete = false
        userContext?.let { setUpSession(context, userContext, patientContext, encounterContext) }
    }

    /**
     * Queues an event that sets up the web session for the given context.
     */
    @JvmStatic
    @JvmOverloads
    fun setUpSession(context: Context, userContext: UserContext, patientContext: PatientContext?, encounterContext: EncounterContext? = null) {
        queueEvent(context, WebSessionEvent.getInitEvent(userContext, patientContext, encounterContext))
    }

    /**
     * Queues clean up of the current web session.
     *
     * When [isLogoutOfApp] is set, a logout clean up event is queued.
     */
    @JvmStatic
    fun cleanUpSession(context: Context, isLogoutOfApp: Boolean) {
        val currentSession = getCurrentContext()
        // With no session nothing is queued; a logout still ends the login wait so queueEvent
        // stops dropping events for that reason.
        if (currentSession == null) {
            // No session to clean up
            if (isLogoutOfApp) {
                state.isAwaitingLoginComplete = false
            }
            return
        }

        // The logout variant passes queueEvent even when the organization lacks direct URL
        // support. In the queue it also trims waiting events and cancels a running job, while a
        // plain clean-up waits its turn.
        queueEvent(context, if (isLogoutOfApp)
            WebSessionEvent.getLogoutCleanUpEvent(currentSession.user, currentSession.patient, currentSession.encounter)
        else
            WebSessionEvent.getCleanUpEvent(currentSession.user, currentSession.patient, currentSession.encounter))
    }

    /**
     * Call this when the user changes organizations.
     *
     * @param context An Android context
     * @param userContext The user that was logged in
     * @param patientContext The context of the patient to initialize the MyChart Site to
     */
    @JvmStatic
    @JvmOverloads
    fun onContextChanged(context: Context, userContext: UserContext, patientContext: PatientContext? = null, encounterContext: EncounterContext? = null) {
        // SWITCH_CONTEXT also trims the queue and cancels a running job, so the newest context
        // takes over from pending work.
        queueEvent(context, WebSessionEvent.getSwitchContextEvent(userContext, patientContext, encounterContext))
    }

    /**
     * A session counts as set up exactly when a SessionContext is stored; clearCurrentSessionState
     * and debugToolTipClearSession null it.
     */
    @JvmStatic
    fun hasSessionSetUp() = getCurrentContext() != null

    /**
     * Whether a direct URL can be used for the given context: the request is not external, the organization
     * supports direct URLs, a session is set up and the given context matches the session's context.
     */
    @JvmStatic
    fun canUseDirectUrl(userContext: UserContext, patientContext: PatientContext?, encounterContext: EncounterContext?, isExternal: Boolean): Boolean {
        // The encounter comes from the explicit argument, else from patientContext or userContext
        // when either is also an EncounterContext. When no encounter is found, only user and
        // patient are compared, so a stored session with an encounter still matches a request
        // without one.
        val context = encounterContext ?: patientContext as? EncounterContext ?: userContext as? EncounterContext
        val contextChanged = if (context == null) isNewContext(userContext, patientContext) else isNewContext(userContext, patientContext, context)
        return !isExternal && isDirectUrlSupported(userContext) && hasSessionSetUp() && !contextChanged
    }

    @JvmStatic
    fun getSessionUserContext(): UserContext? {
        return getCurrentContext()?.user
    }

    @JvmStatic
    fun getSessionPatientContext(): PatientContext? {
        return getCurrentContext()?.patient
    }

    /**
     * Adds a queue complete listener to know when the queue is ready to receive work from a web view.
     * The listener will be removed from the queue and given the current status.
     *
     * @param listener
     */
    @JvmStatic
    @JvmOverloads
    fun addWebSessionQueueCompleteListener(keepStrongReference: Boolean = false, listener: IWebSessionEventListener) {
        // The queue stores the listener from a launched coroutine under its lock, so the call
        // returns first; the listener is called either at once if the queue is idle or when the
        // queue next empties.
        state.eventQueue.addQueueCompleteListener(listener, keepStrongReference)
    }

    /**
     * Suspends until the web session queue has finished its work.
     *
     * @return If the web session manager has handled its queued/one-off tasks and is at rest idling.
     */
    suspend fun webSessionIsReady() = suspendCoroutine<Boolean> { continuation ->
        addWebSessionQueueCompleteListener(true, object : IWebSessionEventListener {
            override fun onWebSessionReady(success: Boolean) {
                // A strong reference is requested above because this anonymous listener has no
                // other owner; a weak one could be collected before it resumes the continuation.
                continuation.resume(success)
            }
        })
    }

    // ========================================================================================================
    // -------------------------------------------- Events ----------------------------------------------------
    // ========================================================================================================

    @JvmStatic
    fun clearCurrentSession(context: Context) {
        // With a session, a normal CLEANUP_SESSION event is queued; with none, a
        // CLEAR_SESSION_CONTEXT event runs clearCurrentSessionState to drop cookies and timers.
        getCurrentContext()?.let { session -> queueEvent(context, WebSessionEvent.getCleanUpEvent(session.user, session.patient, session.encounter)) }
            ?: queueEvent(context, WebSessionEvent.getClearContextEvent())
    }

    /**
     * Queues a sync of the session context to the given context.
     */
    @JvmStatic
    fun updateCurrentSession(context: Context, userContext: UserContext, patientContext: PatientContext?, encounterContext: EncounterContext?) {
        queueEvent(context, WebSessionEvent.getSyncContextEvent(userContext, patientContext, encounterContext))
    }

    /**
     * Queues a sync of the encounter of the current session. Without a user, the session state is cleared.
     */
    @JvmStatic
    fun updateCurrentSessionEncounter(context: Context, userContext: UserContext?, patientContext: PatientContext?, encounterContext: EncounterContext?) {
        // Without a user the state is cleared in a new coroutine directly, outside the event queue
        // and its lock, so it can run alongside a queued event.
        if (userContext != null) queueEvent(context, WebSessionEvent.getSyncEncounterEvent(userContext, patientContext, encounterContext)) else newCoroutine {
            clearCurrentSessionState()
        }
    }

    /**
     * False when the organization context or its organization is null.
     */
    @JvmStatic
    fun isDirectUrlSupported(organizationContext: OrganizationContext?): Boolean =
        organizationContext?.organization?.isFeatureAvailable(SupportedFeature.MO_DIRECT_URL) ?: false

    /**
     * Synchronized on the manager object; once this is set, no further background loads or logout
     * URL requests happen until resetState.
     */
    @JvmStatic
    @Synchronized
    fun onClientLogoutStarted() {
        state.clientLogoutStarted = true
    }

    @JvmStatic
    fun supportsProxySwitchMode(): Boolean {
        // Proxy switch mode follows a headless-auth session. It decides whether clean-up skips the
        // logout load, whether later launches need jump tokens and how keep-alive pages are
        // checked.
        return authenticationApi?.isCurrentSessionHeadlessAuth() == true
    }

    @JvmStatic
    fun webViewIsNavigating(url: Uri?) {
        if (url == null) return
        // Navigation only matters in proxy switch mode. A login redirect forces the next setup to
        // fetch a jump token again; every other destination leaves state alone.
        if (supportsProxySwitchMode()) {
            when (MyChartWebViewClient.whereIsThisTakingMe(url.toString(), null)) {
                null -> { }
                MyChartWebViewClient.Destination.MyChartWebsite -> {}
                MyChartWebViewClient.Destination.OtherAllowedWebsite -> {}
                MyChartWebViewClient.Destination.DisallowedWebsite -> {}
                MyChartWebViewClient.Destination.AllowedPdf -> {}
                MyChartWebViewClient.Destination.DisallowedPdf -> {}
                MyChartWebViewClient.Destination.ExternalApp -> {}
                MyChartWebViewClient.Destination.TrustedExternalApp -> {}
                MyChartWebViewClient.Destination.Error -> {}
                MyChartWebViewClient.Destination.EpicHttp -> {}
                MyChartWebViewClient.Destination.LoginRedirect -> state.requireJumpTokenForNextLaunch = true
                MyChartWebViewClient.Destination.LoginRedirectAbandonCurrent -> state.requireJumpTokenForNextLaunch = true
            }
        }
    }

    @JvmStatic
    @Synchronized
    private fun queueEvent(context: Context, event: WebSessionEvent) {
        // Checks run in order: nothing is queued while waiting for login, and events for
        // organizations without direct URL support are dropped unless they are a logout clean-up.
        if (state.isAwaitingLoginComplete) return
        if (!isDirectUrlSupported(event.userContext) && event.eventType != SessionEventType.LOGOUT_CLEANUP_SESSION) return

        state.eventQueue.addEvent(context, event)
    }

    /**
     * Runs session events one after another. events, the listener lists and curJob are only
     * changed while the calling coroutine's Job owns lock, which guardHoldsLock checks; each
     * public entry point launches a coroutine that takes the lock first.
     */
    private class WebSessionEventQueue {
        private val events = LinkedList<WebSessionEvent>()
        /**
         * Listeners held weakly by default; one collected before the queue empties is skipped.
         */
        private val weakQueueCompleteListeners = arrayListOf<WeakReference<IWebSessionEventListener>>()
        /**
         * Listeners the caller asked to keep strongly, such as the one from webSessionIsReady.
         */
        private val queueCompleteListeners = arrayListOf<IWebSessionEventListener>()

        /**
         * Job running the current chain of events; while it is set, addEventAsync only appends and
         * leaves the event for the chain to dequeue.
         */
        private var curJob: Job? = null

        /**
         * Locked with a Job as owner so holdsLock can tell whether the current coroutine already
         * has it.
         */
        private val lock = Mutex()

        /** Cancels the running job, if any, and waits for it to stop. Locks [lock] first unless it is already held. */
        suspend fun cancelIfRunning(): Boolean {
            val requestedOwner = coroutineContext.job

            // A Mutex is not reentrant, so when the caller already owns it, as addEventAsync does,
            // no second lock is taken and the lock stays with the caller throughout.
            val mutex = if (lock.holdsLock(requestedOwner)) {
                null
            } else {
                lock
            }

            mutex?.lock(requestedOwner)
            curJob?.apply {
                if (isActive) {
                    cancel()
                    // The lock is released before join when this call took it, so the cancelled
                    // job can finish code that needs the lock. curJob is then cleared, and true
                    // tells the caller to start the next event itself.
                    mutex?.unlock()
                    join()
                    curJob = null
                    return true
                }
            }

            // No active job means nothing was cancelled.
            mutex?.unlock()
            return false
        }

        fun addQueueCompleteListener(listener: IWebSessionEventListener, keepStrongReference: Boolean) {
            // Runs later in its own coroutine under the lock; the call returns before the listener
            // is stored or called.
            synchronizedCoroutineContext { addQueueCompleteListenerAsync(listener, keepStrongReference) }
        }

        private suspend fun addQueueCompleteListenerAsync(listener: IWebSessionEventListener, keepStrongReference: Boolean) {
            guardHoldsLock(coroutineContext.job) ?: return
            // The queue counts as idle once login is done and no job is active. The listener then
            // gets true on the main thread only when curJob is null and a session exists. For
            // example, a finished queue with a stored session yields true, while one whose last
            // event cleared the session yields false.
            if (!state.isAwaitingLoginComplete && (curJob?.isActive != true)) {
                withContext(Dispatchers.Main) {
                    listener.onWebSessionReady(curJob == null && getCurrentContext() != null)
                }
            } else {
                // Otherwise the listener waits in a list until
                // notifyAndRemoveAllQueueCompleteListenersAsync runs.
                if (keepStrongReference) {
                    queueCompleteListeners.add(listener)
                } else {
                    weakQueueCompleteListeners.add(WeakReference(listener))
                }
            }
        }

        private suspend fun resetAsync() {
            guardHoldsLock(coroutineContext.job) ?: return
            // Drops pending events and both listener lists and cancels curJob, leaving no job set
            // so the next addEventAsync starts a fresh chain.
            events.clear()
            queueCompleteListeners.clear()
            weakQueueCompleteListeners.clear()
            curJob?.cancel()
            curJob = null
        }

        private suspend fun notifyAndRemoveAllQueueCompleteListenersAsync(result: Boolean) {
            guardHoldsLock(coroutineContext.job) ?: return

            // Each listener is called once with the result of the last chain; entries whose
            // listener was collected are skipped, and resetAsync then empties both lists.
            weakQueueCompleteListeners.iterator().forEach {
                it.get()?.onWebSessionReady(result)
            }

            queueCompleteListeners.iterator().forEach{
                it.onWebSessionReady(result)
            }

            resetAsync()
        }

        /** Puts [event] at the front of the queue. */
        suspend fun addPriorityEvent(event: WebSessionEvent) {
            // Locks without an owner because its caller, a running event, does not hold the lock.
            lock.withLock { events.addFirst(event) }
        }

        fun addEvent(context: Context, event: WebSessionEvent) {
            synchronizedCoroutineContext { addEventAsync(context, event) }
        }

        private suspend fun addEventAsync(context: Context, event: WebSessionEvent) {
            guardHoldsLock(coroutineContext.job) ?: return

            events.addLast(event)

            when (event.eventType) {
                // A logout or context switch takes over from other work. The queue is trimmed with
                // removeAllButLast and any running job is cancelled, after which the first
                // remaining event starts at once in a new job.
                SessionEventType.LOGOUT_CLEANUP_SESSION, SessionEventType.SWITCH_CONTEXT -> {
                    events.removeAllButLast()
                    if (cancelIfRunning()) {
                        // The running job was cancelled, so start the remaining event right away
                        val firstEvent = events.removeFirstOrNull() ?: return
                        beginRunningQueueEvents(context, firstEvent)
                        return
                    }
                }
                else -> { }
            }

            // A job is already set, so this event waits for startNextEvent to dequeue it.
            if (curJob != null) return

            // The queue was idle, so this event starts a new chain.
            val firstEvent = events.removeFirstOrNull() ?: return
            beginRunningQueueEvents(context, firstEvent)
        }

        private suspend fun beginRunningQueueEvents(context: Context, nextEvent: WebSessionEvent) {
            guardHoldsLock(coroutineContext.job) ?: return

            // The chain runs in its own coroutine, separate from the one holding the lock now, so
            // events execute unlocked and new addEvent calls can append meanwhile.
            curJob = newCoroutine {
                val startNextEventResult = startNextEvent(context, this, nextEvent)

                val requestedOwner = coroutineContext.job
                // Listeners hear about the chain only if the queue is empty at this point; if a
                // failed chain left events waiting, no one is notified.
                lock.withLock(requestedOwner) {
                    if (events.isEmpty()) {
                        notifyAndRemoveAllQueueCompleteListenersAsync(startNextEventResult)
                    }
                }
            }
        }

        /** Runs [event], then keeps running the next queued event as long as the previous one succeeded. */
        private suspend fun startNextEvent(context: Context, scope: CoroutineScope, event: WebSessionEvent): Boolean {
            // Events run one after another until one fails. For example, with [A ok, B fails, C]
            // it runs A and B, returns false, and C is taken off the queue without running.
            val result = WebSessionManager.runEvent(context, event)

            // A cancelled chain stops here and dequeues nothing further.
            if (!scope.isActive) return false

            val requestedOwner = coroutineContext.job
            // Dequeues under the lock with this job as owner; when nothing is left, the last
            // event's result becomes the chain's result.
            val nextEvent = lock.withLock(requestedOwner) { events.removeFirstOrNull() } ?: return result
            return if (!result) {
                false
            } else {
                startNextEvent(context, scope, nextEvent)
            }
        }

        /**
         * Each call launches its own coroutine and runs code under the lock owned by that
         * coroutine's Job, which is what guardHoldsLock looks for inside code.
         */
        private fun synchronizedCoroutineContext(code: suspend CoroutineScope.() -> Unit) {
            newCoroutine {
                val requestedOwner = coroutineContext.job
                lock.withLock(requestedOwner) { code() }
            }
        }

        /**
         * Returns null after logging when job does not own the lock; callers use ?: return to skip
         * the change entirely.
         */
        private fun guardHoldsLock(job: Job): Boolean? {
            if (!lock.holdsLock(job)) {
                Log.e("MyChart WebSessionManager", "Illegal state mutation while unlocked")
                return null
            }

            return true
        }
    }

    private suspend fun runEvent(context: Context, event: WebSessionEvent): Boolean =
        when (event.eventType) {
            SessionEventType.INIT_SESSION -> {
                setupSessionForPatient(context, event.userContext, event.patientContext, event.encounterContext)
            }
            SessionEventType.SWITCH_CONTEXT -> {
                onSessionChanged(context, event.userContext, event.patientContext, event.encounterContext)
            }
            SessionEventType.CLEANUP_SESSION,
            SessionEventType.LOGOUT_CLEANUP_SESSION ->
                cleanUpCurrentWebSession(context, event.userContext, event.patientContext, event.encounterContext)
            SessionEventType.KEEP_ALIVE -> keepAlivePing(context, event.userContext, event.patientContext, event.encounterContext)
            SessionEventType.SET_UP_LOGOUT -> setUpLogout(event.userContext, event.patientContext, event.encounterContext)
            SessionEventType.CLEAR_SESSION_CONTEXT -> clearCurrentSessionState()
            SessionEventType.SYNCHRONIZE_SESSION_CONTEXT -> updateCurrentSessionInternal(context, event.userContext, event.patientContext, event.encounterContext)
            SessionEventType.SYNCHRONIZE_ENCOUNTER_CONTEXT -> updateCurrentSessionEncounterInternal(context, event.userContext, event.patientContext, event.encounterContext)
        }

    private suspend fun updateCurrentSessionInternal(context: Context, userContext: UserContext, patientContext: PatientContext?, encounterContext: EncounterContext?, canSyncCurrentEncounterIfNoneGiven: Boolean = true): Boolean {
        // The encounter falls back to patientContext or userContext when either is an
        // EncounterContext, unless canSyncCurrentEncounterIfNoneGiven is false; then the given
        // encounter, possibly null, is used as is.
        val fallbackEncounterContext = encounterContext ?: patientContext as? EncounterContext ?: userContext as? EncounterContext
        val encounterContext = if (canSyncCurrentEncounterIfNoneGiven) fallbackEncounterContext else encounterContext
        // Example: with the flag true and no encounter found, only user and patient are compared,
        // so a stored encounter is kept. With the flag false and a null encounter, a stored
        // encounter counts as a change and is replaced by null.
        val contextChanged = if (canSyncCurrentEncounterIfNoneGiven && encounterContext == null)
            isNewContext(userContext, patientContext) else isNewContext(userContext, patientContext, encounterContext)
        // An unchanged context needs no work and counts as success.
        if (!contextChanged) return true

        // Cached direct URLs belong to the old context, so they are dropped before the new one is
        // stored; the logout URL is nulled so setUpLogout fetches one for the new context.
        WebSessionMode.clearCachedDirectUrls()
        state.currentContext = SessionContext(userContext, patientContext, encounterContext)
        state.logoutRequestUrl = null

        setUpLogout(userContext, patientContext, encounterContext)
        // Returns true even when setUpLogout obtained no logout URL.
        startKeepAliveEvents(context)
        return true
    }

    private suspend fun updateCurrentSessionEncounterInternal(context: Context, userContext: UserContext, patientContext: PatientContext?, encounterContext: EncounterContext?): Boolean {
        // Only a sync for the same user and the same, non-null patient updates the encounter.
        // Anything else, including a null patient, clears the whole session and fails the event.
        return if (userContext.isSameUser(getCurrentContext()?.user) && patientContext?.isSamePatient(getCurrentContext()?.patient) == true) {
            return updateCurrentSessionInternal(context, userContext, patientContext, encounterContext, false)
        } else {
            clearCurrentSessionState()
            false
        }
    }

    private suspend fun setupSessionForPatient(context: Context, newUserContext: UserContext, newPatientContext: PatientContext?, newEncounterContext: EncounterContext?): Boolean {
        try {
            // After a jump-token load in headless auth, getWebRequestToLoad sets
            // requireJumpTokenForNextLaunch false, so later setups reuse the web session through
            // PROXY_SWITCH. Otherwise the old state and cookies are cleared and a fresh jump token
            // is loaded with INIT_MODE.
            val useDirect = !state.requireJumpTokenForNextLaunch
            if (!useDirect) {
                clearCurrentSessionState()
            }

            val resultMode = if (useDirect) WebSessionMode.PROXY_SWITCH else WebSessionMode.INIT_MODE
            val result = fireBackgroundWebView(context, newUserContext, newPatientContext, newEncounterContext, resultMode = resultMode, useDirect = useDirect)

            // On success the new context is stored and a logout URL and keep-alive are set up; on
            // failure the session is cleared.
            return if (result) {
                updateCurrentSessionInternal(context, newUserContext, newPatientContext, newEncounterContext)
            } else {
                // Refresh the feature access information for REL_ID patient accounts
                if (newPatientContext?.patient?.accountIdType == IAuthenticationComponentAPI.IDType.REL_ID) {
                    authenticationApi?.getFullFeatureAccessInformation(context, null)
                }

                clearCurrentSessionState()
                false
            }
        } catch (e: CancellationException) {
            // This catch must precede the Exception one, since CancellationException is an
            // Exception. Cancellation leaves state alone here and puts a CLEAR_SESSION_CONTEXT
            // event ahead of all waiting events instead.
            state.eventQueue.addPriorityEvent(WebSessionEvent.getClearContextEvent())
            return false
        } catch (e: Exception) {
            clearCurrentSessionState()
            return false
        }
    }

    private suspend fun onSessionChanged(context: Context, newUserContext: UserContext, newPatientContext: PatientContext?, newEncounterContext: EncounterContext?): Boolean {
        // If the context hasn't changed, there's nothing to do
        if (!isNewContext(newUserContext, newPatientContext, newEncounterContext)) {
            return true
        }

        // A changed context goes through the same setup path as INIT_SESSION, so it also depends
        // on requireJumpTokenForNextLaunch.
        return setupSessionForPatient(context, newUserContext, newPatientContext, newEncounterContext)
    }

    private suspend fun cleanUpCurrentWebSession(context: Context, userContext: UserContext, patientContext: PatientContext?, encounterContext: EncounterContext?, skipCommunityLogout: Boolean = false): Boolean {
        try {
            // In proxy switch mode no logout page is loaded; the finally block still clears the
            // local context, cookies and timers.
            if (supportsProxySwitchMode()) {
                return true
            } else {
                stopKeepAliveEvents()
                // runEvent never passes skipCommunityLogout, so queued clean-ups send no extra
                // parameters.
                val urlParameters = if (skipCommunityLogout) listOf(Parameter("skipCommunityLogout", "1")) else emptyList()
                val resultMode = WebSessionMode.LOGOUT
                // The stored logout URL is loaded when present; when it is null,
                // getWebRequestToLoad falls back to a cached or freshly requested LOGOUT URL.
                return fireBackgroundWebView(context, userContext, patientContext, encounterContext, resultMode = resultMode, useDirect = true, defaultUrl = state.logoutRequestUrl, parameters = urlParameters)
            }
        } catch (e: Exception) {
            // Timeouts and cancellation both end here as false; the finally block runs either way.
            return false
        } finally {
            clearCurrentSessionState()
        }
    }

    private suspend fun clearCookiesForDomain(url: String?) {
        val domain = WebUtil.getDomainFromUrl(url)
        // When a domain is derived from the URL, only that domain's cookies are cleared through
        // refApi. Otherwise every cookie in the WebView CookieManager is removed, and the
        // coroutine waits for the removal callback.
        if (domain == null) {
            suspendCoroutine<Unit> { continuation -> CookieManager.getInstance().removeAllCookies { continuation.resume(Unit) } }
        } else {
            refApi?.clearCookiesInDomain(domain, true)
        }
    }

    private suspend fun clearCurrentSessionState(): Boolean {
        state.currentContext = null
        // A cleared session forces the next setup back to a jump token.
        state.requireJumpTokenForNextLaunch = true

        // Cookies are cleared before logoutRequestUrl is nulled because that URL supplies the
        // domain.
        clearCookiesForDomain(state.logoutRequestUrl)

        state.logoutRequestUrl = null

        stopKeepAliveEvents()
        WebSessionMode.clearCachedDirectUrls()

        return true
    }

    private suspend fun keepAlivePing(context: Context, userContext: UserContext, patientContext: PatientContext?, encounterContext: EncounterContext?): Boolean {
        if (!hasSessionSetUp()) return false
        try {
            // Two loads are made, KEEP_ALIVE and KEEP_ALIVE_ASP, unless the server is .NET-only,
            // in which case the || short-circuits and the second load is skipped.
            val isDotNet = applicationApi?.isServerDotNetOnly() == true
            val netResult = fireBackgroundWebView(context, userContext, patientContext, encounterContext, resultMode = WebSessionMode.KEEP_ALIVE, useDirect = true)
            val aspResult = isDotNet || fireBackgroundWebView(context, userContext, patientContext, encounterContext, resultMode = WebSessionMode.KEEP_ALIVE_ASP, useDirect = true)
            // Either load failing becomes a TimeoutException, so both failure paths share the
            // catch below.
            if (!netResult || !aspResult) {
                throw TimeoutException()
            }
            // Only a successful ping schedules the next one, so pings stop after the first
            // failure.
            startKeepAliveEvents(context)
            return true
        } catch (e: Exception) {
            // Only clear the session if this coroutine is still active
            if (coroutineContext.isActive) {
                // CancellationException is also an Exception, so a cancelled ping lands here too;
                // the isActive check keeps it from clearing the state, and it returns false.
                clearCurrentSessionState()
            }
        }
        return false
    }

    private fun startKeepAliveEvents(context: Context?) {
        // Stopping first leaves at most one pending runnable on the handler.
        stopKeepAliveEvents()
        val activity = context as? Activity
        // An Activity is swapped for its application context; a null context returns without
        // scheduling, so no keep-alive fires.
        val appContext = (activity?.applicationContext) ?: context ?: return
        state.weakContext = WeakReference(appContext)
        state.handler.postDelayed(state.keepAliveRunnable, KEEPALIVE_PING)
    }

    private fun stopKeepAliveEvents() {
        state.handler.removeCallbacks(state.keepAliveRunnable)
    }

    private suspend fun setUpLogout(userContext: UserContext, patientContext: PatientContext?, encounterContext: EncounterContext?): Boolean {
        // No logout URL is requested when the app is not fully authenticated, a client logout has
        // begun, or a URL is already stored; each case returns false.
        if (!(applicationApi?.isFullyAuthenticated() == true) || state.clientLogoutStarted) return false
        if (state.logoutRequestUrl != null) return false

        val myChartWebArgs = MyChartWebArgs(userContext, patientContext, encounterContext, WebSessionMode.LOGOUT.mode, null)
        // The web service is asked for a LOGOUT mode URL, and its redirectURL is stored for
        // cleanUpCurrentWebSession.
        WebSessionWebServiceAPI.requestMyChartUrlAsync(myChartWebArgs)?.redirectURL?.let { redirectUrl ->
            state.logoutRequestUrl = redirectUrl
            return true
        } ?: return false
    }

    private fun isReadyForRequest(patientContext: PatientContext?, useDirect: Boolean) =
        (applicationApi?.isFullyAuthenticated() == true) && !state.clientLogoutStarted &&
                (useDirect || patientContext?.patient?.featureLoadStatus !in listOf(IAuthenticationComponentAPI.FeatureLoadStatus.FAILED, IAuthenticationComponentAPI.FeatureLoadStatus.LOADING))

    @Throws(TimeoutException::class, CancellationException::class)
    private suspend fun fireBackgroundWebView(context: Context, userContext: UserContext, patientContext: PatientContext?, encounterContext: EncounterContext?, resultMode: WebSessionMode,
                                               useDirect: Boolean = false, defaultUrl: String? = null, parameters: List<Parameter>? = null): Boolean {
        // Returns false without touching the web view when not ready or when no URL can be
        // obtained.
        if (!isReadyForRequest(patientContext, useDirect)) return false

        val webRequest = getWebRequestToLoad(resultMode, defaultUrl, useDirect, userContext, patientContext, encounterContext, parameters) ?: return false

        val deferred = CompletableDeferred<Boolean>()
        // The web view client completes this deferred with true, false or a TimeoutException.
        // Loading happens on the main thread as WebView requires, while the await below suspends
        // this coroutine.
        withContext(Dispatchers.Main) { loadInBackgroundWebView(context, resultMode, deferred, webRequest) }

        try {
            return deferred.await()
        } catch (e: CancellationException) {
            (state.webViewReference?.webViewClient as? WebSessionManagerWebViewClient)?.cleanupFromCancel()
            throw e
        }
    }

    /**
     * The httpHeaders default is read from HttpHeaderFieldsManager each time a request is built
     * without explicit headers.
     */
    internal class WebSessionUrlRequest(
        val url: String,
        val postDataForSso: ByteArray? = null,
        val httpHeaders: Map<String, String> = HttpHeaderFieldsManager.getInstance().allHttpHeaderFields
    )

    private suspend fun getWebRequestToLoad(resultMode: WebSessionMode, defaultUrl: String?, useDirect: Boolean, userContext: UserContext, patientContext: PatientContext?,
                                            encounterContext: EncounterContext?, parameters: List<Parameter>?): WebSessionUrlRequest? {
        /**
         * Order of preference: an explicit defaultUrl, then for direct loads the URL cached on the
         * mode, then a fresh web service request.
         */
        defaultUrl?.let { return WebSessionUrlRequest(it) }

        if (useDirect && resultMode.cachedRedirectURL?.isNotBlank() == true) {
            return WebSessionUrlRequest(resultMode.cachedRedirectURL!!)
        }

        val mode = resultMode.mode

        return if (!useDirect) {
            val jumpArgs = MyChartWebArgs(userContext, patientContext, encounterContext, mode, parameters)
            val redirect = WebSessionWebServiceAPI.getLoginTokenAsync(jumpArgs)

            // A null at any step yields a null request, which fireBackgroundWebView reports as
            // failure.
            redirect?.redirectURL?.let { url ->
                state.requireJumpTokenForNextLaunch = !supportsProxySwitchMode()

                // Registers the jump-token URL with WebViewDeepCache, which shouldInterceptRequest
                // consults later.
                WebViewDeepCache.addCacheableSiteForJumpTokenUrl(url)

                // SSO redirects are posted with their URI-encoded form data as the body, converted
                // with Kotlin's default UTF-8; other redirects are plain loads with headers.
                if (redirect.isSSOPost) {
                    WebSessionUrlRequest(url, redirect.uriEncodedSsoPostData.toByteArray())
                } else {
                    WebSessionUrlRequest(url)
                }
            }
        } else {
            val nonJumpArgs = MyChartWebArgs(userContext, patientContext, encounterContext, mode, parameters)
            WebSessionWebServiceAPI.requestMyChartUrlAsync(nonJumpArgs)?.redirectURL?.let {
                // Direct URLs are cached on the mode for later direct loads until
                // clearCachedDirectUrls runs, unless the debug no-cache flag is set.
                if (!doNotCacheDirectUrls) {
                    resultMode.cacheDirectUrl(it)
                }
                WebSessionUrlRequest(it)
            }
        }
    }

    /**
     * Loads the request into the web view: an SSO request is posted with its form data, any other is
     * loaded with its header fields.
     */
    internal fun load(webView: WebView, request: WebSessionUrlRequest) {
        // postUrl takes no custom headers, so httpHeaders only apply to GET loads.
        request.postDataForSso?.let { webView.postUrl(request.url, it) } ?: webView.loadUrl(request.url, request.httpHeaders)
    }

    internal fun setupWebViewReference(context: Context, resultMode: WebSessionMode, eventCallback: CompletableDeferred<Boolean>): WebView {
        try {
            // Any previous background web view is stopped and destroyed first, with errors
            // ignored, so state holds at most one.
            state.webViewReference?.stopLoading()
            state.webViewReference?.destroy()
        } catch (e: Exception) {
            // Failures while disposing the previous web view are ignored
        }

        // Built on the application context, so the hidden view does not hold an Activity.
        val webView = WebView(context.applicationContext)
        state.webViewReference = webView

        webView.settings.apply {
            javaScriptEnabled = true
            builtInZoomControls = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            cacheMode = WebSettings.LOAD_DEFAULT
        }

        webView.webChromeClient = WebChromeClient()

        // The client gets the mode, which decides which final pages count as success, and the
        // deferred it must complete.
        val webViewClient = WebSessionManagerWebViewClient(resultMode, eventCallback)
        webView.webViewClient = webViewClient

        return webView
    }

    /**
     * Turns web view events into one Boolean for the waiting coroutine. A matching final page
     * completes it with true; an error on the first URL or an error mode completes it with false.
     * 3 seconds without activity completes it with a TimeoutException.
     */
    private class WebSessionManagerWebViewClient(var resultMode: WebSessionMode, var callback: CompletableDeferred<Boolean>) : WebViewClient() {
        private var initialUrl: String? = null

        private val handler = Handler(Looper.getMainLooper())

        /**
         * 3000 ms without a restart completes the callback with TimeoutException.
         */
        private val timeoutDuration = 3000L

        private val timeoutRunnable = Runnable {
            callback.completeExceptionally(TimeoutException())
        }

        init {
            // The timer starts as soon as the client is built, before any page begins.
            restartTimer()
        }

        fun cleanupFromCancel() {
            handler.removeCallbacks(timeoutRunnable)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            restartTimer()
            // The started page's URL is remembered, so only errors for it fail the load.
            this.initialUrl = url
            super.onPageStarted(view, url, favicon)
        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // Favicon requests get an empty response without reaching the network or restarting
            // the timer.
            if (request?.url.toString().endsWith("/favicon.ico", ignoreCase = true)) {
                return WebResourceResponse("image/png", null, ByteArrayInputStream(ByteArray(0)))
            }

            // Resources served from WebViewDeepCache return early and do not restart the timer.
            WebViewDeepCache.getResourceFromDeepCache(request, false)?.let { return it }

            // Every other request counts as activity and is checked for login redirects through
            // webViewIsNavigating.
            restartTimer()
            webViewIsNavigating(request?.url)
            return super.shouldInterceptRequest(view, request)
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)

            // Only a status of 400 or more on the page's own URL fails the load; subresource
            // errors are ignored.
            if (request?.url.toString() == initialUrl) {
                if (errorResponse != null && errorResponse.statusCode >= 400) {
                    fireCallback(false)
                }
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)

            // Only handle errors for the initially loaded url
            if (request?.url.toString() == initialUrl) {
                fireCallback(false)
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            val resultUrl = Uri.parse(url)
            if (resultUrl == null) {
                fireCallback(false)
                view?.destroy()
            }

            // Restarted so that a page ignored below must still be followed by more activity
            // within 3 seconds, or the load times out.
            restartTimer()

            val ignoreSegmentList = resultMode.ignorePathSegments
            // Pages whose last path segment matches ignorePathSegments are intermediate steps; the
            // load keeps waiting for a later page.
            if (ignoreSegmentList.any { isLastPathSegment(resultUrl, it) }) {
                return
            }

            // A mode query parameter of error, in any case, means failure even when the path
            // matches: for example ?mode=Error lowercases to error.
            val mode = resultUrl.getQueryParameter("mode")?.lowercase(Locale.ROOT)
            val isError = mode == "error"

            val resultSegmentList = resultMode.lastPathSegments
            val isValidResult = !isError && resultSegmentList.any { isLastPathSegment(resultUrl, it) }

            // In proxy switch mode a keep-alive page is also judged by its body text, read through
            // evaluateJavascript.
            if (isValidResult && resultMode.isKeepAlive && supportsProxySwitchMode() && view != null) {
                view.evaluateJavascript("document.body.innerHTML") { fireCallback(keepAliveIsValid(it)) }
            } else {
                fireCallback(isValidResult)
            }
        }

        private fun keepAliveIsValid(content: String?): Boolean {
            // evaluateJavascript returns the value JSON-encoded, so a body of just 0 arrives
            // wrapped in quotes and means failure; anything else means success.
            return content?.trim() != "\"0\""
        }

        private fun restartTimer() {
            handler.removeCallbacks(timeoutRunnable)
            handler.postDelayed(timeoutRunnable, timeoutDuration)
        }

        private fun fireCallback(success: Boolean) {
            handler.removeCallbacks(timeoutRunnable)
            // The timeout is removed first; complete only takes effect once, so results after the
            // first are ignored.
            callback.complete(success)
        }

        private fun isLastPathSegment(url: Uri, pathSegment: String): Boolean {
            // Case-insensitive; a URL with no path segments never matches.
            return url.lastPathSegment.equals(pathSegment, ignoreCase = true)
        }
    }

    /**
     * Makes the same post-or-get choice as load.
     */
    private fun WebView.load(webRequest: WebSessionUrlRequest) {
        webRequest.postDataForSso?.let { postData ->
            postUrl(webRequest.url, postData)
        } ?: loadUrl(webRequest.url, webRequest.httpHeaders)
    }

    private fun isNewContext(newUserContext: UserContext?, newPatientContext: PatientContext?): Boolean {
        // A null argument matches only when the stored value is also null. Example: same user, new
        // patient null and stored patient set gives equalPatient false, so the context is new.
        val equalUser = newUserContext?.isSameUser(getCurrentContext()?.user) ?: (getCurrentContext()?.user == null)
        val equalPatient = newPatientContext?.isSamePatient(getCurrentContext()?.patient) ?: (getCurrentContext()?.patient == null)
        return !equalUser || !equalPatient
    }

    private fun isNewContext(newUserContext: UserContext?, newPatientContext: PatientContext?, newEncounterContext: EncounterContext?): Boolean {
        if (isNewContext(newUserContext, newPatientContext)) return true
        // The encounter is compared the same way once user and patient already match.
        val equalEncounter = if (newEncounterContext != null) newEncounterContext.isSameEncounter(getCurrentContext()?.encounter) else (getCurrentContext()?.encounter == null)
        return !equalEncounter
    }

    //region Debug Tools
    @JvmStatic
    val debugStatusForManager: String
        get() {
            // Returns an empty string unless the build is internal and the app is fully
            // authenticated.
            if (!isInternalBuild || applicationApi?.isFullyAuthenticated() != true) return ""
            val userAndPatientBuilder = StringBuilder()
            userAndPatientBuilder.append("Current Session User: ")

            getCurrentContext()?.user?.user?.let { user ->
                userAndPatientBuilder.append("${user.identifier} - ${user.nickname}")
            }

            userAndPatientBuilder.append("\nCurrent Session Patient: ")

            getCurrentContext()?.patient?.patient?.let { patient ->
                userAndPatientBuilder.append("${patient.identifier} - ${patient.nickname}")

                // The encounter line is only appended when a patient is stored.
                userAndPatientBuilder.append("\nCurrent Session Encounter: ")

                getCurrentContext()?.encounter?.encounter?.let { encounter ->
                    val url = encounter.getWebServiceUrl(UrlType.Interconnect) ?: patient.getWebServiceUrl(UrlType.Interconnect)
                    userAndPatientBuilder.append("${encounter.identifier} - $url")
                }
            }

            return userAndPatientBuilder.toString()
        }

    @JvmStatic
    fun debugToolTipClearSession() {
        if (!isInternalBuild) return

        // Only the stored context is dropped; cookies, the keep-alive timer and the logout URL
        // stay as they were.
        state.currentContext = null
    }

    @JvmStatic
    fun doNotUseDebugSetKeepAlive(newPingTimeInSeconds: Long) {
        if (!isInternalBuild) return

        // Clamped to 1 to 60 seconds: 0 becomes 1000 ms and 120 becomes 60000 ms.
        KEEPALIVE_PING = min(max(newPingTimeInSeconds, 1), 60) * DateUtils.SECOND_IN_MILLIS
    }

    @JvmStatic
    fun doNotUseDebugSetNoCache() {
        if (!isInternalBuild) return
        doNotCacheDirectUrls = true
    }

    @JvmStatic
    fun doNotUseDebugClearLogoutRequest() {
        if (!isInternalBuild) return
        // setUpLogout only fetches while this is null, so the next context update requests a fresh
        // logout URL.
        state.logoutRequestUrl = null
    }
    //endregion
}

/**
 * Launches in the process-wide lifecycle scope, whose default dispatcher is
 * Dispatchers.Main.immediate, so queue work starts on the main thread and lives as long as the
 * process lifecycle.
 */
private fun newCoroutine(block: suspend CoroutineScope.() -> Unit): Job =
    ProcessLifecycleOwner.get().lifecycleScope.launch {
        block()
    }
