/*
 * Turns a web response body into an SVGFile by reading the whole stream as text, and reports the
 * SVG MIME type.
 */
package com.brivitra.patientengagement.core.images.svg

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor
import com.brivitra.patientengagement.svgrasterizer.SVGFile
import java.io.InputStream

internal class SVGResponseProcessor : IWebResponseProcessor<SVGFile> {
    @Throws(WebServiceFailedException::class)
    override fun getResponse(
        inputStream: InputStream,
        headerFields: Map<String, List<String>>
    ): SVGFile {
        // use closes the reader, and with it the stream, even when reading throws; bufferedReader
        // decodes as UTF-8 by default.
        return inputStream.bufferedReader().use {
            SVGFile(it.readText())
        }
    }

    override fun getMimeType(): String {
        return "image/svg+xml"
    }
}
