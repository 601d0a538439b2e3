/*
 * Builds ready-to-send web service requests that fetch a document and a test-result blob scan for
 * the patient in a PatientContext. getApi hands out one shared implementation, created on first
 * call. Each of its two methods assembles a new WebService the same way: it resolves the base
 * Interconnect URL (patient, then user, then the global UrlProvider) and adds a versioned suffix
 * and a patient-specific path. It then attaches the user agent, authorization and session headers,
 * installs JSON processors and adds the call's named parameters. The returned request is only
 * configured here; sending it is left to the caller.
 */
package com.brivitra.patientengagement.core.utilities.documents;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.models.BlobScanResponse;
import com.brivitra.patientengagement.core.utilities.documents.models.DocumentResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

public class GeneratedAttachmentWebServiceAPI {
    /**
     * Shared implementation, null until getApi first runs; it holds no per-call state, so one
     * instance serves every request.
     */
    private static IAttachmentWebServiceAPI _instance;

    /**
     * Lazily creates the implementation on the first call and returns that same object on every
     * later call.
     */
    public static IAttachmentWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new GeneratedAttachmentWebServiceAPI.AttachmentWebServiceAPIImpl();
        }

        return _instance;
    }

    private static class AttachmentWebServiceAPIImpl implements IAttachmentWebServiceAPI {
        /**
         * Builds the getDocument request without sending it. A null patientContext is tolerated at
         * every step: the URL falls back to the global default, and the authorization and session
         * headers are simply left off.
         */
        @Override
        public IWebService<DocumentResponse> requestDocument(PatientContext patientContext, String dcsId, String organizationId, boolean isExternal, boolean useSourceEncryption, boolean useBlobResourceTicket) {
            WebService<DocumentResponse> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String urlPathEndpoint = null;
            // Base URL resolution prefers the patient's Interconnect URL and then the user's, so a
            // patient with its own endpoint overrides the logged-in user's.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlPathEndpoint = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(urlPathEndpoint) && patientContext.getUser() != null) {
                    urlPathEndpoint = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // The global default is used when the context is null or when both the patient and
            // user URLs are null or blank.
            if (StringUtils.isNullOrWhiteSpace(urlPathEndpoint)) {
                urlPathEndpoint = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // Appends the version suffix directly to the base string with no separator, e.g. base
            // "svc/Interconnect" becomes "svc/Interconnect_2019".
            urlPathEndpoint = urlPathEndpoint + "_2019";
            uriBuilder.encodedPath(urlPathEndpoint);
            // The path starts with a literal placeholder; if the patient does not implement
            // IPEPatientIndex, the path is sent with the placeholder text unchanged.
            urlPathEndpoint = "{PatientIndex}/Document/getDocument";
            // Substitutes the patient index, e.g. index 7 gives "7/Document/getDocument".
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPathEndpoint = "{PatientIndex}/Document/getDocument".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
            }

            // appendEncodedPath adds a slash separator and does no escaping, so the full path
            // becomes "svc/Interconnect_2019/7/Document/getDocument".
            uriBuilder.appendEncodedPath(urlPathEndpoint);
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The token type defaults to the legacy ticket. When the application component is
            // registered, its session-ticket prefix decides: the legacy prefix literal keeps the
            // legacy ticket, and any other prefix switches to an OAuth2 token.
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType webServiceTokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix;
            if (applicationComponentAPI != null) {
                tokenPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    webServiceTokenType = TokenType.OAuth2;
                }
            } else {
                // Without an application component, the legacy prefix and the legacy ticket are
                // used together.
                tokenPrefix = "MyChart ";
            }

            // The Authorization value is the prefix immediately followed by the user's token of
            // the chosen type; with no user, no Authorization is set.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization(tokenPrefix + patientContext.getUser().getToken(webServiceTokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    // The affinity cookie is forwarded only when it is present and non-blank, so
                    // requests without one carry no Cookie header.
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                // The website name header depends only on the organization, so it is added even
                // when there is no user.
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Responses are parsed from JSON into DocumentResponse, and the patient context is
            // handed to the response processor as well.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, DocumentResponse.class, patientContext));
            // The parameter names here are the keys the request carries; the three flags are added
            // as booleans.
            webService.addParameter("DcsId", dcsId);
            webService.addParameter("OrgID", organizationId);
            webService.addParameter("IsExternal", isExternal);
            webService.addParameter("UseSourceEncryption", useSourceEncryption);
            webService.addParameter("UseBlobResourceTicket", useBlobResourceTicket);
            return webService;
        }

        /**
         * Builds the getBlobScan request with the same URL, authorization and header steps as
         * requestDocument; only the version suffix, path, response type and parameters differ.
         */
        @Override
        public IWebService<BlobScanResponse> requestBlobScan(PatientContext patientContext, String blobKey, String orderId, String externalOrganizationId, boolean useBlobResourceTicket) {
            WebService<BlobScanResponse> webService = new WebService<>(false);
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

            // Uses the "_2022" suffix, so with base "svc/Interconnect" and patient index 7 the URL
            // becomes "svc/Interconnect_2022/7/TestResults/getBlobScan".
            urlPathEndpoint = urlPathEndpoint + "_2022";
            uriBuilder.encodedPath(urlPathEndpoint);
            urlPathEndpoint = "{PatientIndex}/TestResults/getBlobScan";
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPathEndpoint = "{PatientIndex}/TestResults/getBlobScan".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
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
            // Responses are parsed from JSON into BlobScanResponse.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, BlobScanResponse.class, patientContext));
            // The blob is identified by its key together with the order and external organization;
            // UseBlobResourceTicket is added as a boolean.
            webService.addParameter("BlobKey", blobKey);
            webService.addParameter("OrderID", orderId);
            webService.addParameter("ExternalOrganizationID", externalOrganizationId);
            webService.addParameter("UseBlobResourceTicket", useBlobResourceTicket);
            return webService;
        }
    }
}
