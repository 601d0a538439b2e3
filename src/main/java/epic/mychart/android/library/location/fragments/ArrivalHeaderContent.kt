package epic.mychart.android.library.location.fragments

import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicHeaderImageView
import epic.mychart.android.library.R

/**
 * The picture at the top of the arrival onboarding.
 */
@Composable
fun headerContent() {
    BasicHeaderImageView(R.drawable.wp_arrival_onboarding_header)
}
