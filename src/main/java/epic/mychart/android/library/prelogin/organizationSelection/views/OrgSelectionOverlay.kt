/*
 * Dims the whole screen with 30%-opaque black. A progress indicator is centred on it only while
 * the shared state has no organizations yet.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/**
 * Covers the list while the phonebook loads (with a progress indicator) or while the country
 * sheet is open.
 */
@Composable
internal fun OrgSelectionOverlay() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.3f)),
        contentAlignment = Alignment.Center
    ) {
        // Reading the snapshot list recomposes the overlay once it fills. After that the overlay
        // stays as a plain dim layer with no indicator.
        if (OrgSelectionActivity.getOrgState().organizations.isEmpty()) {
            CircularProgressIndicator()
        }
    }
}
