/*
 * Orders CountryOrgs by name; buildCountryList uses it to sort the non-US countries.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import epic.mychart.android.library.prelogin.organizationSelection.models.CountryOrgs

class OrgNameComparator: Comparator<CountryOrgs> {
    override fun compare(o1: CountryOrgs, o2: CountryOrgs): Int {
        return compareValues(o1.name, o2.name)
    }
}
