package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.util.OnboardingUiHelper.OnboardingFlagUtil

/**
 * Onboarding step that asks the user for the notification permission. On Android 13 and above, pressing the
 * primary button pops the notification permission prompt.
 *
 * ========================================================================
 * The following are intent extras that can be used for this view:
 * ========================================================================
 * "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS" - (optional) A list of [IOnboardingComponentAPI.OnboardingStep]
 * enum values that can be used to draw a set of progress dots.
 *
 * ========================================================================
 * The following are component-level extras that can be used for this view:
 * ========================================================================
 * "IAuthenticationComponentAPI#ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE" - This value is broadcast once the
 * permission request has returned.
**/
class PushNotificationSetUpView : CoreActivity() {

    private val organization = ContextProvider.get().context?.organization
    /**
     * Nullable. When null, onPermissionResult skips marking the notifications onboarding as
     * viewed.
     */
    private val myChartRefApi = ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

    private var midLoginProgressDots: List<IOnboardingComponentAPI.OnboardingStep>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra is read as Any and cast to the list. When it is absent this yields null, and
        // the screen then shows a single progress dot for this step only.
        midLoginProgressDots = intent.getSerializableExtraCompat(
            "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS",
            java.io.Serializable::class.java
        ) as List<IOnboardingComponentAPI.OnboardingStep>?

        setContent {
            Surface(modifier = Modifier.fillMaxSize()) {
                composeSetUpView()
            }
        }
    }

    /**
     * Launchers must be registered before the activity starts. As a property initializer this runs
     * at construction, ahead of onCreate.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { onPermissionResult(it) }

    @Composable
    private fun composeSetUpView() {
        val context = LocalContext.current

        OnboardingStepScreen(
            onboardingDetails = IOnboardingComponentAPI.OnboardingDetails(
                currentStep = IOnboardingComponentAPI.OnboardingStep.SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP,
                onboardingSteps = midLoginProgressDots
                    ?: listOf(IOnboardingComponentAPI.OnboardingStep.SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP),
                headerTitle = context.getString(R.string.wp_onboarding_notifications),
                headerImage = R.drawable.phone_with_bell,
                bodyCaption = context.getString(R.string.wp_onboarding_notifications_title),
                bodyContent = context.getString(R.string.wp_onboarding_notifications_content),
                positiveButtonText = context.getString(R.string.wp_core_generic_continue),
                positiveButtonAction = remember(this, context) { { requestPermissionIfNeeded(context) } },
                showProgressIndicator = true
            )
        )
    }

    /**
     * The runtime notification permission exists only on Android 13 (TIRAMISU) and above. On older
     * versions a press makes no request here and completes the setup at once.
     */
    private fun requestPermissionIfNeeded(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission(context)
        } else {
            onPermissionResult(emptyMap())
        }
    }

    private fun requestNotificationPermission(context: Context) {
        // Recorded before the prompt launches, so it is set even if no result comes back.
        OnboardingFlagUtil.markNotificationPromptShown(context)
        PermissionUtil.requestPermission(this, PermissionGroup.NOTIFICATION, permissionLauncher)
    }

    /**
     * The result map is never read, so setup counts as complete whether the permission was granted
     * or denied. The flags are written before the broadcast so listeners see the completed state.
     */
    private fun onPermissionResult(result : Map<String, Boolean>) {
        OnboardingFlagUtil.setNotificationsSetupComplete(this)
        myChartRefApi?.setNotificationsOnboardingViewed()
        BroadcastManager.sendLocalBroadcast(
            this,
            Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE")
        )
        // Returns the launching intent as the result data.
        setResult(10000, intent)
        finish()
    }
}
