/*
 * Fills the bottom sheet slot with the country selection sheet, passing the toggle lambda through
 * unchanged.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import epic.mychart.android.library.prelogin.organizationSelection.views.CountrySelectionSheet

@Composable
internal fun SheetContentContent(
    onSheetStateToggle: () -> Unit,
    scope: ColumnScope
) {
    CountrySelectionSheet(onSheetStateToggle)
}
