/*
 * Customizes web view fragment handling for the two-factor logout flow. The current URL is mapped
 * to a workflow step to tell whether the flow has finished. Once it has, back navigation closes
 * the view, and closing it sends a local broadcast asking for account settings to refresh. A
 * forced logout first disables navigation and shows an alert. Only the alert's OK button
 * re-enables navigation and hands off to the base logout.
 */
package com.brivitra.patientengagement.authentication

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

internal class TwoFactorLogoutWebViewManager : MyChartWebViewFragmentManager() {

    override fun onBackNavigationStarted(fragment: MyChartWebViewFragment) {
        // Before the workflow completes, this override does nothing because it never calls the
        // base implementation.
        if (isWorkflowComplete(fragment)) {
            onMyChartRequestsClose(fragment)
        }
    }

    override fun onForcedLogout(fragment: MyChartWebViewFragment) {
        val context = fragment.context
        // Without an attached context no alert can be built, so logout goes straight to the base
        // handler.
        if (context == null) {
            super.onForcedLogout(fragment)
            return
        }

        // Navigation stays off while the alert is shown; confirmLogout turns it back on before
        // logging out.
        fragment.setNavigationEnabled(false)
        val theme = ContextProvider.getThemeForCurrentOrganization()
        val alert = AlertUtil.makeAlertFragment(
            context,
            theme,
            context.getString(R.string.wp_two_factor_error_must_logout_title),
            context.getString(R.string.wp_two_factor_error_must_logout_message),
            false,
        )
        alert.addOKButton(context) { _, _ -> confirmLogout(fragment) }
        alert.show(fragment.childFragmentManager, null)
    }

    override fun onWebViewWillClose(
        fragment: MyChartWebViewFragment,
        listener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>,
    ) {
        if (isWorkflowComplete(fragment)) {
            fragment.context?.let { context ->
                BroadcastManager.sendLocalBroadcast(
                    context,
                    "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS",
                )
            }
        }
        // The listener is always passed on to the base class, whether or not the refresh was sent.
        super.onWebViewWillClose(fragment, listener)
    }

    override fun supportsH2GLaunchContext(): Boolean = false

    private fun isWorkflowComplete(fragment: MyChartWebViewFragment): Boolean {
        val step = MyChartWebWorkflowStep.fromUrl(fragment.currentUrl)
        return step == MyChartWebWorkflowStep.COMPLETE ||
            step == MyChartWebWorkflowStep.COMPLETE_AND_CLOSE
    }

    private fun confirmLogout(fragment: MyChartWebViewFragment) {
        fragment.setNavigationEnabled(true)
        super.onForcedLogout(fragment)
    }
}
