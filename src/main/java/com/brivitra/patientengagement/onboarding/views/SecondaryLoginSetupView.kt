/*
 * Activity that offers the signed-in user one secondary login method and reports back when setup
 * ends. The screen shows a passkey, biometric or passcode version of one onboarding step,
 * depending on what the authentication component reports. Each positive button starts its own
 * path: passkey creation in a coroutine, a biometric confirmation dialog followed by
 * setBiometrics, or a passcode activity launched for a result. Every path, and the skip button,
 * ends in completeSetup. When it succeeds or is skipped, completeSetup sends a local broadcast,
 * sets result 10000 and finishes. A failure leaves the screen open so the user can retry or skip.
 */
package com.brivitra.patientengagement.onboarding.views

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.component.util.getAuthenticationApi
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.util.OnboardingUiHelper.OnboardingFlagUtil
import kotlinx.coroutines.launch

/**
 * Secondary Login Screen where the user can create a secondary login method, such as a passkey, biometrics or passcode.
 */
class SecondaryLoginSetupView : CoreActivity() {

    /**
     * Steps shown in the progress header, read from the launching intent in onCreate. It is null
     * when the extra is absent, and each screen variant then falls back to a one-step list holding
     * only SECONDARY_LOGIN_SETUP.
     */
    private var progressDots: List<IOnboardingComponentAPI.OnboardingStep>? = null
    /**
     * Resolved once when the activity instance is built. When it is null, both the passcode and
     * biometric paths fall straight into completeSetup(false), which neither broadcasts nor
     * finishes.
     */
    private val myChartRefApi = ComponentAPIProvider.get<IMyChartRefComponentAPI>(ComponentAPIKey.MyChartRef)

    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires. Only RESULT_OK completes setup; any other result leaves
     * this screen showing.
     */
    private val passcodeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // No context is passed, so the secondary login flag is not touched here; the
                // passcode path never sets it.
                completeSetup(true)
            }
        }

    /**
     * Read once per activity instance; a null organization makes the brand name an empty string in
     * the body text.
     */
    private val organization = ContextProvider.get().context?.organization

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is fetched as a plain Serializable and cast to a nullable list, so a missing
        // extra gives null rather than an exception.
        progressDots =
            intent.getSerializableExtraCompat(
                "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS",
                java.io.Serializable::class.java,
            ) as List<IOnboardingComponentAPI.OnboardingStep>?
        setContent {
            // Full-size surface so the onboarding step fills the window behind the composable.
            Surface(modifier = Modifier.fillMaxSize()) {
                SecondaryLoginSetupComposeView()
            }
        }
    }

    /**
     * Renders detailed information about a specific onboarding step that includes a main header, progress header,
     * hero image, informational text and call-to-action buttons.
     */
    @Composable
    private fun SecondaryLoginSetupComposeView() {
        val context = LocalContext.current
        val biometricsApi = ComponentAPIProvider.get<IAuthenticationComponentAPI>(ComponentAPIKey.Authentication)
        // Used in the biometric and passcode body text and in the passkey confirmation dialog.
        val mychartBrandName = organization?.myChartBrandName ?: ""
        // Branch order sets priority: passkey, then biometrics, then passcode. For example, a
        // device where both passkey login and biometrics are available only ever sees the passkey
        // screen. Passcode is the fallback, including when the authentication component is
        // missing.
        when {
            biometricsApi?.isPasskeyLoginAvailable() == true -> {
                OnboardingStepScreen(
                    IOnboardingComponentAPI.OnboardingDetails(
                        currentStep = IOnboardingComponentAPI.OnboardingStep.SECONDARY_LOGIN_SETUP,
                        onboardingSteps = progressDots
                            ?: listOf(IOnboardingComponentAPI.OnboardingStep.SECONDARY_LOGIN_SETUP),
                        headerTitle = context.getString(R.string.wp_onboarding_secondary_passkey),
                        headerImage = R.drawable.passkey_hero,
                        bodyCaption = context.getString(R.string.wp_onboarding_secondary_passkey_title),
                        bodyContent = context.getString(R.string.wp_onboarding_secondary_passkey_content),
                        positiveButtonText =
                            context.getString(R.string.wp_onboarding_secondary_passkey_positive_button),
                        negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                        positiveButtonAction = { createPasskeyForUser(context, mychartBrandName) },
                        negativeButtonAction = { skipSetup() },
                        showProgressIndicator = true,
                    ),
                )
            }
            biometricsApi?.isBiometricAvailable(context) == true -> {
                OnboardingStepScreen(
                    IOnboardingComponentAPI.OnboardingDetails(
                        currentStep = IOnboardingComponentAPI.OnboardingStep.SECONDARY_LOGIN_SETUP,
                        onboardingSteps = progressDots
                            ?: listOf(IOnboardingComponentAPI.OnboardingStep.SECONDARY_LOGIN_SETUP),
                        headerTitle = context.getString(R.string.wp_onboarding_secondary_biometrics),
                        headerImage = R.drawable.fingerprint_on_b,
                        bodyCaption = context.getString(R.string.wp_onboarding_secondary_biometrics_title),
                        bodyContent = context.getString(R.string.wp_onboarding_secondary_biometrics_content, mychartBrandName),
                        positiveButtonText =
                            context.getString(R.string.wp_onboarding_secondary_biometrics_positive_button),
                        negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                        positiveButtonAction = { showBiometricOnboardingDialog(context) },
                        negativeButtonAction = { skipSetup() },
                        showProgressIndicator = true,
                    ),
                )
            }
            else -> {
                OnboardingStepScreen(
                    IOnboardingComponentAPI.OnboardingDetails(
                        currentStep = IOnboardingComponentAPI.OnboardingStep.SECONDARY_LOGIN_SETUP,
                        onboardingSteps = progressDots
                            ?: listOf(IOnboardingComponentAPI.OnboardingStep.SECONDARY_LOGIN_SETUP),
                        headerTitle = context.getString(R.string.wp_onboarding_secondary_passcode),
                        headerImage = R.drawable.phone_with_lock,
                        bodyCaption = context.getString(R.string.wp_onboarding_secondary_passcode_title),
                        bodyContent = context.getString(R.string.wp_onboarding_secondary_passcode_content, mychartBrandName),
                        positiveButtonText =
                            context.getString(R.string.wp_onboarding_secondary_passcode_positive_button),
                        negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                        positiveButtonAction = { launchPasscodeSetup(context) },
                        negativeButtonAction = { skipSetup() },
                        showProgressIndicator = true,
                    ),
                )
            }
        }
    }

    /**
     * Starts the passcode screen from the MyChartRef component; its result comes back through
     * passcodeLauncher.
     */
    private fun launchPasscodeSetup(context: Context) {
        myChartRefApi?.also {
            passcodeLauncher.launch(it.getSetPasscodeIntent(context))
        } ?: completeSetup(false)
    }

     /**
      * The elvis branch runs whenever the call chain yields null, which includes the MyChartRef
      * component being absent. The listener then decides the outcome asynchronously.
      */
     private fun setupBiometrics(context: Context) {
         myChartRefApi?.setBiometrics(object: IOnboardingComponentAPI.IOnEnableBiometricsListener {
             override fun onFailed() {
                 // The theme is looked up when the failure arrives, so it reflects the
                 // organization current at that moment.
                 val theme = ContextProvider.get().context?.organization?.theme
                 AlertUtil.makeAlertFragment(
                     context,
                     theme,
                     null,
                     context.getString(R.string.wp_onboarding_secondary_biometrics_error),
                     true,
                 ).also { alertFragment ->
                     alertFragment.addOKButton(context) { _, _ ->
                         completeSetup(false, context=context)
                     }
                     // Dismissing the error without pressing OK behaves like OK: the flag is
                     // cleared but nothing is broadcast, so the user stays here.
                     alertFragment.addCancelListener { _ ->
                         completeSetup(false, context=context)
                     }
                     alertFragment.show(supportFragmentManager, "BIO_ERROR_MSG")
                 }
             }

             // Success clears the flag, broadcasts with passkeyCreated false and finishes.
             override fun onSucceeded() { completeSetup(true, context=context) }
         }) ?: completeSetup(false, context=context)
     }

    /**
     * Single exit point for every path. A non-null context clears the secondary login flag,
     * whatever the outcome. Only success or skip broadcasts and finishes. For example,
     * completeSetup(false, context = ctx) just clears the flag and leaves the screen open. A call
     * to completeSetup(false, didSkipSetup = true) broadcasts with passkeyCreated false and
     * finishes without clearing the flag.
     */
    private fun completeSetup(
        isSetupSuccessful: Boolean,
        didSkipSetup: Boolean = false,
        context: Context? = null,
        passkeyCreated: Boolean = false,
    ) {
        context?.also {
            OnboardingFlagUtil.clearSecondaryLoginFlag(it)
        }
        if (isSetupSuccessful || didSkipSetup) {
            // The workflow-complete extra is true for both success and skip. Only the passkey
            // extra distinguishes a created passkey from the other outcomes.
            val intent = Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE")
            intent.putExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE", true)
            intent.putExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_PASSKEY_CREATED", passkeyCreated)
            BroadcastManager.sendLocalBroadcast(this, intent)

            // Returns result code 10000 with the launching intent as data, not RESULT_OK.
            setResult(
                10000,
                this.intent,
            )
            // Finishing here means any dialog that called completeSetup closes together with the
            // activity.
            finish()
        }
    }

    /**
     * Needs a current user context; the brand name is only used for the success dialog text.
     */
    private fun createPasskeyForUser(context: Context, mychartName: String) {
        val applicationApi = getApplicationApi()
        val currentUser = applicationApi?.getCurrentUserContext()
        // With no user, completeSetup(false) just clears the flag, which has not been set yet on
        // this path, and the screen stays.
        if (currentUser == null) {
            completeSetup(false, context=context)
        } else {
            // Launched in lifecycleScope, so the work is tied to this activity's lifecycle.
            lifecycleScope.launch {
                // The flag brackets the passkey call; it is cleared right after, whatever the
                // result, before any dialog is shown.
                OnboardingFlagUtil.setSecondaryLoginFlag(context)
                val passkeyCreationResult = getAuthenticationApi()?.createPasskey(
                    this@SecondaryLoginSetupView,
                    currentUser,
                )
                OnboardingFlagUtil.clearSecondaryLoginFlag(context)
                // A null result, for example when the authentication component is missing, falls
                // into the generic error branch.
                when (passkeyCreationResult) {
                    IAuthenticationComponentAPI.PasskeyCreationResult.SUCCESS -> {
                        val theme = ContextProvider.get().context?.organization?.theme
                        AlertUtil.makeAlertFragment(
                            context,
                            theme,
                            context.getString(R.string.wp_onboarding_secondary_passkey_confirmation_title),
                            context.getString(
                                R.string.wp_onboarding_secondary_passkey_confirmation_content,
                                mychartName,
                            ),
                            true,
                        ).also { alertFragment ->
                            alertFragment.addOKButton(context) { _, _ ->
                                completeSetup(true, context=context, passkeyCreated=true)
                            }
                            // Dismissing the confirmation counts as acceptance, so the passkey
                            // result is still reported as created.
                            alertFragment.addCancelListener  { _ ->
                                completeSetup(true, context=context, passkeyCreated=true)
                            }
                            alertFragment.show(supportFragmentManager, "PASSKEY_SUCCESS_MSG")
                        }
                    }
                    // An expired authentication ends the step as a skip, finishing without a
                    // passkey instead of letting the user retry.
                    IAuthenticationComponentAPI.PasskeyCreationResult.AUTH_EXPIRATION -> {
                        val theme = ContextProvider.get().context?.organization?.theme
                        AlertUtil.makeAlertFragment(
                            context,
                            theme,
                            null,
                            context.getString(R.string.wp_onboarding_secondary_passkey_error_timeout),
                            true,
                        ).also { alertFragment ->
                            alertFragment.addOKButton(context) { _, _ -> skipSetup() }
                            alertFragment.addCancelListener  { _ -> skipSetup() }
                            alertFragment.show(supportFragmentManager, "PASSKEY_ERROR_MSG")
                        }
                    }
                    else -> {
                        // Generic failure: OK and cancel have no actions, so the dialog closes and
                        // the user can retry or skip from the same screen.
                        val theme = ContextProvider.get().context?.organization?.theme
                        AlertUtil.makeAlertFragment(
                            context,
                            theme,
                            null,
                            context.getString(R.string.wp_onboarding_secondary_passkey_error),
                            true,
                        ).also { alertFragment ->
                            alertFragment.addOKButton(context, null)
                            alertFragment.addCancelListener(null)
                            alertFragment.show(supportFragmentManager, "PASSKEY_ERROR_MSG")
                        }
                    }
                }
            }
        }
    }

    private fun showBiometricOnboardingDialog(context: Context) {
        // Set before the dialog is shown. Cancelling the dialog clears it. The negative button
        // skips through completeSetup with a context, which also clears the flag.
        OnboardingFlagUtil.setSecondaryLoginFlag(context)
        // Built with the activity as context and the current organization's theme.
        AlertUtil.makeAlertFragment(
            this,
            ContextProvider.getThemeForCurrentOrganization(),
            context.getString(R.string.wp_biometric_onboarding_add_title),
            getString(R.string.wp_biometric_onboarding_add_message),
            true,
        ).also { alertFragment ->
            alertFragment.addPositiveButton(
                getString(R.string.wp_biometric_onboarding_new_title),
            ) { _: DialogInterface?, _: Int ->
                setupBiometrics(context)
            }
            alertFragment.addNegativeButton(
                getString(R.string.wp_biometric_onboarding_cancel_title),
            ) { _: DialogInterface?, _: Int ->
                completeSetup(false, didSkipSetup=true, context=context)
            }
            alertFragment.addCancelListener { _ ->
                OnboardingFlagUtil.clearSecondaryLoginFlag(context)
            }
            // Shown without a tag, unlike the other dialogs in this activity.
            alertFragment.show(supportFragmentManager, null)
        }
    }

    /**
     * Skips without a context, so the flag is not cleared here. It still broadcasts, sets the
     * result and finishes.
     */
    private fun skipSetup() {
        completeSetup(false, didSkipSetup=true)
    }
}
