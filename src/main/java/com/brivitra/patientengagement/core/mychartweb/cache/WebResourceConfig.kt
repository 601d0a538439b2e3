package com.brivitra.patientengagement.core.mychartweb.cache

import android.webkit.WebResourceResponse
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import java.io.ByteArrayInputStream
import java.util.Calendar
import java.util.Date

/**
 * [WebResourceConfig]
 * Config holding the response info of a loaded [WebResource]
 */
data class WebResourceConfig(val forRequestUrl: String, val mimeType: String,
                             val encoding: String, val code: Int, val message: String,
                             val headers: Map<String, String>, val guid: String,
                             val loadedResourceISO: String) {

    /**
     * Generates a [WebResourceResponse] from the stored info in this [WebResourceConfig]
     */
    fun getResponse(bodyString: String): WebResourceResponse {
        return WebResourceResponse(
                mimeType,
                encoding,
                code,
                if (message.isBlank()) {
                    // A blank message falls back to the numeric code, so the response always gets
                    // a non-empty reason phrase.
                    code.toString()
                } else {
                    message
                },
                headers,
                ByteArrayInputStream(bodyString.toByteArray(Charsets.UTF_8))
        )
    }

    /**
     * returns a json string representation of this object
     * @return json
     */
    val jsonString: String
        get() = GsonUtil.getGson().toJson(this)

    /**
     * @return the 'cache-control' header value (if any)
     */
    private fun getCacheControlHeader(): String? {
        return headers.firstNotNullOfOrNull {
            // Header names compare case-insensitively. If names differ only in case, the first one
            // in map iteration order wins.
            it.key.takeIf { key -> key.equals("cache-control", true) }
        }?.let {
            headers[it]
        }
    }

    /**
     * Determines how the stored [WebResourceConfig] may be cached, based on its 'cache-control' header
     * @return [CacheType]
     */
    val cacheType: CacheType get() {
        // A response with no cache-control header is never cached.
        val cacheControlString = getCacheControlHeader() ?: return CacheType.NoCache
        val cacheControls = cacheControlString.split(",")

        // Directives compare exactly after trimming, and order sets precedence: "private,
        // no-store" gives NoCache.
        return if(cacheControls.any { it.trim() == "no-cache" }) {
            // Don't cache this resource
            CacheType.NoCache
        } else if (cacheControls.any { it.trim() == "no-store" }) {
            // Don't cache this resource either
            CacheType.NoCache
        } else if (cacheControls.any { it.trim() == "private" }) {
            // Cache in memory only
            CacheType.PrivateRAMOnly
        } else {
            // Also reached when the header names none of these directives, e.g. "max-age=60".
            CacheType.FullCache
        }
    }

    /**
     * Returns the specified expiration date for a given asset
     * @return null if there is no positive 'max-age' value in the header
     */
    val cacheExpiration: Date? get() {
        val cacheControlString = getCacheControlHeader() ?: return null
        val maxAgeControlString = cacheControlString.split(",").firstOrNull {
            it.trim().contains("max-age")
        } ?: return null

        // "max-age=600" splits into exactly two parts. A bare "max-age", a second "=", a
        // non-integer value or a padded value like " 600" gives null.
        val maxAgeVal = maxAgeControlString.split("=").let {
            if(it.count() != 2) return null

            it[1].toIntOrNull()?.takeIf { extractedInt -> extractedInt > 0 }
        } ?: return null

        return Calendar.getInstance().apply {
            time = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(loadedResourceISO)
            // Expiry counts from load time, e.g. loaded at 10:00:00 with max-age=600 it expires at
            // 10:10:00.
            add(Calendar.SECOND, maxAgeVal)
        }.time
    }
}
