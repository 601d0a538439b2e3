/*
 * Runs the pending login workflow when the workflow broadcast arrives; launchLoginWorkflow stores
 * the data before broadcasting, so the intent carries none of it.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

/**
 * Used to launch the pending login workflow (if it is non-null)
 */
internal class LoginWorkflowBroadcastReceiver(private val fragment: LoginFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val data = LoginFragment.pendingLoginWorkflowData ?: return

        // Cleared before launching so a repeated broadcast or onStart can't run the same workflow
        // twice.
        LoginFragment.pendingLoginWorkflowData = null
        fragment.lifecycleScope.launch {
            fragment.executeLoginWorkflow(data)
        }
    }
}
