package com.brivitra.patientengagement.core.search

/**
 * Identifies a result from a search.
 *
 * @param resultObject The object that was a search result.
 * @param resultConfidence The confidence value of the result, where a higher result indicates a more likely candidate.
 * @param termMatched The search term that was a match
 * @param termMatchedFlags A boolean array of the search characters that were matched
 *
 * @constructor
 * Constructs a SearchResult object with the provided values.
 */
internal data class SearchResult(val resultObject:ISearchable, val resultConfidence : Float, val termMatched: String, val termMatchedFlags: BooleanArray) {

    //Equality only takes the match flags into account, compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SearchResult

        // Only the flags decide equality, so results for different objects with identical flags
        // are equal.
        if (!termMatchedFlags.contentEquals(other.termMatchedFlags)) return false

        return true
    }

    override fun hashCode(): Int {
        // This uses a content hash to stay consistent with equals. The default array hash is
        // identity based.
        return termMatchedFlags.contentHashCode()
    }
}
