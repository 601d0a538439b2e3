/*
 * Reads MyChart response headers in two ways: a replacement authentication token is taken from one
 * header and set on the context's user on the main thread, and a session-affinity cookie string is
 * picked out of the Set-Cookie values. The optional context is the only state kept. With no
 * context or no user, a new token is dropped. DataResponseProcessor calls handleMyChartHeaders
 * before it reads the body.
 */
package com.brivitra.patientengagement.core.webservice.processor

import android.os.Handler
import android.os.Looper
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.annotation.TokenType

abstract class MyChartResponseProcessor<T>(private var _context: UserContext?) :
    IWebResponseProcessor<T> {
    interface IResponseHeaderListener {
        fun setSessionAffinityCookie(cookie: String?)
    }

    /**
     * With no context, handleMyChartHeaders never updates a token.
     */
    constructor() : this(null)

    fun handleMyChartHeaders(headerFields: Map<String?, List<String?>?>?) {
        getNewAuthenticationToken(headerFields)?.takeIf { !StringUtils.isNullOrWhiteSpace(it) }?.let { newAuthToken ->
            // Update the token on the UI thread.
            _context?.user?.let { user ->
                Handler(Looper.getMainLooper()).post {
                    // Checked again inside the posted block, because the user may be gone by the
                    // time the main thread runs it.
                    if (_context?.user != null) {
                        _context!!.user!!.setToken(newAuthToken, TokenType.MyChartLegacyTicket)
                    }
                }
            }
        }
    }

    private fun getNewAuthenticationToken(headerFields: Map<String?, List<String?>?>?): String? { //check headers for new token
        if ((headerFields != null && headerFields.containsKey(NEW_TOKEN_HEADER_KEY))) {
            headerFields[NEW_TOKEN_HEADER_KEY]?.let { newTokens ->
                if (newTokens.isNotEmpty()) {
                    // Only the first value is used; any further values for the header are ignored.
                    return newTokens[0]
                }
            }
        }
        return null
    }

    fun getSessionAffinityCookie(headerFields: Map<String?, List<String?>?>?) =
        headerFields?.entries?.firstOrNull {
            // The header name is matched ignoring case; a null key never matches.
            it.key.equals(
                COOKIE_HEADER_KEY,
                ignoreCase = true
            )
        }
            ?.value
            ?.fold(mutableListOf<String>()) { acc, inputString ->
                acc.addAll(inputString!!.split(","))
                // Values are split on commas, then each piece on semicolons, so
                // "MyChartAffinity=abc; Path=/" gives "MyChartAffinity=abc" and " Path=/", and the
                // trim drops the leading space.
                acc
            }
            ?.fold(mutableListOf<String>()) { acc, inputString ->
                acc.addAll(inputString.split(";"))
                acc
            }?.map {
                it.trim()
            }
            ?.firstOrNull {
                // Matches when the part before "=" contains the key in any case, and returns the
                // whole pair, for example "MyChartAffinity=abc".
                it.split("=").firstOrNull()?.contains(SESSION_AFFINITY_COOKIE_KEY, true) == true
            }

    companion object {
        private const val COOKIE_HEADER_KEY = "Set-Cookie"
        private const val NEW_TOKEN_HEADER_KEY = "X-Epic-Authenticator"
        private const val SESSION_AFFINITY_COOKIE_KEY = "MyChartAffinity"
    }
}
