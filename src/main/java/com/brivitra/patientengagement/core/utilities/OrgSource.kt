package com.brivitra.patientengagement.core.utilities

/**
 * Records which list a resolved org came from; the favorites list is checked before the phonebook.
 */
enum class OrgSource {
    /** A phonebook list item */
    PHONEBOOK,

    /** A favorite and phonebook list item */
    FAVORITES
}
