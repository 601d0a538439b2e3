package epic.mychart.android.library.prelogin.organizationSelection.models

/**
 * A country the organizations of the phonebook are in, with its states (for the US), and the
 * state the user is in, when known.
 */
class CountryOrgs(val name: String, val code: String, val states: List<String>? = null) {
    var selectedState: String? = null
}
