package com.brivitra.patientengagement.homepage;

/**
 * What the home page's search page should show next.
 */
enum SearchState {
    /** Nothing pending. */
    NONE,
    /** The search-as-you-type page. */
    SAYT,
    /** The results of a submitted query. */
    RESULTS
}
