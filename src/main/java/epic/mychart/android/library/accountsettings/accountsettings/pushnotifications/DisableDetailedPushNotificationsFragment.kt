/*
 * Shows a full-screen Compose confirmation for turning off detailed push notifications, opened in
 * its own ComponentActivity through Launcher.createIntent. The single primary, negative-toned
 * button calls disableNotifications, which saves the setting as false for the current user, sets
 * the host activity's result to RESULT_OK and then closes. The back button and the secondary
 * action only close, so they leave the activity result unset. The host's top bar and close button
 * are turned off, so the workflow view's own header and back button are the only chrome on screen.
 */
package epic.mychart.android.library.accountsettings.accountsettings.pushnotifications

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.pushnotifications.PushNotificationSettings

class DisableDetailedPushNotificationsFragment : ComposableHostComponentFragment() {

    companion object Launcher {
        /**
         * Wraps a new instance of this fragment in a ComponentActivity intent; a caller that
         * launches it for a result gets RESULT_OK only after the disable button has been pressed.
         */
        fun createIntent(context: Context): Intent {
            return ComponentActivity.makeIntent(context, DisableDetailedPushNotificationsFragment())
        }
    }

    /** Disables detailed push notifications and returns to the previous fragment. */
    private fun disableNotifications() {
        // This local val shadows the fragment's own context property, so the next line needs
        // this.context to pass the Android Context, while the local carries the signed-in user's
        // context.
        val context = MyChartSession.getCurrentUserContext()
        PushNotificationSettings.setDetailedNotificationsEnabled(this.context, context, false, null)
        // Report success to the calling activity.
        activity?.setResult(Activity.RESULT_OK)
        // Closing comes after setResult; closeFragment on its own, as used by the back button,
        // never touches the activity result.
        closeFragment()
    }

    /** Returns to the previous fragment without updating the notifications setting. **/
    private fun closeFragment() {
        // The safe call makes this a no-op when no component host is attached; the fragment's id
        // tells the host which fragment to close.
        componentHost?.closeComponentFragment(id)
    }

    @Composable
    override fun ComposableContent(topInset: Float) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The title is read from a string resource through LocalContext, the image and body
            // come from PushNotificationsLambdas, and the insets tracked by the base class are
            // passed straight through.
            CapturedWorkflowView(
                capturedWorkflowDetails = CapturedWorkflowDetails(
                    title = LocalContext.current.getString(R.string.wp_account_settings_detailed_push_notifications_disable_header),
                    detailedImage = PushNotificationsLambdas.getDetailedImageLambda(),
                    bodyText = PushNotificationsLambdas.getDisableBodyLambda(),
                    buttons = {
                        BasicButtonView(buttons = listOf(
                            ButtonDetail(
                                text = LocalContext.current.getString(R.string.wp_account_settings_disable_appointment_arrival_action),
                                buttonDisabled = remember { mutableStateOf(false) },
                                action = { disableNotifications() },
                                buttonPriority = ButtonPriority.PRIMARY,
                                buttonTone = ButtonTone.NEGATIVE
                            )
                        ))
                    },
                    closeContentDescription = null,
                    showBackButton = true,
                    onBackButtonPressed = { closeFragment() },
                    showCloseButton = false,
                    secondaryActionText = null,
                    onSecondaryActionPressed = { closeFragment() }
                ),
                windowInsets = insetsState.value
            )
        }
    }

    /**
     * Returning true declares that the Compose content handles start and end insets itself, which
     * it does by passing insetsState to CapturedWorkflowView.
     */
    override fun composableContentWillHandleStartAndEndInsets(): Boolean {
        return true
    }

    override fun shouldShowCloseButton(): Boolean {
        return false
    }

    override fun shouldShowTopBar(): Boolean {
        return false
    }

    /**
     * Empty because the top bar that would show it is turned off; the visible heading is the
     * workflow title instead.
     */
    @Composable
    override fun getTitle(): String {
        return ""
    }
}
