package epic.mychart.android.library.deeplink

import android.content.Context
import android.content.DialogInterface
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkAlertProvider
import epic.mychart.android.library.R
import epic.mychart.android.library.dialogs.AlertDialogHelper
import epic.mychart.android.library.fragments.PhotoOptionsFragment.ProgressDialogListener
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.MyChartDeepLink
import epic.mychart.android.library.utilities.ActivityUtils
import java.io.Serializable

/**
 * Provides an alert dialog on mismatched org for a given deep link
 */
class MismatchedOrgAlertProvider(val orgName: String?, @Transient private val onDismissAlert: () -> Unit = {}): IDeepLinkAlertProvider, Serializable {

    // The class is Serializable, but onDismissAlert is @Transient and is not written with it. Only
    // orgName is serialized.
    override fun showMismatchedOrgAlertDialog(context: Context, deepLink: IDeepLink) {
        // With no usable org name there is no login target, so the alert only informs. Dismissing
        // it runs the dismiss callback.
        if (orgName.isNullOrBlank()) {
            AlertDialogHelper.showAlertDialog(context, 0, R.string.wp_generic_incorrect_org_message, 0, object: AlertDialogHelper.DialogDismissListener {
                override fun onDismiss(di: DialogInterface) {
                    runDismissCallback(di, context)
                }
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // no-op
                }
            })
        } else {
            // With a known org, the alert resets for login when the user presses the positive button
            AlertDialogHelper.showAlertDialog(context, 0, R.string.wp_generic_incorrect_org_logout_message, 0, 0, false,
                MismatchedOrgLogoutListener(context, deepLink, this@MismatchedOrgAlertProvider))
        }
    }

    /**
     * Listener for the alert that resets for login when the user acknowledges it.
     *
     * @param context The application or activity context
     * @param link The IDeepLink that has been clicked
     * @param provider The MismatchedOrgAlertProvider for callback purposes
     */
    private class MismatchedOrgLogoutListener(
        private val context: Context,
        private val link: IDeepLink,
        private val provider: MismatchedOrgAlertProvider
    ): AlertDialogHelper.AlertDialogListener {

        /**
         * The link is pended only after the reset for login and before login starts, so it is
         * still there to run once the user signs in.
         */
        override fun onPositiveClick(dialog: DialogInterface, which: Int) {
            // Reset for a new login
            ActivityUtils.resetForLogin(context)
            // Assign the provided deep link to be executed after they log in
            // Remove the DeepLinkAlertProvider so that the deep link will be executed without another alert
            DeepLinkManager.deepLinkPendedForLogin = MyChartDeepLink.fromDeepLink(link).apply { params.remove(DeepLinkParam.AlertProvider) }
            // Don't trigger login on self-submitted
            if(applicationApi?.isSelfSubmittedApp == true) {
                // Self-submitted apps stop after pending the link. It stays pended, but no login
                // workflow is launched for orgName here.
                return
            }

            // Launch the login workflow for the provider's organization
            LoginFragment.launchLoginWorkflow(context, LoginWorkflowData(provider.orgName.orEmpty(), LoginWorkflowData.Workflow.Standard))
        }

        /**
         * Both alert forms share runDismissCallback, so dismissal behaves the same whether or not
         * an org name is known.
         */
        override fun onDismiss(dialog: DialogInterface) {
            provider.runDismissCallback(dialog, context)
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            // no-op
        }
    }

    /**
     * Handles alert dismissal.
     *
     * @param di The dialog interface
     * @param context The calling context
     */
    private fun runDismissCallback(di: DialogInterface, context: Context) {
        // Notify the context if it listens for dialog dismissal
        (context as? ProgressDialogListener)?.onDismiss(di)
        // Runs after any ProgressDialogListener context has been notified.
        (onDismissAlert as (() -> Unit)?)?.invoke()
    }
}
