/*
 * Shows one fixed drawable through BasicHeaderImageView as the screen's header image, reached
 * through the header lambda in DisableAppointmentArrivalSingletons.
 */
package epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival

import androidx.compose.runtime.Composable

import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView

import epic.mychart.android.library.R

internal object HeaderImageComposable {
    @Composable
    fun Content() {
        BasicHeaderImageView(imageRes = R.drawable.appointmentarrival_onboardingimage)
    }
}
