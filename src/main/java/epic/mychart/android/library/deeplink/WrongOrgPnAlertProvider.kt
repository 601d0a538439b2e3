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
class WrongOrgPnAlertProvider(val orgName: String?): IDeepLinkAlertProvider, Serializable {

    /**
     * Same flow as MismatchedOrgAlertProvider but with the push notification wrong-org messages.
     * This class has no dismiss callback, so dismissing notifies only a listening context.
     */
    override fun showMismatchedOrgAlertDialog(context: Context, deepLink: IDeepLink) {
        // A null or blank org name gives an informational alert only, with nothing to log in to.
        if (orgName.isNullOrBlank()) {
            AlertDialogHelper.showAlertDialog(context, 0, R.string.wp_pn_wrong_org_android, 0, object: AlertDialogHelper.DialogDismissListener {
                override fun onDismiss(di: DialogInterface) {
                    runDismissCallback(di, context)
                }
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // no-op
                }
            })
        } else {
            // With a known org, the alert resets for login when the user presses the positive button
            AlertDialogHelper.showAlertDialog(context, 0, R.string.wp_pn_wrong_org_logout_android, 0, 0, false,
                WrongOrgPnLogoutListener(context, deepLink, this@WrongOrgPnAlertProvider))
        }
    }

    /**
     * Listener for the case where the alert is displayed after a PN link and the user is
     * reset for login on acknowledgement.
     *
     * @param context The application or activity context
     * @param link The IDeepLink that has been clicked
     * @param provider The WrongOrgPnAlertProvider for callback purposes
     */
    private class WrongOrgPnLogoutListener(
        private val context: Context,
        private val link: IDeepLink,
        private val provider: WrongOrgPnAlertProvider
    ): AlertDialogHelper.AlertDialogListener {

        /**
         * The link is pended only after the reset for login, so it survives until the user signs
         * in.
         */
        override fun onPositiveClick(dialog: DialogInterface, which: Int) {
            // Reset for a new login
            ActivityUtils.resetForLogin(context)
            // Assign the provided deep link to be executed after they log in
            // Remove the DeepLinkAlertProvider so that the deep link will be executed without another alert
            DeepLinkManager.deepLinkPendedForLogin = MyChartDeepLink.fromDeepLink(link).apply { params.remove(DeepLinkParam.AlertProvider) }
            // Don't trigger login on self-submitted
            if(applicationApi?.isSelfSubmittedApp == true) {
                // On self-submitted apps the link stays pended, but no login workflow for orgName
                // is started from here.
                return
            }

            // Launch the login workflow for the provider's organization
            LoginFragment.launchLoginWorkflow(context, LoginWorkflowData(provider.orgName.orEmpty(), LoginWorkflowData.Workflow.Standard))
        }

        /**
         * Dismissal only reaches the context, and only when it is a ProgressDialogListener.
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
    }
}
