/*
 * Holds the shared header and body lambdas for the disable-arrival screen; the header lambda
 * ignores its Boolean argument.
 */
package epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival

import androidx.compose.runtime.Composable

object DisableAppointmentArrivalSingletons {

    val headerImageLambda: @Composable (Boolean) -> Unit = @Composable { _ ->
        HeaderImageComposable.Content()
    }

    val bodyLambda: @Composable () -> Unit = @Composable { BodyComposable.Content() }

}
