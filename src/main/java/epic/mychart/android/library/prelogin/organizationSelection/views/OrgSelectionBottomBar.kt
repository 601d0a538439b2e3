package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import epic.mychart.android.library.R

/**
 * The bar below the organization list, with the button that closes the choice.
 */
@Composable
internal fun OrgSelectionBottomBar(onClose: () -> Unit) {
    TextButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.wp_generic_cancel))
    }
}
