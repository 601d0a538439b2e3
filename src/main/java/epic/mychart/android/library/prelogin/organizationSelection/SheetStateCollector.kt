/*
 * Receives the sheet's collapsed flag and stores its inverse in isSheetExpanded, writing only when
 * the value actually differs.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import kotlinx.coroutines.flow.FlowCollector

internal object SheetStateCollector: FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val isExpanded = OrgSelectionActivity.getOrgState().isSheetExpanded
        if (isExpanded.value != !value) {
            isExpanded.value = !value
        }
    }

}
