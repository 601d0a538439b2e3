/*
 * Ties the search field, the country button and the list to the shared OrgSelectionState. Typing
 * writes searchText, the button sets isSheetExpanded, and the list shows visibleOrganizations,
 * which combines the search with the country filter. Tapping a row starts the login workflow for
 * that organization's id. These values are Compose state, so changing them recomposes this body.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/**
 * The organization list with its search field and the country it is narrowed to; choosing an
 * organization starts the sign-in to it.
 */
@Composable
internal fun OrgSelectionBody(onRequestLocation: () -> Unit) {
    val state = OrgSelectionActivity.getOrgState()
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxSize()) {
        // The text is stored untrimmed. visibleOrganizations trims it, so a field holding only
        // spaces lists every organization.
        OutlinedTextField(
            value = state.searchText.value,
            onValueChange = { state.searchText.value = it },
            label = { Text(stringResource(R.string.wp_org_selection_search_hint)) },
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        )
        // Only opens the sheet. Choosing a country in CountrySelectionSheet closes it again.
        TextButton(onClick = { state.isSheetExpanded.value = true }, modifier = Modifier.padding(horizontal = 8.dp)) {
            Text(state.selectedCountry.value?.name ?: stringResource(R.string.wp_org_selection_choose_country))
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Rows are keyed by org id, so they keep their identity as the filter changes. Compose
            // requires these keys to be unique within the list.
            items(state.visibleOrganizations(), key = { it.getOrgId() }) { server ->
                Text(
                    text = server.getOrganizationName(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { OrgSelectionActivity.launchLoginWorkflow(context, server.getOrgId()) }
                        .padding(16.dp)
                )
                // A divider follows every row, including the last one.
                Divider()
            }
        }
    }
}
