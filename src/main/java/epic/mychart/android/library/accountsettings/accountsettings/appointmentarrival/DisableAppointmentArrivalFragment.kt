/*
 * Hosts a confirmation screen for turning off appointment arrival. ComposableContent builds a
 * captured-workflow view from the shared header and body lambdas plus two buttons. The primary,
 * negative button runs disableArrivalSettings. The cancel button and the close handler only call
 * closeFragment. Disabling writes the setting, refreshes monitoring, broadcasts the change, sets
 * RESULT_OK on the host activity and then closes, in that order. createIntent wraps a new instance
 * in a ComponentActivity intent.
 */
package epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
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
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager
import epic.mychart.android.library.utilities.LocationUtil

class DisableAppointmentArrivalFragment : ComposableHostComponentFragment() {

    @Composable
    override fun ComposableContent(padding: Float) {

        // This is the only visible title; it reaches the screen through CapturedWorkflowDetails
        // with useCustomTitle set, while getTitle returns an empty string.
        val title = LocalContext.current.getString(R.string.wp_account_settings_disable_appointment_arrival_title)
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The header and body come from DisableAppointmentArrivalSingletons, so the same
            // lambda instances are passed on every call. Insets come from insetsState to match
            // composableContentWillHandleStartAndEndInsets.
            CapturedWorkflowView(
                capturedWorkflowDetails = CapturedWorkflowDetails(
                    title = title,
                    headerImage = DisableAppointmentArrivalSingletons.headerImageLambda,
                    central = DisableAppointmentArrivalSingletons.bodyLambda,
                    actions = {
                        val body0 = LocalContext.current.getString(R.string.wp_account_settings_disable_appointment_arrival_action)
                        val body1 = LocalContext.current.getString(R.string.wp_generic_button_title_cancel)
                        BasicButtonView(
                            listOf(ButtonDetail(
                                    text = body0,
                                    action = { disableArrivalSettings() },
                                    buttonPriority = ButtonPriority.PRIMARY,
                                    buttonTone = ButtonTone.NEGATIVE
                                ),
                                ButtonDetail(
                                    text = body1,
                                    action = { closeFragment() },
                                    buttonPriority = ButtonPriority.SECONDARY,
                                    buttonTone = ButtonTone.NEUTRAL
                                )
                            )
                        )
                    },
                    useCustomTitle = true,
                    onClickClose = { closeFragment() } ),
                windowInsets = insetsState.value
            )
        }
    }

    /**
     * Left empty because the title is drawn by the workflow view instead.
     */
    @Composable
    override fun getTitle(): String = ""

    /**
     * Closes this fragment by its id; if componentHost is null, the safe call makes this a no-op.
     */
    private fun closeFragment() {
        componentHost?.closeComponentFragment(id)
    }

    /**
     * The setting is written first so the monitoring update and the broadcast that follow run
     * after it has changed. requireContext throws if the fragment is detached, so this only works
     * while the fragment is attached. The result is set before closing, and activity?.setResult is
     * skipped when there is no activity.
     */
    private fun disableArrivalSettings() {
        // User wants to disable their arrival settings

        // Update the user's arrival location setting
        LocationUtil.setArrivalEnabled(false)

        // Update appointment arrival monitoring
        AppointmentArrivalMonitoringManager.updateArrivalMonitoring(requireContext())

        // Notify listeners that the arrival settings changed
        BroadcastManager.sendLocalBroadcast(
            requireContext(),
            "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED"
        )

        // Report success to the calling activity
        activity?.setResult(Activity.RESULT_OK)

        // close the fragment
        closeFragment()
    }

    /**
     * The host's close button and top bar are turned off; closing is handled by onClickClose in
     * the workflow details. The composable content applies its own start and end insets.
     */
    override fun shouldShowCloseButton() = false
    override fun shouldShowTopBar() = false
    override fun composableContentWillHandleStartAndEndInsets() = true

    companion object {
        /**
         * Each call creates a fresh fragment and returns the intent that
         * ComponentActivity.makeIntent builds for it.
         */
        fun createIntent(context: Context): Intent {
            val fragment = DisableAppointmentArrivalFragment()
            return ComponentActivity.makeIntent(context, fragment)
        }
    }
}
