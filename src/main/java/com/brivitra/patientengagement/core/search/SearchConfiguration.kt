/*
 * Collects the objects a search runs over, in the order added and duplicates included;
 * searchableObjects exposes that same list read-only.
 */
package com.brivitra.patientengagement.core.search

/**
 * What a [StringSearchEngine] searches.
 */
class SearchConfiguration {
    private val _searchableObjects = mutableListOf<ISearchable>()

    val searchableObjects: List<ISearchable> get() = _searchableObjects

    fun addSearchableObject(searchableObject: ISearchable) {
        _searchableObjects.add(searchableObject)
    }
}
