/*
 * Lays out the main org-selection area inside the scaffold: a grey background, the scaffold's
 * inner padding, then window-inset padding from SystemBarsUtils, with the body and, when needed, a
 * covering overlay stacked in a Box. The inset padding arrives through a callback into
 * bodyPaddings, and that write triggers recomposition.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionBody
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionOverlay

@Suppress("FunctionName")
@Composable
internal fun InnerPaddingContent(onBackPressed: () -> Unit, innerPadding: PaddingValues) {
    // Starts at zero and is replaced by the inset callback; each new value recomposes and
    // reapplies the padding below.
    var bodyPaddings by remember {
        mutableStateOf(PaddingValues(0.dp))
    }
    val view = LocalView.current
    val density = LocalDensity.current
    Box(
        modifier = with(SystemBarsUtils) {
            Modifier
                .background(colorResource(id = R.color.wp_ExtremelyLightGrey))
                .padding(innerPadding)
                .addCustomWindowInsetPadding(view, density, true, false, true, false) { newPadding ->
                    bodyPaddings = newPadding
                }
        }.padding(bodyPaddings),
        contentAlignment = Alignment.TopStart
    ) {
        OrgSelectionBody(onBackPressed)
        // The overlay is drawn after the body, so it sits on top of it while the country sheet is
        // expanded or no organizations are loaded yet.
        if (OrgSelectionActivity.getOrgState().isSheetExpanded.value || OrgSelectionActivity.getOrgState().organizations.isEmpty()) {
            OrgSelectionOverlay()
        }
    }
}
