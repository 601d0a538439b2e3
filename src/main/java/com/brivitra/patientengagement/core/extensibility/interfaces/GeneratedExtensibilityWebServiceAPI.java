/*
 * Builds configured but unstarted web service objects for the extensible-link endpoints, through
 * one implementation shared by getApi. Each method resolves a base URL from the most specific
 * context that has one and falls back to the global URL provider. It then appends a versioned
 * suffix and the endpoint path, and sets the user agent and the authorization from a chosen token
 * prefix and token type. Session headers and JSON request and response processors are added last.
 * The caller adds parameters and listeners and starts the run, as ExtensibilityLaunchManager does.
 */
package com.brivitra.patientengagement.core.extensibility.interfaces;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.session.EncounterContext;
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

public class GeneratedExtensibilityWebServiceAPI {
    /**
     * Created on the first getApi call and reused by every later call.
     */
    private static IExtensibilityWebServiceAPI _instance = null;

    public static IExtensibilityWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new ExtensibilityWebServiceAPIImpl();
        }
        return _instance;
    }

    private static class ExtensibilityWebServiceAPIImpl implements IExtensibilityWebServiceAPI {
        @Override
        public IWebService<GetExtensibleLinkResponse> getNPPExtensibleLink(UserContext userContext) {
            IWebService<GetExtensibleLinkResponse> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(url) && userContext.getUser() != null) {
                url = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // The suffix is glued straight onto the base, and appendEncodedPath then adds a slash
            // before the endpoint path. For example, a base of "srv/app" becomes
            // "srv/app_2023/Extensibility/GetNPPExtensibleLink".
            uriBuilder.encodedPath(
                    (StringUtils.isNullOrWhiteSpace(url) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : url) + "_2023");
            uriBuilder.appendEncodedPath("Extensibility/GetNPPExtensibleLink");
            url = uriBuilder.build().toString();

            webService.setUrl(url);
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // The token defaults to the legacy ticket with its fixed prefix. When the application
            // component is registered, its session token type supplies the prefix, and any prefix
            // other than the default switches the token type to OAuth2.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null && "MyChart ".equals("MyChart ")) {
                tokenPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            } else if (!"".equals("")) {
                tokenPrefix = "";
            }

            // Authorization is set only when a user exists. Its value is the prefix followed by
            // the user's token for the chosen type.
            if (userContext != null && userContext.getUser() != null) {
                webService.setAuthorization(tokenPrefix + userContext.getUser().getToken(tokenType));
            }

            // Locale and device headers come from the user. The affinity cookie is added only when
            // non-blank, so no empty Cookie header is sent, and the website-name header needs an
            // organization.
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

            // JSON is used both ways: the response is parsed into GetExtensibleLinkResponse, and
            // the context is passed along to the response processor.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetExtensibleLinkResponse.class, userContext));
            return webService;
        }

        @Override
        public IWebService<GetExtensibleLinkResponse> getExtensibleLinkPatientContext(PatientContext patientContext) {
            IWebService<GetExtensibleLinkResponse> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    url = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && patientContext.getUser() != null) {
                    url = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            uriBuilder.encodedPath(
                    (StringUtils.isNullOrWhiteSpace(url) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : url) + "_2016");
            // When the patient implements IPEPatientIndex, its index replaces the placeholder, so
            // index 7 gives "7/Extensibility/GetExtensibleLink". Otherwise the template text is
            // appended as written.
            uriBuilder.appendEncodedPath(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex ? "{PatientIndex}/Extensibility/GetExtensibleLink".replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "") : "{PatientIndex}/Extensibility/GetExtensibleLink");
            url = uriBuilder.build().toString();

            webService.setUrl(url);
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // The token type and prefix are chosen by the same rule as in getNPPExtensibleLink.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null && "MyChart ".equals("MyChart ")) {
                tokenPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            } else if (!"".equals("")) {
                tokenPrefix = "";
            }

            // Here the token always comes from the user, with the type chosen above. It is not set
            // when there is no user.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization(tokenPrefix + patientContext.getUser().getToken(tokenType));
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
            // The response is parsed the same way as the other endpoints, with the patient context
            // passed to the response processor.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetExtensibleLinkResponse.class, patientContext));
            return webService;
        }

        @Override
        public IWebService<GetExtensibleLinkResponse> getExtensibleLinkEncounterContext(EncounterContext encounterContext) {
            IWebService<GetExtensibleLinkResponse> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    url = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && encounterContext.getPatient() != null) {
                    url = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(url) && encounterContext.getUser() != null) {
                    url = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            uriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(url) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : url) + "_2016");
            // Uses the same patient-index path rule as the patient endpoint, with the patient
            // taken from the encounter context.
            uriBuilder.appendEncodedPath(encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex ? "{PatientIndex}/Extensibility/GetExtensibleLink".replace("{PatientIndex}", ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex() + "") : "{PatientIndex}/Extensibility/GetExtensibleLink");
            url = uriBuilder.build().toString();

            webService.setUrl(url);
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // The token type and prefix are chosen by the same rule as in the other two methods.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenPrefix = "MyChart ";
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null && "MyChart ".equals("MyChart ")) {
                tokenPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!tokenPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            } else if (!"".equals("")) {
                tokenPrefix = "";
            }

            // The patient's own token takes precedence over the user's token
            url = encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChartLegacyTicket) : null;
            // url is reused to hold the token. A blank patient token, which is always requested as
            // the legacy ticket, falls back to the user's token of the type chosen above.
            if (StringUtils.isNullOrWhiteSpace(url)) {
                if (encounterContext.getUser() != null) {
                    url = encounterContext.getUser().getToken(tokenType);
                }
            }
            // Unlike the other two methods, this sets the authorization without first checking for
            // a user. The prefix comes from the shared selection even when the patient's token was
            // used.
            webService.setAuthorization(tokenPrefix + url);

            // These session headers follow the same rules as in the other two endpoints: locale,
            // device and cookie from the user, and website name from the organization.
            if (encounterContext != null) {
                if (encounterContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(encounterContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", encounterContext.getUser().getSessionAffinityCookie());
                    }
                }
                if (encounterContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetExtensibleLinkResponse.class, encounterContext));
            return webService;
        }
    }
}
