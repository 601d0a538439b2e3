package com.brivitra.patientengagement.core.search

/**
 * Something the string search can find: it is matched by its search terms (names, keywords).
 */
interface ISearchable {
    val searchTerms: List<String>
}
