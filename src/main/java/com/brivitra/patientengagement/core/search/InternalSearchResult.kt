package com.brivitra.patientengagement.core.search

/**
 * How well one string matched another: the Jaro-Winkler confidence (0 to 1), whether the two start
 * alike, and over how many characters.
 */
internal data class InternalSearchResult(val resultConfidence: Float, val matchPrefix: Boolean, val prefixAmount: Int)
