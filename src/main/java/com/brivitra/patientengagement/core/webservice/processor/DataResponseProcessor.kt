/*
 * Returns the response body as raw bytes after applying MyChart token headers.
 */
package com.brivitra.patientengagement.core.webservice.processor

import com.brivitra.patientengagement.core.session.UserContext
import java.io.InputStream

class DataResponseProcessor<T>(context: UserContext?) : MyChartResponseProcessor<T>(context) {

    override fun getResponse(inputStream: InputStream?, headerFields: Map<String?, List<String?>?>?): T {
        // Headers are handled before the body is read, so a new token is still queued if reading
        // throws.
        handleMyChartHeaders(headerFields)
        @Suppress("UNCHECKED_CAST")
        return inputStream?.readBytes() as T
    }
}
