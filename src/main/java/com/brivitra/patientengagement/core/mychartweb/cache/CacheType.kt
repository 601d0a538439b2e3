package com.brivitra.patientengagement.core.mychartweb.cache

/**
 * [CacheType]
 * Used by [WebResourceConfig] to determine how a specific [WebResourceConfig] should be cached
 */
enum class CacheType {
    /**
     * Don't cache the associated resource
     */
    NoCache,
    /**
     * Cache in memory only (the resource is marked 'private')
     */
    PrivateRAMOnly,
    /**
     * Cache without restriction
     */
    FullCache
}
