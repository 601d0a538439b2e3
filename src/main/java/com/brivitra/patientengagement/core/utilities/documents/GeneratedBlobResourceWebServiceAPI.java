/*
 * Builds requests that download a blob resource as raw bytes, given a ticket and an external
 * organization ID. getApi shares one lazily created implementation whose two overloads differ only
 * in context. The UserContext overload resolves the base URL from the user alone and uses a path
 * with no patient index, while the PatientContext overload tries the patient, then the user, and
 * inserts the patient index. Both append the "_2023" suffix and attach the same authorization and
 * session headers as the attachment requests. Both also send parameters through the JSON request
 * processor and read the response as raw data rather than JSON.
 */
package com.brivitra.patientengagement.core.utilities.documents;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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

public class GeneratedBlobResourceWebServiceAPI {
    /**
     * Shared implementation, created by getApi on first use.
     */
    private static IBlobResourceWebServiceAPI _instance;

    /**
     * Returns the one instance, creating it only when none exists yet.
     */
    public static IBlobResourceWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new GeneratedBlobResourceWebServiceAPI.BlobResourceWebServiceAPIImpl();
        }

        return _instance;
    }

    private static class BlobResourceWebServiceAPIImpl implements IBlobResourceWebServiceAPI {
        /**
         * User-level overload for callers with no patient in scope. A null userContext still
         * yields a request aimed at the global default URL, but without authorization or session
         * headers.
         */
        @Override
        public IWebService<byte[]> getBlobResource(UserContext userContext, String blobResourceTicket, String externalOrganizationId) {
            WebService<byte[]> webService = new WebService<>(true);
            Uri.Builder uriBuilder = new Uri.Builder();
            String urlPathEndpoint = null;
            // Only the user's Interconnect URL is consulted here; there is no patient step before
            // it.
            if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
                urlPathEndpoint = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(urlPathEndpoint)) {
                urlPathEndpoint = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            urlPathEndpoint = urlPathEndpoint + "_2023";
            uriBuilder.encodedPath(urlPathEndpoint);
            // With base "svc/Interconnect" the URL becomes
            // "svc/Interconnect_2023/Utilities/getBlobResource", with no patient index segment.
            uriBuilder.appendEncodedPath("Utilities/getBlobResource");
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Same token choice as the other builders: any session-ticket prefix other than the
            // legacy literal selects an OAuth2 token, and no application component means the
            // legacy prefix and ticket.
            TokenType webServiceTokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix;
            if (applicationComponentAPI != null) {
                tokenPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    webServiceTokenType = TokenType.OAuth2;
                }
            } else {
                tokenPrefix = "MyChart ";
            }

            if (userContext != null && userContext.getUser() != null) {
                webService.setAuthorization(tokenPrefix + userContext.getUser().getToken(webServiceTokenType));
            }

            if (userContext != null) {
                if (userContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", userContext.getUser().getSessionAffinityCookie());
                    }
                }

                // The organization header comes from the user context's organization and is added
                // even without a user.
                if (userContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // ResponseFormat.Data with byte[] hands back the body as bytes instead of parsing
            // JSON; the request side still uses the JSON processor for the two parameters.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.Data, byte[].class, userContext));
            // The ticket and organization ID are added as given, under these parameter names.
            webService.addParameter("BlobResourceTicket", blobResourceTicket);
            webService.addParameter("ExternalOrganizationID", externalOrganizationId);
            return webService;
        }

        /**
         * Patient-level overload: it tries the patient's URL before the user's and places the
         * patient index in the path.
         */
        @Override
        public IWebService<byte[]> getBlobResource(PatientContext patientContext, String blobResourceTicket, String externalOrganizationId) {
            WebService<byte[]> webService = new WebService<>(true);
            Uri.Builder uriBuilder = new Uri.Builder();
            String urlPathEndpoint = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlPathEndpoint = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(urlPathEndpoint) && patientContext.getUser() != null) {
                    urlPathEndpoint = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(urlPathEndpoint)) {
                urlPathEndpoint = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // With base "svc/Interconnect" and patient index 7, the URL becomes
            // "svc/Interconnect_2023/7/Utilities/getBlobResource"; a patient without
            // IPEPatientIndex leaves the placeholder text in the path.
            urlPathEndpoint = urlPathEndpoint + "_2023";
            uriBuilder.encodedPath(urlPathEndpoint);
            urlPathEndpoint = "{PatientIndex}/Utilities/getBlobResource";
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPathEndpoint = "{PatientIndex}/Utilities/getBlobResource".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
            }

            uriBuilder.appendEncodedPath(urlPathEndpoint);
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType webServiceTokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix;
            if (applicationComponentAPI != null) {
                tokenPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    webServiceTokenType = TokenType.OAuth2;
                }
            } else {
                tokenPrefix = "MyChart ";
            }

            // Authorization uses the user held in the patient context; when there is no user, none
            // is set.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization(tokenPrefix + patientContext.getUser().getToken(webServiceTokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Raw byte response, with the patient context handed to the response processor.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.Data, byte[].class, patientContext));
            webService.addParameter("BlobResourceTicket", blobResourceTicket);
            webService.addParameter("ExternalOrganizationID", externalOrganizationId);
            return webService;
        }
    }
}
