package com.brivitra.patientengagement.core.utilities.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

/** Encapsulates behaviors necessary for safely sending and receiving local (similar semantics to `LocalBroadcastManager`) broadcasts, even in a modularized setup. */
object BroadcastManager {
    private const val logCatTag: String = "MyChartBroadcastManager"

    /** Maps each receiver registered in debug mode to the debug wrapper that was actually registered. */
    @get:Synchronized
    private val debugReceiverMap: MutableMap<BroadcastReceiver, BroadcastReceiver> by lazy { mutableMapOf() }

    /** Returns a Boolean value indicating whether to "debug" receivers registered through this class. Useful for internal debugging of broadcasts. */
    private val isDebugMode: Boolean
        get() = ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.isInternalBuild() == true

    /** Sends [intent] as a broadcast only to receivers that reside in the calling application. */
    @JvmStatic
    fun sendLocalBroadcast(context: Context, intent: Intent) {
        // Setting the package changes the caller's intent and limits delivery to receivers in this
        // application.
        intent.setPackage(context.applicationContext.packageName)
        context.sendBroadcast(intent)
        // The debug log runs after sending, so it records a broadcast that has already been
        // dispatched.
        if (isDebugMode)
            onDebugModeBroadcastSent(intent)
    }

    /** Sends a broadcast for [action] only to receivers that reside in the calling application. */
    @JvmStatic
    fun sendLocalBroadcast(context: Context, action: String) = sendLocalBroadcast(context, Intent(action))

    /** Sends [intent] as an ordered broadcast, given [receiverPermission], but only to receivers that reside in the calling application. */
    @JvmStatic
    fun sendLocalOrderedBroadcast(context: Context, intent: Intent, receiverPermission: String? = null) {
        intent.setPackage(context.applicationContext.packageName)
        context.sendOrderedBroadcast(intent, receiverPermission)
        if (isDebugMode)
            onDebugModeBroadcastSent(intent)
    }

    /** Sends an ordered broadcast for [action], given [receiverPermission], but only to receivers that reside in the calling application. */
    @JvmStatic
    @Suppress("unused")
    fun sendLocalOrderedBroadcast(context: Context, action: String, receiverPermission: String? = null) =
        sendLocalOrderedBroadcast(context, Intent(action), receiverPermission)

    /** Registers [receiver] for [action] as a [Context.RECEIVER_NOT_EXPORTED] receiver; as a result, [receiver] will be limited to receiving broadcasts from the calling application. */
    @JvmStatic
    fun registerLocalReceiver(context: Context, receiver: BroadcastReceiver, action: String): Intent? =
        registerLocalReceiver(context, receiver, action.intentFilterOf())

    /** Registers [receiver] for [filter] as a [Context.RECEIVER_NOT_EXPORTED] receiver; as a result, [receiver] will be limited to receiving broadcasts from the calling application. */
    @JvmStatic
    fun registerLocalReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter): Intent? =
        ContextCompat.registerReceiver(
            context, if (isDebugMode) getOrCreateDebugReceiver(receiver) else receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED
        )

    /** Unregisters [receiver] from the given [Context]. */
    @JvmStatic
    fun unregisterReceiver(context: Context, receiver: BroadcastReceiver?) {
        // In debug mode the registered object is the wrapper, not the receiver, so the wrapper is
        // looked up and removed from the map first. Unregistering the receiver itself would fail,
        // because it was never registered. The map is checked whatever the current mode, and a
        // null receiver unregisters nothing.
        getAndPopDebugReceiverOrDefault(receiver)?.let { receiverToUnregister ->
            runCatching {
                context.unregisterReceiver(receiverToUnregister)
            }.onFailure {
                // An IllegalArgumentException, as from unregistering a receiver that is not
                // registered, is logged and swallowed in non-internal builds but rethrown in
                // internal ones. Any other failure always propagates.
                if (it is IllegalArgumentException) {
                    Log.e(logCatTag, "Caught exception while unregistering $receiver:\n${Log.getStackTraceString(it)}")
                    if (isDebugMode) throw it
                } else {
                    throw it
                }
            }
        }
    }

    /** Returns the wrapped/debug version of [receiver], creating and storing it if it does not exist yet. */
    private fun getOrCreateDebugReceiver(receiver: BroadcastReceiver): BroadcastReceiver =
        debugReceiverMap[receiver] ?: DebugBroadcastReceiver(receiver).also { debugReceiverMap[receiver] = it }

    /** Returns the wrapped/debug version of [receiver] and removes it from the map, if it was set; otherwise returns [receiver]. */
    private fun getAndPopDebugReceiverOrDefault(receiver: BroadcastReceiver?): BroadcastReceiver? =
        debugReceiverMap[receiver]?.also { debugReceiverMap.remove(receiver) } ?: receiver

    private fun onDebugModeBroadcastSent(intent: Intent) {
        val action = intent.unwrapAction()
        Log.i(
            logCatTag,
            """
                SENT broadcast
                    INTENT: $intent
                    ACTION: $action
            """.trimIndent()
        )
    }

    private fun onDebugModeBroadcastReceived(receiver: BroadcastReceiver, intent: Intent) {
        val action = intent.unwrapAction()
        Log.i(
            logCatTag,
            """
                RECEIVED broadcast
                    RECEIVER: $receiver
                    INTENT: $intent
                    ACTION: $action
            """.trimIndent()
        )
    }

    /**
     * One wrapper exists per receiver in debugReceiverMap, so registering the same receiver again
     * reuses it and a single unregister removes it. Logging happens before delegating, so the line
     * appears even if the real receiver throws.
     */
    private class DebugBroadcastReceiver(private val realReceiver: BroadcastReceiver) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onDebugModeBroadcastReceived(realReceiver, intent)
            realReceiver.onReceive(context, intent)
        }
    }
}
