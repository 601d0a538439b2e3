/*
 * Shows the two-factor enrollment screen and sends each user choice to the next step through the
 * host activity. onAttach takes the host and the listener from the attaching context. onCreateView
 * mounts a ComposeView, and its content asks the onboarding component to draw either the required
 * or the optional enrollment view. All data comes from the arguments bundle written by
 * newInstance, and the getters read that bundle again on every call. Each action shows the
 * onboarding loading indicator before it navigates, opens a dialog or calls the server.
 */
package com.brivitra.patientengagement.authentication.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorFlowListener
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.authentication.utilities.TwoFactorHelper
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.compat.getSerializableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * Component fragment to manage the two-factor enrollment workflow.
 */
class TwoFactorEnrollmentFragment : Fragment() {
    /**
     * Set only when the attaching context implements IComponentHost. While it is null, every
     * launch method below does nothing.
     */
    private var host: IComponentHost? = null
    /**
     * Used only by the exemption path, to report that the workflow finished.
     */
    private var listener: TwoFactorFlowListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IComponentHost) {
            host = context
        }
        if (context is TwoFactorFlowListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ComposeView = ComposeView(requireContext()).apply {
        // Disposes the composition when the view tree's lifecycle is destroyed, so the Compose
        // content lives only as long as this fragment's view.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            Surface(modifier = Modifier.fillMaxSize()) {
                EnrollmentContent().composeContent()
            }
        }
    }

    /**
     * Returns the current [UserContext].
     */
    private fun getUserContext(): UserContext? = arguments?.getParcelableCompat("userContext", UserContext::class.java)

    /**
     * Returns the current [TwoFactorInformation].
     */
    private fun getTwoFactorInformation(): TwoFactorInformation? = arguments?.getSerializableCompat("twoFactorInformation", TwoFactorInformation::class.java)

    /**
     * Returns true if two-factor enrollment has been required.
     */
    private fun isEnrollmentRequired(): Boolean {
        // The information is missing, required or does not allow opt-in: any of these makes
        // enrollment required. Example: isTwoFactorRequired false and allowOptIn() true gives
        // false, so the optional view is shown.
        val mTwoFactorInformation = getTwoFactorInformation()
        if (mTwoFactorInformation == null) {
            return true
        } else if (mTwoFactorInformation.isTwoFactorRequired) {
            return true
        }

        return !mTwoFactorInformation.allowOptIn()
    }

    /**
     * Launches the onboarding fragment for the enrollment workflow.
     */
    private fun launchBypassFragment() {
        if (host != null) {
            // Unlike the other launchers, this one does not need two-factor information and passes
            // null as the third argument.
            val onboardingFragment = TwoFactorOnboardingFragment.newInstance(getUserContext(), TwoFactorWorkflow.ENROLLMENT, null)
            host?.launchComponentFragment(onboardingFragment, NavigationType.DRILLDOWN)
        }
    }

    /**
     * Launches the fragment built by [TwoFactorHelper] for the enrollment workflow.
     */
    private fun launchDemographicsFragment() {
        // Each call to getTwoFactorInformation() reads the information from the bundle again. The
        // check and the call that builds the fragment therefore read it separately.
        if (host != null && getTwoFactorInformation() != null) {
            val demographicsFragment = TwoFactorHelper.createFragment(getUserContext(), TwoFactorWorkflow.ENROLLMENT, getTwoFactorInformation())
            host?.launchComponentFragment(demographicsFragment, NavigationType.DRILLDOWN)
        }
    }

    /**
     * Replaces this fragment with the opt-in confirmation fragment.
     */
    private fun launchReplacementFragment() {
        if (host != null && getTwoFactorInformation() != null) {
            val replacementFragment = TwoFactorOptInConfirmationFragment.newInstance(getUserContext(), TwoFactorWorkflow.ENROLLMENT)
            // REPLACEMENT takes this screen's place, while the other launchers use DRILLDOWN.
            host?.launchComponentFragment(replacementFragment, NavigationType.REPLACEMENT)
        }
    }

    /**
     * Proceed to the update flow.
     */
    private fun launchUpdateFragment() {
        if (host != null && getTwoFactorInformation() != null) {
            val updateFragment = TwoFactorVerifyInformationFragment.newInstance(getUserContext(), getTwoFactorInformation(), TwoFactorWorkflow.ENROLLMENT)
            host?.launchComponentFragment(updateFragment, NavigationType.DRILLDOWN)
        }
    }

    /**
     * Handler for the bypass
     */
    private fun onBypassClicked() {
        val context = requireContext()
        showLoadingIndicator(context)
        launchBypassFragment()
    }

    /**
     * Handler for the proceed action after enrollment.
     */
    private fun proceedAfterEnrollment() {
        val context = requireContext()
        showLoadingIndicator(context)
        // The "== true" check treats missing information as false. Control then goes to
        // launchDemographicsFragment, whose own guard stops it from launching anything.
        if (getTwoFactorInformation()?.canUpdateDemographics(getUserContext()) == true) {
            launchUpdateFragment()
        } else {
            launchDemographicsFragment()
        }
    }

    /**
     * Show the warning alert before the replacement flow.
     */
    private fun showWarningDialog() {
        val context = requireContext()
        // The indicator is shown before the dialog opens. Only the dialog's cancel button and its
        // cancel listener hide it again.
        showLoadingIndicator(context)
        val alertTitle = getString(R.string.wp_two_factor_enrollment_warning_title)
        val alertMessage = getString(R.string.wp_two_factor_enrollment_warning_message)
        val warningDialog = AlertUtil.makeAlertFragment(context, getUserContext(), alertTitle, alertMessage, true)
        // The positive button carries the cancel label and only hides the indicator. The negative
        // button carries the confirm label and starts the replacement flow.
        warningDialog.addPositiveButton(getString(R.string.wp_two_factor_enrollment_warning_cancel_button)) { _, _ ->
            hideLoadingIndicator(context)
        }
        warningDialog.addNegativeButton(getString(R.string.wp_two_factor_enrollment_warning_confirm_button)) { _, _ ->
            launchReplacementFragment()
        }
        // Dismissing the dialog without pressing a button also hides the indicator.
        warningDialog.addCancelListener { _ ->
            hideLoadingIndicator(context)
        }
        // The dialog is shown through the host with ALERT navigation. With no host, no dialog
        // appears.
        host?.launchComponentFragment(warningDialog, NavigationType.ALERT)
    }

    /**
     * Handler for the cancel action.
     */
    private fun cancelAndLogout() {
        // Tells local receivers that the two-factor workflow did not complete and that the user
        // cancelled it. The broadcast is sent before logout is requested.
        val authenticationBroadcast = Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE").apply {
            putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", false)
            putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", true)
        }
        BroadcastManager.sendLocalBroadcast(requireContext(), authenticationBroadcast)

        // If no application API is available, logout is skipped and only the broadcast goes out.
        getApplicationApi()?.logout(requireContext())
    }

    /**
     * An inner class, so the composable can call the fragment's private handlers and read its
     * arguments.
     */
    private inner class EnrollmentContent {
        @Composable
        fun composeContent() {
            // Each handler wraps a fragment method, so the provider's views trigger navigation
            // without depending on this fragment.
            val handleBypassClick: () -> Unit = { onBypassClicked() }
            val handleProceedClick: () -> Unit = { proceedAfterEnrollment() }
            val handleOptInClick: () -> Unit = { showWarningDialog() }
            val handleCancelClick: () -> Unit = { cancelAndLogout() }
            // Both stay null unless the information allows a bypass exemption, and they are passed
            // on to the provider as null.
            var exemptionTitle: String? = null
            var handleExemptionClick: (() -> Unit)? = null

            // Check for the exemption workflow
            if (getTwoFactorInformation()?.allowBypassExemption == true) {
                exemptionTitle = getString(R.string.wp_two_factor_exemption_label)
                handleExemptionClick = {
                    val exemptionContext = requireContext()
                    showLoadingIndicator(exemptionContext)
                    val exemptionScope = CoroutineScope(Dispatchers.Main + SupervisorJob(ProcessLifecycleOwner.get().lifecycleScope.coroutineContext.job))
                    exemptionScope.launch {
                        // The try/finally hides the indicator whether the request succeeds,
                        // returns false, throws or is cancelled.
                        try {
                            val userContext = getUserContext()
                            if (userContext != null) {
                                // Only a true result reports completion, as
                                // onTwoFactorWorkflowComplete(true, false). A false result or a
                                // missing user context just hides the indicator.
                                val isExempted = TwoFactorHelper.exemptUser(exemptionContext, userContext)
                                if (isExempted) {
                                    listener?.onTwoFactorWorkflowComplete(true, false)
                                }
                            }
                        } finally {
                            hideLoadingIndicator(exemptionContext)
                        }
                    }
                }
            }

            // The same onboarding component draws the screen and supplies the loading indicator.
            val provider = ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
            // With no onboarding component, the composition draws nothing and starts the opt-in
            // confirmation replacement instead.
            if (provider == null) {
                launchReplacementFragment()
            } else if (isEnrollmentRequired()) {
                // The required view gets the cancel-and-logout handler.
                provider.TwoFactorEnrollmentRequiredView(
                    handleBypassClick,
                    handleProceedClick,
                    handleCancelClick,
                    exemptionTitle,
                    handleExemptionClick
                )
            } else {
                // The optional view gets the opt-in handler, which opens the warning dialog, in
                // place of cancel.
                provider.TwoFactorEnrollmentOptionalView(
                    handleBypassClick,
                    handleProceedClick,
                    handleOptInClick,
                    exemptionTitle,
                    handleExemptionClick
                )
            }
        }
    }

    /**
     * Holds the factory and the loading-indicator helpers. The helpers return null and do nothing
     * when the onboarding component is not registered.
     */
    companion object {

        /**
         * Create and return a new instance of [TwoFactorEnrollmentFragment] for the specified user.
         */
        @JvmStatic
        fun newInstance(context: UserContext?, information: TwoFactorInformation?): TwoFactorEnrollmentFragment {
            // Both values may be null. The bundle keys must match those read by getUserContext and
            // getTwoFactorInformation, or the getters return null.
            return TwoFactorEnrollmentFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("userContext", context)
                    putSerializable("twoFactorInformation", information)
                }
            }
        }

        /**
         * Shows the onboarding loading indicator, if the onboarding component is available.
         */
        private fun showLoadingIndicator(context: Context): Unit? =
            ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)?.showOnboardingLoadingIndicator(context)

        /**
         * Hides the onboarding loading indicator, if the onboarding component is available.
         */
        private fun hideLoadingIndicator(context: Context): Unit? =
            ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)?.hideOnboardingLoadingIndicator(context)
    }
}
