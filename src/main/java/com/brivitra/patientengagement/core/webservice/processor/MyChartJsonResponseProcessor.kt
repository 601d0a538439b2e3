package com.brivitra.patientengagement.core.webservice.processor

import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.google.gson.JsonParseException
import java.io.InputStream

/**
 * Handles the token headers, then parses the JSON body into the response class, which callers
 * give as the type they expect (T) or a supertype of it. An empty body gives null.
 */
class MyChartJsonResponseProcessor<T>(private val responseClass: Class<*>, context: UserContext?) :
    MyChartResponseProcessor<T>(context) {

    @Throws(WebServiceFailedException::class)
    override fun getResponse(inputStream: InputStream?, headerFields: Map<String?, List<String?>?>?): T? {
        handleMyChartHeaders(headerFields)
        val body = inputStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
        if (body.isNullOrBlank()) {
            return null
        }
        return try {
            @Suppress("UNCHECKED_CAST")
            GsonUtil.getGson(responseClass).fromJson(body, responseClass) as T
        } catch (e: JsonParseException) {
            throw WebServiceFailedException(WebServiceExceptionType.WebUnknownError, null, e, responseClass.simpleName)
        }
    }
}
