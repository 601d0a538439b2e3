/*
 * Shows the first onboarding screen for appointment arrival in Compose.
 * AppointmentLocationHelper.createLocationIntent picks this screen when LocationUtil reports that
 * the arrival prompt was not yet shown. The user context travels in the fragment arguments and is
 * read back through a getter. Starting the fragment enables the arrival setting. The begin button
 * swaps in LocationArrivalFragment, while the decline button refreshes account settings and then
 * calls AppointmentLocationHelper.setArrivalEnabled with false before closing.
 */
package epic.mychart.android.library.location.fragments

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ProgressDotDetails
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsApi
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.location.AppointmentLocationHelper
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.LocationUtil

/**
 * Hides the top bar and close button, so leaving the screen depends on its two buttons.
 */
class ArrivalOnboardingFragment : ComposableHostComponentFragment() {

    companion object {
        /**
         * The key newInstance writes and the userContext getter reads; they must match.
         */
        private const val USERCONTEXT_KEY = "userContext"

        /**
         * Creates a new instance of this fragment.
         * @param userContext The [UserContext] for the user requesting the onboarding UI.
         */
        fun newInstance(userContext: UserContext): ArrivalOnboardingFragment {
            // Arguments go in a Bundle rather than constructor parameters, so the user context is
            // set only through this factory.
            val fragment = ArrivalOnboardingFragment()
            val bundle = Bundle()
            bundle.putParcelable(USERCONTEXT_KEY, userContext)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Re-read from arguments on every access; null if the fragment was built without newInstance.
     */
    private val userContext: UserContext?
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the typed getParcelable is used; older versions fall back to the
            // deprecated untyped call.
            arguments?.getParcelable(USERCONTEXT_KEY, UserContext::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable(USERCONTEXT_KEY)
        }

    @Composable
    override fun ComposableContent(statusBarPadding: Float) {
        // Runs each time this composable executes, not just once when the fragment opens.
        AnnouncementView.announce(LocalContext.current.getString(R.string.wp_appointment_arrival_onboarding_announcement))

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The progress dots show step 0 of 2, since this screen comes before
            // LocationArrivalFragment in the onboarding flow.
            CapturedWorkflowView(
                capturedWorkflowDetails = CapturedWorkflowDetails(
                    title = LocalContext.current.getString(R.string.wp_account_settings_appointment_arrival_title),
                    headerImage = { headerContent() },
                    bodyDetails = {
                        BasicBodyView(
                            header = LocalContext.current.getString(R.string.wp_appointment_arrival_onboarding_activity_title),
                            content = LocalContext.current.getString(R.string.wp_appointment_arrival_onboarding_activity_explanation, userContext?.organization?.myChartBrandName)
                        )
                    },
                    buttonDetails = {
                        BasicButtonView(
                            buttons = listOf(
                                ButtonDetail(
                                    title = LocalContext.current.getString(R.string.wp_appointment_arrival_begin_button),
                                    onClick = {
                                        val context = userContext
                                        if (context != null) {
                                            // The new fragment is launched before this one closes
                                            // by its id, so the host has the next screen in place
                                            // first.
                                            val fragment = LocationArrivalFragment.newInstance(context)
                                            componentHost?.launchComponentFragment(fragment, NavigationType.NEW_WORKFLOW)
                                            componentHost?.closeComponentFragment(id)
                                        }
                                        else {
                                            // Without a user context the onboarding just closes
                                            // and the arrival screen is never shown.
                                            componentHost?.closeComponentFragment(id)
                                        }
                                    },
                                    priority = ButtonPriority.PRIMARY,
                                    tone = ButtonTone.POSITIVE
                                ),
                                ButtonDetail(
                                    title = LocalContext.current.getString(R.string.wp_appointment_arrival_decline_button),
                                    // Update account settings before dismissing
                                    onClick = { openAccountSettings() },
                                    priority = ButtonPriority.SECONDARY,
                                    tone = ButtonTone.NEUTRAL
                                )
                            )
                        )
                    },
                    progressDotDetails = ProgressDotDetails(progress = 0, total = 2)
                ),
                windowInsets = insetsState.value
            )
        }
    }

    /**
     * Returns an empty title because the captured workflow view draws its own title text.
     */
    @Composable
    override fun getTitle(): String = ""

    override fun onStart() {
        super.onStart()
        // Runs on every start, before the user has picked either button.
        LocationUtil.enableArrivalSetting()
    }

    override fun shouldShowCloseButton(): Boolean = false
    override fun shouldShowTopBar(): Boolean = false
    /**
     * The captured workflow view is passed insetsState.value and handles the start and end insets
     * itself.
     */
    override fun composableContentWillHandleStartAndEndInsets(): Boolean = true

    /**
     * Success, failure and error all end in dismissOnboarding, so the screen closes even when the
     * fetch fails.
     */
    private fun openAccountSettings() {
        AccountSettingsApi.fetchSettings(DeviceAuthManager.getDevice(), false, object : AccountSettingsApi.AccountSettingsCallback {
            override fun onSuccess() {
                dismissOnboarding()
            }

            override fun onFailure() {
                dismissOnboarding()
            }

            override fun onError(info: ErrorInfo) {
                dismissOnboarding()
            }

        })
    }

    private fun dismissOnboarding() {
        // If the activity is not an AppCompatActivity, the cast yields null and setArrivalEnabled
        // returns without clearing the callback or showing the reminder toast.
        AppointmentLocationHelper.setArrivalEnabled(activity as? AppCompatActivity, false)
        componentHost?.closeComponentFragment(id)
    }
}
