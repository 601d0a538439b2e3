package epic.mychart.android.library.prelogin.organizationSelection.models

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import com.brivitra.patientengagement.core.search.SearchConfiguration
import com.brivitra.patientengagement.core.search.StringSearchEngine
import epic.mychart.android.library.prelogin.WebServer

/**
 * What the organization choice shows: the phonebook's organizations, the search and the country
 * the list is narrowed to.
 */
class OrgSelectionState {
    val organizations: SnapshotStateList<WebServer> = mutableStateListOf()
    val affiliatedOrganizations: SnapshotStateList<WebServer> = mutableStateListOf()
    val searchResults: SnapshotStateList<WebServer> = mutableStateListOf()
    val searchText: MutableState<String> = mutableStateOf("")
    val selectedCountry: MutableState<CountryOrgs?> = mutableStateOf(null)
    val isSheetExpanded: MutableState<Boolean> = mutableStateOf(false)
    val focusRequester = FocusRequester()
    val countryRepository = CountryRepository()
    val searchState = SearchState()

    fun setSelectedCountry(country: CountryOrgs?) {
        selectedCountry.value = country
        isSheetExpanded.value = false
    }

    /**
     * The organizations to list: the search's matches while there is search text, else all of
     * them; narrowed to the selected country (and state).
     */
    fun visibleOrganizations(): List<WebServer> {
        val text = searchText.value.trim()
        val base = if (text.isEmpty()) organizations.toList() else searchState.search(text)
        val country = selectedCountry.value ?: return base
        return base.filter { server ->
            server.getCountryCode() == country.code &&
                (country.selectedState == null || country.selectedState in server.getStates())
        }
    }

    /**
     * The countries of the phonebook's organizations.
     */
    class CountryRepository {
        var countries: MutableList<CountryOrgs> = ArrayList()

        fun hasCountry(code: String?): Boolean = countries.any { it.code == code }

        fun getCountry(code: String?): CountryOrgs = countries.firstOrNull { it.code == code } ?: CountryOrgs(code.orEmpty(), code.orEmpty())
    }

    /**
     * Searches the organizations by their names.
     */
    class SearchState {
        private var engine = StringSearchEngine()

        fun setSearchConfiguration(configuration: SearchConfiguration) {
            engine = StringSearchEngine(configuration)
        }

        fun search(text: String): List<WebServer> = engine.getSearchResults(text).mapNotNull { it.resultObject as? WebServer }
    }

    companion object {
        @JvmStatic
        fun create(): OrgSelectionState = OrgSelectionState()
    }
}
