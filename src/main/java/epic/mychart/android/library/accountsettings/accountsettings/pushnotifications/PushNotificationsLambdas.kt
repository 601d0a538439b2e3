/*
 * Supplies composable lambdas for the header image and the disable body of a push notifications
 * captured workflow. They sit in a companion object, so callers need no instance. The image lambda
 * hands two ordered resource lists to a transitioning header view, one for portrait and one for
 * landscape. The body lambda reads a title and a body string at composition time and passes them
 * to a basic body view.
 */
package epic.mychart.android.library.accountsettings.accountsettings.pushnotifications

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.TransitioningHeaderImageView

import epic.mychart.android.library.R
import com.brivitra.patientengagement.onboarding.R as OnboardingR

/**
 * PushNotificationsLambdas
 *
 * Lambdas for populating each section of the Detailed Push Notifications CapturedWorkflow.
 *
 */

class PushNotificationsLambdas {
    companion object {
        /**
         * The lambda's Boolean parameter is forwarded as the landscape argument. Both lists put
         * the detailed notification drawable first and the standard one second, so the order is
         * the same in either orientation.
         */
        fun getDetailedImageLambda(): @Composable (Boolean) -> Unit = { isDarkTheme ->
            TransitioningHeaderImageView(
                    portraitResList = arrayListOf(
                            OnboardingR.drawable.phone_with_detailed_notification_half,
                            OnboardingR.drawable.phone_with_standard_notification_half
                    ),
                    landscapeResList = arrayListOf(
                            OnboardingR.drawable.phone_with_detailed_notification,
                            OnboardingR.drawable.phone_with_standard_notification
                    ),
                    landscape = isDarkTheme,
                    clipped = true
            )
        }

        /**
         * Both strings are looked up through LocalContext each time the lambda composes, so they
         * track the current configuration.
         */
        fun getDisableBodyLambda(): @Composable () -> Unit = {
            val title = LocalContext.current.getString(R.string.wp_account_settings_detailed_push_notifications_disable_title)
            val body = LocalContext.current.getString(R.string.wp_account_settings_detailed_push_notifications_disable_body)

            BasicBodyView(
                    header = title,
                    content = body
            )
        }
    }
}
