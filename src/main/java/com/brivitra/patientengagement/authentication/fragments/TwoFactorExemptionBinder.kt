/*
 * Shows or hides the two-factor exemption button on three kinds of fragment. On a click, it asks
 * TwoFactorHelper.exemptUser to exempt the user and, on success, reports a finished two-factor
 * step to the fragment's listener. Every click runs on one shared main-thread scope. The overloads
 * differ only in what progress UI, if any, surrounds the request.
 */
package com.brivitra.patientengagement.authentication.fragments

import android.content.Context
import android.view.View
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.utilities.TwoFactorHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

internal object TwoFactorExemptionBinder {
    // Tied to the process lifecycle so exemption requests outlive the fragment that started them
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob(ProcessLifecycleOwner.get().lifecycleScope.coroutineContext.job))

    @JvmStatic
    fun bindExemptionButton(fragment: TwoFactorAuthenticationFragment, context: Context) {
        // A null twoFactorInformation or a null flag counts as not allowed, so the button is
        // hidden; a null button gets no listener.
        fragment.exemptionButton?.visibility = if (fragment.twoFactorInformation?.allowBypassExemption == true) View.VISIBLE else View.GONE
        fragment.exemptionButton?.setOnClickListener { onExemptionButtonClick(fragment, context, it) }
    }

    private fun onExemptionButtonClick(fragment: TwoFactorAuthenticationFragment, context: Context, view: View) {
        fragment.showLoadingView()
        scope.launch {
            try {
                // This early return still passes through finally, so the loading view is hidden
                // even when there is no user context.
                val userContext = fragment.userContext ?: return@launch
                val didBypass = TwoFactorHelper.exemptUser(context, userContext, fragment.exemptionButton)
                if (didBypass) {
                    // The listener hears only about success; a false result just removes the
                    // loading view and leaves the screen as it was.
                    fragment.listener?.onTwoFactorComplete(true, false)
                }
            } finally {
                fragment.hideLoadingView()
            }
        }
    }

    @JvmStatic
    fun bindExemptionButton(fragment: TwoFactorDeliverySelectionFragment, context: Context) {
        // Same visibility rule as above, but here the button is non-null, so a listener is always
        // set.
        fragment.exemptionButton.visibility = if (fragment.twoFactorInformation?.allowBypassExemption == true) View.VISIBLE else View.GONE
        fragment.exemptionButton.setOnClickListener { onExemptionButtonClick(fragment, context, it) }
    }

    private fun onExemptionButtonClick(fragment: TwoFactorDeliverySelectionFragment, context: Context, view: View) {
        // The overlay is removed in finally, so it clears on a missing user context, a false
        // result or a thrown exception.
        fragment.addOverlay()
        scope.launch {
            try {
                val userContext = fragment.userContext ?: return@launch
                val didBypass = TwoFactorHelper.exemptUser(context, userContext, fragment.exemptionButton)
                if (didBypass) {
                    fragment.listener?.onTwoFactorComplete(true, false)
                }
            } finally {
                fragment.removeOverlay()
            }
        }
    }

    @JvmStatic
    fun bindExemptionButton(fragment: MissingContactInfoFragment, context: Context) {
        fragment.exemptionButton.visibility = if (fragment.twoFactorInformation?.allowBypassExemption == true) View.VISIBLE else View.GONE
        fragment.exemptionButton.setOnClickListener { onExemptionButtonClick(fragment, context, it) }
    }

    private fun onExemptionButtonClick(fragment: MissingContactInfoFragment, context: Context, view: View) {
        // Unlike the other two handlers, this one shows no loading view or overlay while the
        // request runs.
        scope.launch {
            val userContext = fragment.userContext ?: return@launch
            val didBypass = TwoFactorHelper.exemptUser(context, userContext, fragment.exemptionButton)
            if (didBypass) {
                fragment.listener?.onTwoFactorComplete(true, false)
            }
        }
    }
}
