/*
 * Draws the organization list's title on the brand primary colour, with a white settings text
 * button at the end. The click on that button goes to the caller's callback.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import epic.mychart.android.library.R

/**
 * The bar above the organization list, with the server settings button.
 */
@Composable
internal fun OrgSelectionTopBar(onSettingsClick: () -> Unit) {
    TopAppBar(
        title = { Text(stringResource(R.string.wp_org_selection_title)) },
        backgroundColor = colorResource(R.color.wp_brand_primary),
        contentColor = Color.White,
        actions = {
            TextButton(onClick = onSettingsClick) {
                // The white is set on the text itself, because TextButton gives its content its
                // own colour instead of the bar's contentColor.
                Text(stringResource(R.string.wp_org_selection_settings), color = Color.White)
            }
        }
    )
}
