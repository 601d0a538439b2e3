/*
 * Defines the web-session modes, each with a mode key, the expected final path segments and the
 * path segments to ignore. Cached URLs live in one map shared by all constants and keyed by the
 * mode string, so INIT_MODE reads the same "keepalive" entry as KEEP_ALIVE. Only the two
 * keep-alive modes write to it, and clearCachedDirectUrls empties it for every mode.
 */
package com.brivitra.patientengagement.core.mychartweb

import java.util.HashMap

internal enum class WebSessionMode(
    val mode: String,
    val lastPathSegments: Array<String>,
    private val canCacheDirectUrl: Boolean,
    vararg ignorePathSegmentsArgs: String
) {
    INIT_MODE(
        "keepalive",
        arrayOf("inside.asp", "keepalive"),
        false,
        "communityCookieCheck.asp", "mobilepassthrough", "dojump"
    ),
    LOGOUT("logout", arrayOf("default.asp", "login"), false, "bye.asp"),
    KEEP_ALIVE("keepalive", arrayOf("keepalive"), true),
    KEEP_ALIVE_ASP("keepaliveasp", arrayOf("keepalive.asp"), true),
    PROXY_SWITCH(
        "proxyswitch",
        arrayOf("inside.asp", "keepalive"),
        false,
        "communityCookieCheck.asp", "mobilepassthrough", "dojump"
    )
    ;

    /**
     * The page segments to ignore.
     */
    val ignorePathSegments: Set<String> = ignorePathSegmentsArgs.toSet()

    val isKeepAlive: Boolean
        get() = this == KEEP_ALIVE || this == KEEP_ALIVE_ASP

    fun cacheDirectUrl(url: String) {
        // Modes that cannot cache return silently, leaving any earlier entry under this key in
        // place.
        if (canCacheDirectUrl) {
            _cachedDirectUrls[mode] = url
        }
    }

    val cachedRedirectURL: String?
        get() = _cachedDirectUrls[mode]

    companion object {
        // Key is the mode. Value is the cached URL
        private val _cachedDirectUrls = HashMap<String, String>()

        @JvmStatic
        fun clearCachedDirectUrls() {
            _cachedDirectUrls.clear()
        }
    }
}
