package com.brivitra.patientengagement.authentication.utilities

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.AuthenticationWebServiceFactory
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.TwoFactorExemptionButton
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.authentication.fragments.MissingContactInfoFragment
import com.brivitra.patientengagement.authentication.fragments.TwoFactorAuthenticationFragment
import com.brivitra.patientengagement.authentication.fragments.TwoFactorDeliverySelectionFragment
import com.brivitra.patientengagement.authentication.models.ExemptUserFromSecondaryValidationResponse
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 *  Helper for two factor authentication.
 *
 *  This class contains helpers that used by two factor authentication.
 */
object TwoFactorHelper {
    /**
     * Creates a new instance of a fragment that can be used for two-factor authentication.
     * The actual fragment that is returned depends on the [TwoFactorInformation]. If a user has more than one communication
     * method for 2FA (i.e. more than one phone number or electronic address), then
     * the [TwoFactorDeliverySelectionFragment] is returned. If a user has only one communication method, then the
     * [TwoFactorAuthenticationFragment] is returned. If a user has no communication methods listed for 2FA, then
     * the [MissingContactInfoFragment] is returned.
     *
     * @param twoFactorInformation The [TwoFactorInformation] for the user. The user's available communication methods are used to determine which [Fragment] is returned.
     * @param userContext The [UserContext] for the user signing in via two-factor authentication.
     * @return An [Fragment] that may be added to the application for two-factor authentication.
     */
    @JvmStatic
    fun createFragment(userContext: UserContext?, twoFactorWorkflow: TwoFactorWorkflow, twoFactorInformation: TwoFactorInformation?): Fragment {
        // Three cases: no info, a null list or an empty list leads to the missing-contact screen.
        // More than one method, or consent to show with SMS offered, leads to the selection
        // screen, even for a single method; there LOGIN_WITHOUT_DELIVERY_SELECTION is turned back
        // into LOGIN. Otherwise there is exactly one method, so firstOrNull gets a value, and
        // LOGIN becomes LOGIN_WITHOUT_DELIVERY_SELECTION because the selection step is skipped.
        if (twoFactorInformation == null || twoFactorInformation.userDeliveryMethods == null || twoFactorInformation.userDeliveryMethods.size == 0) {
            // The user has no delivery methods listed.
            // This will require custom logic at the org level to handle.
            return MissingContactInfoFragment.newInstance(userContext, twoFactorWorkflow, twoFactorInformation)
        } else if (twoFactorInformation.userDeliveryMethods.size > 1 || (twoFactorInformation.consentStrings != null && twoFactorInformation.consentStrings.shouldShowConsent() && twoFactorInformation.userDeliveryMethods.contains(
                TwoFactorDeliveryMethod.SMS))) {
            // The user has more than one delivery method to choose from. They should be shown the delivery selection screen so they can choose.
            return TwoFactorDeliverySelectionFragment.newInstance(userContext,
                if (twoFactorWorkflow == TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION) TwoFactorWorkflow.LOGIN else twoFactorWorkflow,
                twoFactorInformation)
        } else {
            // The user has only one delivery method. They should be sent straight to the enter code fragment.
            return TwoFactorAuthenticationFragment.newInstance(userContext,
                twoFactorInformation.userDeliveryMethods.firstOrNull(),
                if (twoFactorWorkflow == TwoFactorWorkflow.LOGIN) TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION else twoFactorWorkflow,
                twoFactorInformation)
        }
    }

    /**
     * Suspending function to exempt a user from having to complete two-factor authentication.
     *
     * @param context The [Context] from which the user is exempting themselves from two-factor authentication.
     * @param userContext THe [UserContext] of the user trying to exempt themselves.
     * @param twoFactorExemptionButton The [TwoFactorExemptionButton] of the button clicked by the user to exempt themselves. This is optional, but helpful to leverage the built-in loading function of the button.
     * @return True if the exemption was successful, otherwise false if the exemption was not successful.
     * This may or may not be due to the user not being allowed to query exempt themselves via the user experience.
     */
    internal suspend fun exemptUser(context: Context?, userContext: UserContext?, twoFactorExemptionButton: TwoFactorExemptionButton? = null): Boolean = withContext(
        Dispatchers.Main) {
        var success: Boolean
        try {
            // The outer block runs on Main because the button's loading state and the Toast are UI
            // work.
            twoFactorExemptionButton?.startLoading("Loading, please wait")
            // The call runs on IO while the caller waits on Main. suspendCoroutine stays suspended
            // until one listener resumes it, and it must be resumed only once.
            success = withContext(Dispatchers.IO) {
                return@withContext suspendCoroutine<Boolean> { suspendConti ->
                    AuthenticationWebServiceFactory.getInstance()
                        .createExemptUserFromSecondaryValidationWebService(userContext)
                        .setCompleteListener(OnWebServiceCompleteListener {
                            // This cast expects the complete listener to always receive an
                            // ExemptUserFromSecondaryValidationResponse.
                            val response = it as ExemptUserFromSecondaryValidationResponse
                            suspendConti.resume(response.success)
                        })
                        .setErrorListener(OnWebServiceErrorListener {
                            // A service error gives the same false as a denied exemption, so the
                            // caller cannot tell the two apart.
                            suspendConti.resume(false)
                        })
                        .run()
                }
            }
            // A toast appears only on failure; on success the caller decides what to show.
            if (!success) {
                Toast.makeText(context, R.string.wp_two_factor_exemption_error_message, Toast.LENGTH_SHORT).show()
            }
        } finally {
            // This runs even if the call throws or the coroutine is cancelled, so the button never
            // stays in its loading state.
            twoFactorExemptionButton?.stopLoading()
        }
        return@withContext success
    }
}
