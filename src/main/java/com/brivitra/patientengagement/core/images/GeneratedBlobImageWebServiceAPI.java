/*
 * Builds a configured IWebService for a provider photo request, which the caller then runs. getApi
 * hands out a single lazily created BlobImageWebServiceAPIImpl. Its getProviderBlobPhoto resolves
 * the server root from the patient context or the global UrlProvider and appends the endpoint
 * path. It then sets authorization and context headers from the user and organization, installs
 * JSON processors and finally adds the request parameters. All per-request state lives in a new
 * WebService object, so calls share nothing but the cached instance.
 */
package com.brivitra.patientengagement.core.images;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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

@SuppressWarnings("CharsetObjectCanBeUsed")
public class GeneratedBlobImageWebServiceAPI {
    /**
     * Created on the first getApi call and returned by every later one.
     */
    private static IBlobImageWebServiceAPI _instance;

    /**
     * Gets the IBlobImageWebServiceAPI implementation.
     *
     * @return The IBlobImageWebServiceAPI implementation.
     */
    public static IBlobImageWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new BlobImageWebServiceAPIImpl();
        }
        return _instance;
    }

    private static class BlobImageWebServiceAPIImpl implements IBlobImageWebServiceAPI {
        /**
         * Gets a Provider photo blob.
         *
         * @param patientContext Patient context
         * @param SerID provider SER ID
         * @param organizationID organization identifier
         * @param IsExternal flag to determine the type of provider
         * @param IsSerIdEncrypted flag to determine if the provider identifier should be treated as encrypted
         * @param UseBlobResourceTicket indicates that the blob resource ticket should be passed in the OAuth header
         * @return The web service used to call the API.
         */
        @Override
        public IWebService<ProviderBlobPhotoResponse> getProviderBlobPhoto(PatientContext patientContext, String SerID, String organizationID, boolean IsExternal, boolean IsSerIdEncrypted, boolean UseBlobResourceTicket) {
            // A new WebService is made per call, so the headers and parameters of one request
            // never appear in another.
            IWebService<ProviderBlobPhotoResponse> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String serviceUrlFromTileSet = null;
            // The Interconnect root is taken from the patient's URL, then from the user's if that
            // is blank, then from UrlProvider when both are blank or the context is null.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    serviceUrlFromTileSet = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(serviceUrlFromTileSet) && patientContext.getUser() != null) {
                    serviceUrlFromTileSet = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            String serverRoot = StringUtils.isNullOrWhiteSpace(serviceUrlFromTileSet) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : serviceUrlFromTileSet;
            // The suffix is joined with no separator, so a root R yields the path R_2016, and the
            // endpoint below is appended as a further segment.
            uriBuilder.encodedPath(serverRoot + "_2016");
            String endpoint = "";
            // Only a patient implementing IPEPatientIndex fills the placeholder, so index 3 gives
            // 3/Shared/GetProviderBlobPhoto. Otherwise the literal {PatientIndex} text stays in
            // the path, since appendEncodedPath adds it unescaped.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                endpoint = "{PatientIndex}/Shared/GetProviderBlobPhoto";
                endpoint = endpoint.replace("{PatientIndex}", ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex() + "");
            } else {
                endpoint = "{PatientIndex}/Shared/GetProviderBlobPhoto";
            }
            uriBuilder.appendEncodedPath(endpoint);
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Defaults to the legacy ticket with the MyChart prefix. When the application
            // component API is registered, its token type supplies the prefix, and any other
            // prefix switches the token type to OAuth2, so the user's token matches the header
            // scheme.
            String authHeaderPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if(applicationComponentAPI != null && authHeaderPrefix != null) {
                authHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!authHeaderPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }
            // Without a user no Authorization header is set; otherwise the prefix chosen above is
            // paired with the token of the matching type.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization(authHeaderPrefix + patientContext.getUser().getToken(tokenType));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    // The Cookie header is added only when the session affinity cookie is
                    // non-blank.
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }
                if(patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            // The response processor receives the patient context along with the target type
            // ProviderBlobPhotoResponse.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ProviderBlobPhotoResponse.class,
                    patientContext));
            webService.addParameter("SerID", SerID);
            webService.addParameter("OrganizationID", organizationID);
            webService.addParameter("IsExternal", IsExternal);
            webService.addParameter("IsSerIdEncrypted", IsSerIdEncrypted);
            webService.addParameter("UseBlobResourceTicket", UseBlobResourceTicket);
            // The request is not sent here; the caller runs the returned web service.
            return webService;
        }
    }
}
