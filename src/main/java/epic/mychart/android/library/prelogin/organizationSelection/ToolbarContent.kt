/*
 * Places the org-selection top bar and forwards the lambda it is given as the bar's toggle action.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.runtime.Composable
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionTopBar

@Composable
internal fun ToolbarContent(onSheetStateToggle: () -> Unit) {
    OrgSelectionTopBar(onSheetStateToggle)
}
