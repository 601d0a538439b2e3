package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.webservice.IWebService
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.google.gson.annotations.SerializedName

/**
 * After a login to a MyChart Central authority, asks the authority for an access token for the
 * member organization's client; the member organization then accepts that token as a login.
 */
internal object MyChartCentralAccessTokenServiceAPI {

    /** The authority's answer: the token, and how many seconds it lives. */
    class MyChartCentralAccessTokenResponse {
        @SerializedName("AccessToken")
        var accessToken: String? = null

        @SerializedName("ExpiresIn")
        var expiresIn: Int = 0
    }

    /**
     * The token request, signed with the Central session that has just been opened. It is
     * returned unstarted.
     */
    fun getMyChartCentralAccessTokenService(
        authority: String,
        clientId: String,
        authorizeUrl: String,
        responseType: String,
        scope: String,
        onComplete: (MyChartCentralAccessTokenResponse?) -> Unit,
        onError: (WebServiceFailedException) -> Unit
    ): IWebService<MyChartCentralAccessTokenResponse> {
        val service = WebService<MyChartCentralAccessTokenResponse>(true)
        service.setUrl(authorizeUrl)
        service.setUserAgent(UserAgentProvider.getInstance().userAgentString)
        service.addParameter("Authority", authority)
        service.addParameter("ClientId", clientId)
        service.addParameter("ResponseType", responseType)
        service.addParameter("Scope", scope)
        val userContext = applicationApi?.currentUserContext
        userContext?.user?.let { user ->
            val prefix = applicationApi?.tokenTypeForSessionTicket?.authHeaderPrefix ?: "MyChart "
            val tokenType = if (prefix == "MyChart ") TokenType.MyChartLegacyTicket else TokenType.OAuth2
            service.setAuthorization(prefix + user.getToken(tokenType))
            user.sessionAffinityCookie?.takeIf { it.isNotBlank() }?.let { service.addHeader("Cookie", it) }
        }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, MyChartCentralAccessTokenResponse::class.java, userContext))
        service.setCompleteListener { onComplete(it) }
        service.setErrorListener { onError(it) }
        return service
    }
}
