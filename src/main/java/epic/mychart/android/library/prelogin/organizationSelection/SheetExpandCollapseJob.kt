/*
 * Suspends while moving the bottom sheet to match the shared isSheetExpanded flag: it expands when
 * the flag is true and collapses when it is false.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.material.BottomSheetScaffoldState

internal suspend fun sheetExpandCollapseJob(
    bottomSheetState: BottomSheetScaffoldState
) {
    if (OrgSelectionActivity.getOrgState().isSheetExpanded.value) {
        bottomSheetState.bottomSheetState.expand()
    } else {
        bottomSheetState.bottomSheetState.collapse()
    }
}
