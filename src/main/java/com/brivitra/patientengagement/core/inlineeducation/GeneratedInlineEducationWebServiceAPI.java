/*
 * Builds, without sending them, web service calls that fetch an education link for a patient
 * context or an encounter context, with the JSON response parsed into a WebUrl. A single lazily
 * created implementation is handed out through getApi. Both methods take the same steps. They pick
 * a base URL from the most specific context level that has one, add the patient-index route, and
 * choose the authorization prefix and token type from the application component. They then add
 * locale, device, cookie and website headers and attach JSON request and response processors. The
 * caller runs the returned service.
 */
package com.brivitra.patientengagement.core.inlineeducation;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.session.EncounterContext;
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

/**
 * Hands out the one shared implementation of the inline education web service API.
 */
public class GeneratedInlineEducationWebServiceAPI {
    private static IInlineEducationWebServiceAPI _instance;

    /**
     * Creates the implementation on the first call and returns that same object on every later
     * call; nothing here resets it.
     */
    public static IInlineEducationWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new InlineEducationWebServiceAPIImpl();
        }
        return _instance;
    }

    /**
     * Both methods return a fresh, unconfigured-by-caller service on each call; the caller is
     * expected to run it.
     */
    private static class InlineEducationWebServiceAPIImpl implements IInlineEducationWebServiceAPI {
        @Override
        public  IWebService<WebUrl>  getInlineEducationLinkPatientContext (PatientContext context)
        {
            IWebService<WebUrl> service = new WebService<>(false);

            // The base URL comes from the patient, then the user, then the app-wide default, with
            // blank values treated as absent. A null context therefore goes straight to the
            // default.
            String baseUrl = null;
            if (context != null) {
                if(context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if(StringUtils.isNullOrWhiteSpace(baseUrl)){
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            Uri.Builder uriBuilder = new Uri.Builder();
            // The suffix is added to the base string itself, not as a path segment. For a base
            // ending in "/api" and patient index 7, appendEncodedPath adds the slash, giving
            // "/api_2016/7/Extensibility/GetExtensibleLink".
            uriBuilder.encodedPath(baseUrl + "_2016");

            String route;
            // The index is filled in only when the patient implements IPEPatientIndex; otherwise
            // the route keeps the literal placeholder text.
            if(context != null && context.getPatient() instanceof IPEPatientIndex) {
                route = "{PatientIndex}/Extensibility/GetExtensibleLink".replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex()+"");
            } else {
                route = "{PatientIndex}/Extensibility/GetExtensibleLink";
            }
            uriBuilder.appendEncodedPath(route);

            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // When an application component is registered, its session-ticket token type supplies
            // the header prefix. Any prefix other than the legacy one switches the token read from
            // the user to OAuth2. Without the component, the legacy prefix and legacy ticket are
            // kept.
            String tokenFormat = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (appAPI != null && "MyChart ".equals(tokenFormat)) {
                TokenType override = appAPI.getTokenTypeForSessionTicket();
                tokenFormat = override.getAuthHeaderPrefix();
                if (!tokenFormat.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            } else if ("".equals("")) {
                tokenFormat = "MyChart ";
            }
            // No Authorization header is set unless the context has a user.
            if(context != null && context.getUser() != null) {
                service.setAuthorization(tokenFormat + context.getUser().getToken(tokenType));
            }

            // Locale and device ID come from the user. The session-affinity cookie is sent only
            // when it is non-blank, so that no empty Cookie header is added.
            if(context != null) {
                if (context.getUser() != null) {
                    service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }

                if (context.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            
            // The response processor receives the context, and it parses the JSON body into a
            // WebUrl.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, WebUrl.class, context));
            return service;

        }

        /**
         * Differs from the patient variant in two ways: the base URL lookup starts at the
         * encounter, and authorization prefers the patient's legacy ticket over the user's token.
         */
        @Override
        public  IWebService<WebUrl>  getInlineEducationLinkEncounterContext (EncounterContext context) {
            IWebService<WebUrl> service = new WebService<>(false);

            // The lookup order is encounter, then patient, then user, then the app-wide default;
            // each step runs only while the URL found so far is null or blank.
            String baseUrl = null;
            if(context != null) {
                if(context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if(StringUtils.isNullOrWhiteSpace(baseUrl)){
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.encodedPath(baseUrl + "_2016");

            String route;
            // The route uses the same patient-index substitution as the patient variant, reading
            // the patient from the encounter context.
            if(context != null && context.getPatient() instanceof IPEPatientIndex) {
                route = "{PatientIndex}/Extensibility/GetExtensibleLink".replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex()+"");
            } else {
                route = "{PatientIndex}/Extensibility/GetExtensibleLink";
            }
            uriBuilder.appendEncodedPath(route);

            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // The prefix and token type are chosen the same way as in the patient variant. The
            // prefix is still used below even when the patient's legacy ticket supplies the token.
            String tokenFormat = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (appAPI != null && "MyChart ".equals(tokenFormat)) {
                TokenType override = appAPI.getTokenTypeForSessionTicket();
                tokenFormat = override.getAuthHeaderPrefix();
                if (!tokenFormat.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            } else if ("".equals("")) {
                tokenFormat = "MyChart ";
            }

            // The patient's legacy ticket takes precedence. The user's token, of the type chosen
            // above, is used only when the patient has none. The ticket is read only when the
            // context has a patient; the context itself must be non-null here.
            String webServiceToken = context.getPatient() != null ? context.getPatient().getToken(TokenType.MyChartLegacyTicket) : null;
            if(StringUtils.isNullOrWhiteSpace(webServiceToken) && context.getUser() != null) {
                webServiceToken = context.getUser().getToken(tokenType);
            }
            // Unlike the patient variant, this sets the Authorization header whether or not a user
            // or patient token was found.
            service.setAuthorization(tokenFormat + webServiceToken);

            // The headers are the same ones the patient variant adds, read from the encounter
            // context's user and organization.
            if(context != null) {
                if (context.getUser() != null) {
                    service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }

                if (context.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            // JSON is used for the request and for the response; the response is deserialized into
            // WebUrl with the encounter context.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, WebUrl.class, context));
            return service;
        }
    }
}
