/*
 * Renders the org-selection bottom bar inside a top-start Box and fills the scaffold's bottomBar
 * slot; the bar's action finishes the hosting activity.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionBottomBar

@Composable
internal fun BodyContent(
    activity: OrgSelectionActivity
) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        OrgSelectionBottomBar({ activity.finish() })
    }
}
