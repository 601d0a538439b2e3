package com.brivitra.patientengagement.core.mychartweb

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs on the process-wide lifecycle scope, so it outlives any single screen.
 */
private fun newCoroutine(block: suspend CoroutineScope.() -> Unit): Job =
    ProcessLifecycleOwner.get().lifecycleScope.launch {
        block()
    }
