/*
 * Builds and starts one JSON request to an organization's login-information endpoint and passes
 * the parsed response to one of two callbacks. A blank URL, a null response and a service failure
 * all end in onError. The first two pass null, so a caller can't tell them apart by the argument.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat

/**
 * Loads an organization's login information (its login methods, buttons, banner, support
 * options, prelogin features and theme) from its web service root, before anyone logs in.
 */
internal object URLConfigurationWebServiceAPI {

    fun loadConfigFileFromIC(
        url: String?,
        websiteName: String?,
        onComplete: (GetLoginInformationResponse) -> Unit,
        onError: (WebServiceFailedException?) -> Unit
    ) {
        // The request is never built for a missing root, so no network call is made.
        if (url.isNullOrBlank()) {
            onError(null)
            return
        }
        val service = WebService<GetLoginInformationResponse>(true)
        service.setUrl(url + "_2021/GetLoginInformation")
        service.setUserAgent(UserAgentProvider.getInstance().userAgentString)
        // The locale and website headers are sent only when a value is known.
        applicationApi?.commandLocale?.commandCode?.let { service.addHeader("X-Epic-Locale", it) }
        websiteName?.let { service.addHeader("X-Epic-WebsiteName", it) }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetLoginInformationResponse::class.java))
        // A null body is treated as an error, so onComplete only ever receives a non-null
        // response.
        service.setCompleteListener { response ->
            if (response != null) onComplete(response) else onError(null)
        }
        service.setErrorListener { onError(it) }
        // The request is started here, and the caller gets no handle to the service.
        service.run()
    }
}
