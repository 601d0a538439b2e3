/*
 * Supplies the web service object used to report appointment arrival events to the server. A
 * caller gets the shared implementation from getInstance and asks it to build a request from a
 * user context and an array of events. The builder assembles the endpoint URL, user agent,
 * authorization, user and organization headers, JSON request and response processors, and the
 * event payload. It returns the request without sending it; running it is left to the caller.
 */
package epic.mychart.android.library.location.services;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.location.models.ArrivalEvent;

public class ArrivalAuditServiceProvider {
    private static ArrivalAuditService instance;

    /**
     * Created on the first call and returned unchanged on every later call.
     */
    public static ArrivalAuditService getInstance() {
        if (instance == null) {
            instance = new DefaultArrivalAuditService();
        }
        return instance;
    }

    /**
     * Default implementation of the ArrivalAuditService. Constructs a WebService instance responsible
     * for communicating with the backend Web Service.
     */
    private static class DefaultArrivalAuditService implements ArrivalAuditService {

        @Override
        public IWebService createAuditWebService(
                UserContext userContext,
                ArrivalEvent[] event) {

            IWebService webService = new WebService<>(true);

            Uri.Builder builder = new Uri.Builder();
            // When a user is present, their own Interconnect URL is tried first; a null or blank
            // result falls back to the global UrlProvider.
            String url = null;
            if (userContext != null) {
                if (StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
                    url = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            url = StringUtils.isNullOrWhiteSpace(url) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : url;
            // The suffix is appended to the base itself, so a base of X yields the path
            // X_2022/visits/AuditArrivalEvent.
            builder.encodedPath(url + "_2022");
            builder.appendEncodedPath("visits/AuditArrivalEvent");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Defaults to the legacy ticket with the "MyChart " prefix. If the application
            // component reports any other prefix, that prefix is kept and an OAuth2 token is sent
            // instead.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authHeaderPrefix = "MyChart ";
            IApplicationComponentAPI applicationComponentAPI =
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null) {
                authHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authHeaderPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // With no user there is no token, so the request carries no Authorization header.
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    webService.setAuthorization(authHeaderPrefix + userContext.getUser().getToken(tokenType));
                }
            }

            if (userContext != null) {
                if (userContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());

                    // The cookie header is added only for a non-blank session affinity cookie, so
                    // an empty value is never sent.
                    if (!StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", userContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (userContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The user context is passed so the response processor can tie the parsed
            // AuditArrivalEventResponse to this user.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ArrivalAuditService.AuditArrivalEventResponse.class, userContext));

            // The whole array goes in one parameter and is serialized as JSON by the request
            // processor set above.
            webService.addParameter("ArrivalEvents", event);

            return webService;
        }
    }
}
