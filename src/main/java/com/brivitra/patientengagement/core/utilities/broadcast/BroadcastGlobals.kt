package com.brivitra.patientengagement.core.utilities.broadcast

import android.content.Intent
import android.content.IntentFilter

/**
 * @return the intent's action, or "" when there is no intent or action
 */
fun Intent?.unwrapAction(): String = this?.action ?: ""

/**
 * The same as [Intent.unwrapAction], for callers that pass the intent.
 */
@JvmName("unwrapActionOf")
fun unwrapAction(intent: Intent?): String = intent.unwrapAction()

/**
 * @return a filter that matches the action
 */
fun String.intentFilterOf(): IntentFilter = IntentFilter(this)

/**
 * @return a filter that matches any of the actions
 */
fun intentFilterOf(vararg actions: String): IntentFilter = IntentFilter().apply { actions.forEach { addAction(it) } }

fun intentFilterOf(actions: List<String>): IntentFilter = intentFilterOf(*actions.toTypedArray())
