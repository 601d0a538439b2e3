package com.brivitra.patientengagement.authentication.login.fragments

import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Ensures thread-safe mutations to state in the login subsystem.
 */
internal class LoginWorkflowManager {
    val mutex: Mutex = Mutex()

    /**
     * The background job for the login workflow
     */
    var loginWorkflowJob: Job? = null
        private set

    /**
     * Asynchronously executes the [function] in a cancellable, lockable job and updates [loginWorkflowJob]
     */
    suspend fun launchWorkflow(function: suspend () -> Boolean) = coroutineScope {
        // Held across join, clear and launch so concurrent callers cannot interleave and overwrite
        // each other's loginWorkflowJob.
        mutex.lock()
        try {
            //Wait for the previous job to finish if it's not complete, of course
            loginWorkflowJob?.join()

            // Overwrite any in-progress login workflow.
            clearWorkflow()

            // Create the new login workflow, and start it in the background
            loginWorkflowJob = launch {
                // This child belongs to coroutineScope, so launchWorkflow returns only after
                // function finishes, though the mutex is already released by then.
                val result = function()
                // A successful workflow stays set, so the next launch joins it first.
                if (!result) clearWorkflow() // If this workflow was not successful, don't let it block other jobs
            }
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Marks the current workflow as being complete.
     */
    fun clearWorkflow() {
        // Only drops the reference; the job is not cancelled.
        loginWorkflowJob = null
    }
}
