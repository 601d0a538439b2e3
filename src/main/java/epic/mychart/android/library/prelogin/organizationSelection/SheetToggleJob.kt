/*
 * Starts sheetExpandCollapseJob in the given scope without waiting, so the calling effect returns
 * while the sheet moves.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.material.BottomSheetScaffoldState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun sheetToggleJob(
    coroutineScope: CoroutineScope,
    bottomSheetState: BottomSheetScaffoldState
) {
    coroutineScope.launch {
        sheetExpandCollapseJob(bottomSheetState)
    }
}
