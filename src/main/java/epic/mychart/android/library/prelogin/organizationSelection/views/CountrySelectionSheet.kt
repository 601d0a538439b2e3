/*
 * Shows a location button, an "all countries" row and a row for each country in the shared
 * selection state's repository. Each row writes its choice into that state, and setSelectedCountry
 * also collapses the sheet. Finding the device's location is left to the caller's callback.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/**
 * The sheet that narrows the list to a country: the countries of the phonebook, all of them, or
 * the one the device's location is in.
 */
@Composable
internal fun CountrySelectionSheet(onRequestLocation: () -> Unit) {
    // Reads the activity's shared OrgSelectionState, so a choice made here changes what
    // OrgSelectionBody lists.
    val state = OrgSelectionActivity.getOrgState()
    Column(modifier = Modifier.fillMaxWidth()) {
        TextButton(onClick = onRequestLocation, modifier = Modifier.padding(8.dp)) {
            Text(stringResource(R.string.wp_org_selection_use_location))
        }
        // Selecting null removes the country filter, so visibleOrganizations returns every search
        // match.
        Text(
            text = stringResource(R.string.wp_org_selection_all_countries),
            modifier = Modifier
                .fillMaxWidth()
                .clickable { state.setSelectedCountry(null) }
                .padding(16.dp)
        )
        // Rows follow the repository's list order, and each row passes its own CountryOrgs object,
        // including any selectedState already set on it.
        for (country in state.countryRepository.countries) {
            Text(
                text = country.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { state.setSelectedCountry(country) }
                    .padding(16.dp)
            )
        }
    }
}
