/*
 * Collects the sheet's isCollapsed as a snapshot flow into SheetStateCollector; observe stays
 * suspended for as long as the caller's coroutine runs.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.runtime.snapshotFlow

internal class SheetStateObserver(
    private val state: BottomSheetScaffoldState
) {
    suspend fun observe() {
        val collector =
            SheetStateCollector
        snapshotFlow { state.bottomSheetState.isCollapsed }.collect(collector)
    }
}
