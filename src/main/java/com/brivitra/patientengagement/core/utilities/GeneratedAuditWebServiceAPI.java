/*
 * Builds the two JSON requests that report audit log entries and feature-use counts to the server,
 * and hands each back as a web service object for the caller to run. Both methods follow the same
 * steps in order: pick the base URL, add a versioned suffix and a Utility endpoint, set the user
 * agent, build the Authorization header, add headers taken from the user context, attach JSON
 * processors, then add the body parameters. A null user context still yields a request, but
 * without auth or user headers.
 */
package com.brivitra.patientengagement.core.utilities;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * Holds one shared implementation that getApi creates on its first call.
 */
public class GeneratedAuditWebServiceAPI {
    private static IAuditWebServiceAPI _instance;
    /**
     * Every call after the first returns the same instance, so it carries no per-request state.
     */
    public static IAuditWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new AuditWebServiceAPIImpl();
        }

        return _instance;
    }

    /**
     * Each method builds a fresh WebService and only configures it; nothing here sends the
     * request.
     */
    private static class AuditWebServiceAPIImpl implements IAuditWebServiceAPI {

        @Override
        public IWebService<E1MLogServiceResponse> logE1MAudits(UserContext userContext, List<AuditUtil.E1MAuditLogEntry> logs){
            IWebService<E1MLogServiceResponse> webService = new WebService<E1MLogServiceResponse>(true);
            Uri.Builder urlBuilder = new Uri.Builder();
            String orgUrlString = null;
            // The user's own Interconnect URL is used when a user is present; blank or missing
            // values fall through to the global provider below.
            if (userContext != null && StringUtils.isNullOrWhiteSpace(orgUrlString) && userContext.getUser() != null) {
                orgUrlString = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(orgUrlString)) {
                orgUrlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The version suffix is glued directly onto the base path, and the endpoint is then
            // joined after it as a further segment, so base B becomes
            // B_2019/Utility/logSecureAudit.
            urlBuilder.encodedPath(orgUrlString + "_2019");

            urlBuilder.appendEncodedPath("Utility/logSecureAudit");
            webService.setUrl(urlBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // May be null when no application component is registered, which keeps the default
            // prefix and legacy ticket token below.
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            String scheme = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String defaultTokenTypeName = "";
            // With the initial values, the else branch runs whenever the application component
            // exists. It takes the prefix from the session ticket's token type, and any prefix
            // other than the default switches the token requested from the user to OAuth2.
            if (applicationComponentAPI == null || !scheme.equals("MyChart ")) {
                if (!defaultTokenTypeName.equals("")) {
                    scheme = defaultTokenTypeName;
                }
            } else {
                scheme = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!scheme.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            // The header is the scheme prefix followed by the user's token of the chosen type, and
            // it is set only when a user exists.
            if (userContext != null && userContext.getUser() != null) {
                webService.setAuthorization(scheme + userContext.getUser().getToken(tokenType));
            }
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                    // The affinity cookie is sent only when it is non-blank. The locale and device
                    // ID headers are added whenever a user exists.
                    if (!StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", userContext.getUser().getSessionAffinityCookie());
                    }
                }
                // The website name header depends only on the organization, so it can be sent even
                // without a user.
                if (userContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, E1MLogServiceResponse.class, userContext));
            // The entries go out under the JSON key "Logs", serialized by the JSON request
            // processor set above.
            webService.addParameter("Logs", logs);
            return webService;
        }

        /**
         * Builds its request exactly like logE1MAudits; only the version suffix, endpoint,
         * response type and body parameters differ.
         */
        @Override
        public IWebService<FeatureTrackingServiceResponse> logFeatureUse(UserContext userContext, int metric, List<AuditUtil.SummaryLevelTargetAndCount> summaryLevelsTargetsAndCounts){
            IWebService<FeatureTrackingServiceResponse> webService = new WebService<FeatureTrackingServiceResponse>(true);
            Uri.Builder urlBuilder = new Uri.Builder();
            String orgUrlString = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(orgUrlString) && userContext.getUser() != null) {
                orgUrlString = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(orgUrlString)) {
                orgUrlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // Base B becomes B_2022/Utility/logFeatureUse.
            urlBuilder.encodedPath(orgUrlString + "_2022");

            urlBuilder.appendEncodedPath("Utility/logFeatureUse");
            webService.setUrl(urlBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            String scheme = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String defaultTokenTypeName = "";
            if (applicationComponentAPI == null || !scheme.equals("MyChart ")) {
                if (!defaultTokenTypeName.equals("")) {
                    scheme = defaultTokenTypeName;
                }
            } else {
                scheme = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!scheme.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            if (userContext != null && userContext.getUser() != null) {
                webService.setAuthorization(scheme + userContext.getUser().getToken(tokenType));
            }
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", userContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (userContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, FeatureTrackingServiceResponse.class, userContext));
            // The metric and the list travel as two separate JSON fields in one body.
            webService.addParameter("FeatureTrackingMetric", metric);
            webService.addParameter("SummaryLevelsTargetsAndCounts", summaryLevelsTargetsAndCounts);
            return webService;
        }

    }
}
