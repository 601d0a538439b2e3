/*
 * Builds web service calls that fetch an SVG from a URL with a GET request and parse the body
 * through SVGResponseProcessor, and shares one instance through api.
 */
package com.brivitra.patientengagement.core.images.svg

import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor
import com.brivitra.patientengagement.svgrasterizer.SVGFile

internal class URLSVGFileWebServiceAPI {
    fun getSVGFile(url: String): WebService<SVGFile> {
        // Each call builds a new WebService, and the user agent is read from the provider at that
        // moment.
        return WebService<SVGFile>(true).apply {
            this.url = url
            userAgent = UserAgentProvider.getInstance().userAgentString
            requestProcessor = GetRequestProcessor()
            responseProcessor = SVGResponseProcessor()
        }
    }

    companion object {
        private var _instance: URLSVGFileWebServiceAPI? = null

        val api: URLSVGFileWebServiceAPI
            get() {
                // The instance is created on first access and reused afterwards.
                if (_instance == null) {
                    _instance = URLSVGFileWebServiceAPI()
                }
                return _instance!!
            }
    }
}
