/*
 * Shows the header and description text of the disable-arrival screen through BasicBodyView, with
 * both strings read from resources on each composition.
 */
package epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView

import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager

internal object BodyComposable {
    @Composable
    fun Content() {
        val body0 = LocalContext.current.getString(R.string.wp_account_settings_disable_appointment_arrival_header)
        // The description resource takes one format argument, which is filled with the application
        // name that MyChartManager reports for the current context.
        val body1 = LocalContext.current.getString(R.string.wp_account_settings_disable_appointment_arrival_description, MyChartManager.getApplicationName(LocalContext.current))
        BasicBodyView(
            header = body0,
            content = body1
        )
    }
}
