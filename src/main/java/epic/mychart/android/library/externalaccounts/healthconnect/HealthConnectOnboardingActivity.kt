/*
 * Shows a one-step Health Connect onboarding screen built through the onboarding component API,
 * then closes with a result for the caller. The positive button either completes onboarding when
 * the SDK is available or launches the setup intent, rechecking availability when it returns. The
 * negative and back actions cancel and, unless a snooze is already active, store a snooze date 30
 * days out. Snooze state is read once per instance and shapes both the button text and whether a
 * new snooze is saved.
 */
package epic.mychart.android.library.externalaccounts.healthconnect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.health.connect.client.HealthConnectClient
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.general.CoreActivity
import epic.mychart.android.library.R
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetHelper
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.DeviceAuthManager
import java.util.Calendar
import java.util.Date

/**
 * Activity for displaying the Health Connect onboarding view
 *
 */
class HealthConnectOnboardingActivity : CoreActivity() {
    companion object {
        /**
         * True only when a stored snooze date parses in server format and lies strictly after now;
         * a missing or unparseable value counts as no snooze.
         */
        private val isSnoozeDateInFuture:Boolean get() {
            val expiration = DeviceAuthManager.readValue("epic.mychart.android.library.healthlinks#SNOOZE_DATE", false)
            val expirationDate = DateUtil.parseDate(expiration, DateUtil.DateFormatType.SERVER)
            return (expirationDate != null) && expirationDate.after(Date())
        }
    }

    /**
     * This is nullable; when it is null, GetOnboardingView draws nothing.
     */
    private val onboardingApi: IOnboardingComponentAPI? = ComponentAPIProvider.get(
            ComponentAPIKey.Onboarding,
            IOnboardingComponentAPI::class.java
    )
    /**
     * This is evaluated once per activity instance, so a snooze saved by finishOnboarding does not
     * change it afterwards.
     */
    private val snoozeActive by lazy { isSnoozeDateInFuture }

    /**
    * Handles skipping the onboarding flow.
    */
    private fun skipOnboarding() {
        this.finishOnboarding(false)
    }

    /**
     * Completes onboarding if Health Connect is available, otherwise starts the Health Connect setup intent.
     */
    private fun requestHealthConnect() {
        if (HealthConnectClient.getSdkStatus(this) == HealthConnectClient.SDK_AVAILABLE) {
            // Health Connect is already available, complete the onboarding.
            this.finishOnboarding(true)
        } else {
            // Request code 2000 must match the check in onActivityResult, the only place this
            // outcome is handled.
            startActivityForResult(
                HealthConnectUtils.getInstallIntent(),
                2000)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // If Health Connect is still unavailable when setup returns, the activity stays open with
        // no result set, so the user can retry or skip.
        if (requestCode == 2000) {
            // A health connect request has returned, check if it was successful
            if (HealthConnectClient.getSdkStatus(this) == HealthConnectClient.SDK_AVAILABLE) {
                this.finishOnboarding(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val composeView = ComposeView(this).apply {
            setContent {
                Box(contentAlignment = Alignment.TopStart) {
                    GetOnboardingView()
                }
            }
        }

        setContentView(composeView)}

    override fun onStart() {
        super.onStart()

        // Hides the action bar on every start, not only on first creation.
        supportActionBar?.hide()
    }

    /**
     * Completes the onboarding state.
     * @param onboardingActionCompleted True if the onboarding action was completed, false if it was snoozed.
     */
    private fun finishOnboarding(onboardingActionCompleted: Boolean) {
        // The stored "1" marks onboarding complete, and RESULT_OK reports success to the launching
        // screen.
        if (onboardingActionCompleted) {
            DeviceAuthManager.saveValue(
                    "1",
                    "epic.mychart.android.library.healthlinks#ONBOARDING_COMPLETE",
                    false)
            setResult(Activity.RESULT_OK)
        } else {
            setResult(Activity.RESULT_CANCELED)
            // Snooze onboarding for 30 days if the user is not already snoozing it.
            if (!snoozeActive) {
                val calendar = Calendar.getInstance()
                calendar.time = Date()
                calendar.add(Calendar.DATE, 30)
                val formattedDate = DateUtil.formatDate(this, calendar.time, DateUtil.DateFormatType.SERVER)
                // An empty formatted date is not saved, which leaves no snooze in place.
                if (formattedDate.isNotEmpty()) {
                    DeviceAuthManager.saveValue(formattedDate, "epic.mychart.android.library.healthlinks#SNOOZE_DATE", false)
                }
            }
        }

        // Both branches finish here, returning the chosen result to the caller.
        this.finish()
    }

    @Composable
    fun GetOnboardingView() {
        val context = LocalContext.current
        val healthConnectStatus = HealthConnectUtils.getSdkStatus(context)
        // Button text follows the SDK status (use, update or install), and any other status falls
        // back to the shared Health Links button text.
        val primaryButtonTitle = when (healthConnectStatus) {
            HealthConnectUtils.HealthConnectSdkStatus.AVAILABLE -> context.getString(R.string.wp_health_connect_onboarding_positive_button_text)
            HealthConnectUtils.HealthConnectSdkStatus.UPDATE_REQUIRED -> context.getString(R.string.wp_update_health_connect_button)
            HealthConnectUtils.HealthConnectSdkStatus.UNINSTALLED -> context.getString(R.string.wp_install_health_connect_button)
            else -> FlowsheetHelper.getHealthLinksButtonText(context, true)
        }
        // During an active snooze, the secondary button shows the generic dismiss text instead of
        // the onboarding negative text.
        val secondaryButtonTitle = if (snoozeActive) {
            context.getString(R.string.wp_generic_dismiss)
        } else {
            context.getString(R.string.wp_health_connect_onboarding_negative_button_text)
        }

        val onboardingStep = IOnboardingComponentAPI.OnboardingStep.HEALTH_CONNECT
        val title = context.getString(R.string.wp_health_connect_onboarding_title)
        val image = R.drawable.wp_health_connect_app
        val subtitle = context.getString(R.string.wp_health_connect_onboarding_caption)
        val message = context.getString(R.string.wp_health_connect_onboarding_content)
        val onboardingStepsString = listOf(onboardingStep)

        // Keyed on the activity, remember keeps the same lambda instances across recompositions
        // for this activity instance.
        val onPositiveButtonPress: () -> Unit = remember(this) { {
            requestHealthConnect()
        } }
        val onNegativeButtonPress: () -> Unit = remember(this) { {
            skipOnboarding()
        } }
        // System back behaves like the negative button, so it also cancels and may set a snooze.
        val onDismissed: () -> Unit = remember(this) { {
            skipOnboarding()
        } }
        val onboardingDetails = IOnboardingComponentAPI.OnboardingDetails(
                currentStep = onboardingStep,
                onboardingSteps = onboardingStepsString,
                headerTitle = title,
                headerImage = image,
                bodyCaption = subtitle,
                bodyContent = message,
                positiveButtonText = primaryButtonTitle,
                negativeButtonText = secondaryButtonTitle,
                positiveButtonAction = onPositiveButtonPress,
                negativeButtonAction = onNegativeButtonPress,
                systemBackButtonAction = onDismissed,
                showProgressIndicator = false)

        onboardingApi?.OnboardingStepView(onboardingDetails)
    }
}
