/*
 * Builds web service requests for login-token and URL lookups and returns them; nothing here sends
 * a request. There is one factory method per context kind: encounter, patient or plain user. Each
 * method first resolves a base URL from the most specific context that has one, or else from the
 * app-wide UrlProvider, and appends a fixed suffix and an endpoint path. It then sets the user
 * agent, authorization, context headers, JSON processors and named parameters on a new WebService.
 * All methods pick the authorization prefix and token type the same way, from the registered
 * application component, and getApi hands out a single lazily created implementation that keeps no
 * state between calls.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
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

import java.util.List;

/**
 * Class to manage creating web service calls.
 */
public class GeneratedWebSessionWebServiceAPI {

    /**
     * Holds the one implementation that getApi returns. It stays null until the first call to
     * getApi.
     */
    private static IWebSessionWebServiceAPI _instance;

    /**
     * Gets the web service API.
     * @return A web service API instance.
     */
    public static IWebSessionWebServiceAPI getApi() {
        // Created on the first call. Every later call returns the same object.
        if (_instance == null) {
            _instance = new WebSessionWebServiceAPIImpl();
        }
        return _instance;
    }

    /**
     * The nine factory methods shown all follow one sequence: base URL, path, user agent, prefix
     * and token type, authorization, headers, processors, then parameters. They differ only in
     * which context they read, the URL suffix, the endpoint path, and where the token comes from.
     * None of them keeps anything in fields.
     */
    private static class WebSessionWebServiceAPIImpl implements IWebSessionWebServiceAPI {


        /**
         * Builds the login-token request for an encounter context. A null encounter is accepted.
         * It yields a request on the app-wide base URL with no context headers.
         */
        @Override
        public IWebService<GetLoginTokenResponse> getLoginTokenForEncounter(EncounterContext encounter, String mode, List<Parameter> parameters, String access, String websiteName, boolean isExternal, String orgID, Boolean usePayerWebsite) {
            IWebService<GetLoginTokenResponse> service = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Resolves the base URL from the most specific source first: the encounter, then its
            // patient, then its user. A later source is asked only while the value so far is null
            // or whitespace-only. So an encounter URL wins even when the patient and user also
            // have one.
            String baseUrl = null;
            if (encounter != null) {
                if (encounter.getEncounter() != null) {
                    baseUrl = encounter.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && encounter.getPatient() != null) {
                    baseUrl = encounter.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && encounter.getUser() != null) {
                    baseUrl = encounter.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Last fallback is the app-wide Interconnect URL. It also covers a null encounter and
            // contexts where every source is blank.
            if(StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The suffix is joined onto the base string itself rather than added as a new segment,
            // so a base of svc becomes svc_2015.
            baseUrl = baseUrl + "_2015";
            // The whole base string, scheme and host included, becomes the builder's encoded path.
            // No scheme or authority is set on its own, so build().toString() later returns that
            // string plus the appended path.
            uriBuilder.encodedPath(baseUrl);

            // The placeholder is swapped for the patient's index only when the encounter's patient
            // implements IPEPatientIndex. For example, index 7 gives 7/ followed by the endpoint
            // name.
            String urlPath = "{PatientIndex}/GetMyChartLoginToken";
            if (encounter != null) {
                if(encounter.getPatient() instanceof IPEPatientIndex) {
                    urlPath = (urlPath.replace("{PatientIndex}", "" + ((IPEPatientIndex)encounter.getPatient()).getPatientIndex()));
                }
            }
            // orgsAudience is a fixed local equal to the literal it is compared with below. That
            // comparison is therefore always true, and the branch turns only on whether an
            // application component is found.
            final String orgsAudience = "MyChart ";

            // appendEncodedPath joins with a slash and keeps the slash inside urlPath. With base
            // svc and index 7, the URL becomes svc_2015/7/ followed by the endpoint name.
            uriBuilder.appendEncodedPath(urlPath);
            service.setUrl(uriBuilder.build().toString());
            // The user agent comes from the shared UserAgentProvider and is the same for every
            // method here.
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Looked up on every call rather than cached. A null result is handled below by
            // falling back to the legacy prefix.
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String prefix = "";
            // Starts from the legacy ticket type. It is replaced by OAuth2 only when a component
            // reports a header prefix that differs from the legacy literal.
            TokenType tokenToUse = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null && "MyChart ".equals(orgsAudience)) {
                // If the session ticket type's header prefix equals the legacy literal, tokenToUse
                // stays the legacy ticket type. Any other prefix switches tokenToUse to OAuth2,
                // and that prefix is kept for the header.
                prefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!prefix.equals("MyChart ")){
                    tokenToUse = TokenType.OAuth2;
                }
            } else {
                // With no application component, the legacy prefix is used and tokenToUse keeps
                // its legacy default.
                prefix = "MyChart ";
            }
            // The patient's legacy ticket is read first and always as
            // TokenType.MyChartLegacyTicket, whatever prefix was chosen above. The user's token,
            // of the type picked above, is used only when that ticket is null or blank. The ticket
            // is read only when encounter and encounter.getPatient() are non-null.
            String token = (encounter != null && encounter.getPatient() != null) ? encounter.getPatient().getToken(TokenType.MyChartLegacyTicket) : null;
            if(StringUtils.isNullOrWhiteSpace(token) && encounter != null && encounter.getUser() != null){
                token = encounter.getUser().getToken(tokenToUse);
            }
            // In the encounter variants the authorization header is set whether or not a token was
            // found. The patient and user variants set it only when a user exists.
            service.setAuthorization(prefix + token);

            // Context headers come from two places. The encounter's user supplies locale, device
            // ID and affinity cookie; the organization supplies the website name. Each group is
            // skipped when its source is null.
            if (encounter != null) {
                if(encounter.getUser() != null) {
                    service.addHeader("X-Epic-Locale", encounter.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", encounter.getUser().getDeviceID());
                    // The cookie header is added only for a non-blank affinity cookie, so a
                    // missing cookie sends no cookie header at all.
                    if(!StringUtils.isNullOrWhiteSpace(encounter.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", encounter.getUser().getSessionAffinityCookie());
                    }
                }
                if(encounter.getOrganization() != null){
                    service.addHeader("X-Epic-WebsiteName", encounter.getOrganization().getWebsiteName());
                }
            }

            // Both processors use JSON. The response processor also receives the target class and
            // the context object given to this method.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetLoginTokenResponse.class, encounter));
            // Arguments are added as named parameters without change. usePayerWebsite is boxed and
            // may be null, while isExternal is a primitive and always has a value.
            service.addParameter("Mode", mode);
            service.addParameter("Parameters", parameters);
            service.addParameter("Access", access);
            service.addParameter("WebsiteName", websiteName);
            service.addParameter("IsExternal", isExternal);
            service.addParameter("OrgID", orgID);
            service.addParameter("UsePayerWebsite", usePayerWebsite);
            return service;
        }

        /**
         * Same login-token request as the encounter variant, built from a patient context. There
         * is no encounter URL to ask, and the token comes only from the user.
         */
        @Override
        public IWebService<GetLoginTokenResponse> getLoginTokenForPatient(PatientContext patient, String mode, List<Parameter> parameters, String access, String websiteName, boolean isExternal, String orgID, Boolean usePayerWebsite) {
            IWebService<GetLoginTokenResponse> service = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Patient URL first, then user URL. A blank value at either step falls through to the
            // next source and finally to UrlProvider.
            String baseUrl = null;
            if (patient != null) {
                if (patient.getPatient() != null) {
                    baseUrl = patient.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && patient.getUser() != null) {
                    baseUrl = patient.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // Same suffix and path template as the encounter variant, so both variants reach the
            // same endpoint.
            baseUrl = baseUrl + "_2015";
            uriBuilder.encodedPath(baseUrl);

            String urlPath = "{PatientIndex}/GetMyChartLoginToken";
            // Index substitution again needs the patient to implement IPEPatientIndex.
            if (patient != null) {
                if(patient.getPatient() instanceof IPEPatientIndex) {
                    urlPath = (urlPath.replace("{PatientIndex}", "" + ((IPEPatientIndex)patient.getPatient()).getPatientIndex()));
                }
            }
            final String orgsAudience = "MyChart ";

            uriBuilder.appendEncodedPath(urlPath);
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String prefix = "";
            TokenType tokenToUse = TokenType.MyChartLegacyTicket;
            // Prefix and token type are chosen exactly as in getLoginTokenForEncounter.
            if (applicationComponentAPI != null && "MyChart ".equals(orgsAudience)) {
                prefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!prefix.equals("MyChart ")){
                    tokenToUse = TokenType.OAuth2;
                }
            } else {
                prefix = "MyChart ";
            }
            // No patient ticket is read here. The user's token of the chosen type is used, and
            // when the context or its user is null no authorization is set at all.
            if (patient != null) {
                if (patient.getUser() != null) {
                    String token = patient.getUser().getToken(tokenToUse);
                    service.setAuthorization(prefix + token);
                }
            }

            // Headers come from the patient context's user and organization. They follow the same
            // null and blank rules as the encounter variant.
            if (patient != null) {
                if(patient.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patient.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patient.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(patient.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patient.getUser().getSessionAffinityCookie());
                    }
                }
                if(patient.getOrganization() != null){
                    service.addHeader("X-Epic-WebsiteName", patient.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The patient context, not a user, is passed to the response processor.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetLoginTokenResponse.class, patient));
            // Same seven parameters, in the same order, as the encounter variant.
            service.addParameter("Mode", mode);
            service.addParameter("Parameters", parameters);
            service.addParameter("Access", access);
            service.addParameter("WebsiteName", websiteName);
            service.addParameter("IsExternal", isExternal);
            service.addParameter("OrgID", orgID);
            service.addParameter("UsePayerWebsite", usePayerWebsite);
            return service;
        }

        /**
         * Builds the login-token request from a plain user context. The path carries no patient
         * index and takes a different suffix from the patient-scoped login calls.
         */
        @Override
        public IWebService<GetLoginTokenResponse> getLoginTokenForNPP(UserContext npp, String mode, List<Parameter> parameters, String access, String websiteName, boolean isExternal, String orgID, Boolean usePayerWebsite) {
            IWebService<GetLoginTokenResponse> service = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            String baseUrl = null;
            // Only the user's URL is asked. baseUrl is still null at this point, so the blank
            // check always passes and the user's URL is taken whenever a user exists.
            if (npp != null) {
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && npp.getUser() != null) {
                    baseUrl = npp.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // This endpoint gets the _2018 suffix, not the _2015 one used by the two
            // patient-scoped login calls above.
            baseUrl = baseUrl + "_2018";
            uriBuilder.encodedPath(baseUrl);

            // A fixed path with no placeholder, so no patient index is ever put into this URL.
            String urlPath = "GetMyChartLoginTokenForNpp";
            final String orgsAudience = "MyChart ";

            uriBuilder.appendEncodedPath(urlPath);
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String prefix = "";
            TokenType tokenToUse = TokenType.MyChartLegacyTicket;
            // Same prefix and token-type choice as the other methods.
            if (applicationComponentAPI != null && "MyChart ".equals(orgsAudience)) {
                prefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!prefix.equals("MyChart ")){
                    tokenToUse = TokenType.OAuth2;
                }
            } else {
                prefix = "MyChart ";
            }
            // Authorization is set only when the user context and its user are both non-null,
            // using the user's token of the chosen type.
            if (npp != null) {
                if (npp.getUser() != null) {
                    String token = npp.getUser().getToken(tokenToUse);
                    service.setAuthorization(prefix + token);
                }
            }

            // Locale, device ID and cookie headers come from the user. The website-name header
            // comes from the organization.
            if (npp != null) {
                if(npp.getUser() != null) {
                    service.addHeader("X-Epic-Locale", npp.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", npp.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(npp.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", npp.getUser().getSessionAffinityCookie());
                    }
                }
                if(npp.getOrganization() != null){
                    service.addHeader("X-Epic-WebsiteName", npp.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The user context is passed to the response processor.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetLoginTokenResponse.class, npp));
            // Parameters match the other login-token calls, so one server contract covers all
            // three.
            service.addParameter("Mode", mode);
            service.addParameter("Parameters", parameters);
            service.addParameter("Access", access);
            service.addParameter("WebsiteName", websiteName);
            service.addParameter("IsExternal", isExternal);
            service.addParameter("OrgID", orgID);
            service.addParameter("UsePayerWebsite", usePayerWebsite);
            return service;
        }


        /**
         * Builds the older URL lookup for an encounter. Context handling is the same as in
         * getLoginTokenForEncounter, but it takes the _2018 suffix, a fixed path without a patient
         * index, and only four parameters.
         */
        @Override
        public IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForEncounter(EncounterContext encounter, String mode, String websiteName, String access, List<Parameter> parameters) {
            IWebService<GetMyChartUrlResponse> service = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Same fallback order as the login-token call: encounter, patient, user, then
            // UrlProvider.
            String baseUrl = null;
            if (encounter != null) {
                if (encounter.getEncounter() != null) {
                    baseUrl = encounter.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && encounter.getPatient() != null) {
                    baseUrl = encounter.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && encounter.getUser() != null) {
                    baseUrl = encounter.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            baseUrl = baseUrl + "_2018";
            uriBuilder.encodedPath(baseUrl);

            // No patient index in this path. The non-legacy encounter variant further down adds
            // one.
            String urlPath = "GetMyChartUrl";
            final String orgsAudience = "MyChart ";

            uriBuilder.appendEncodedPath(urlPath);
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String prefix = "";
            TokenType tokenToUse = TokenType.MyChartLegacyTicket;
            // Same prefix and token-type choice as getLoginTokenForEncounter.
            if (applicationComponentAPI != null && "MyChart ".equals(orgsAudience)) {
                prefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!prefix.equals("MyChart ")){
                    tokenToUse = TokenType.OAuth2;
                }
            } else {
                prefix = "MyChart ";
            }
            // As in the login token call, the ticket is read only when encounter and its patient
            // are non-null. The patient's legacy ticket takes priority over the user's token.
            String token = (encounter != null && encounter.getPatient() != null) ? encounter.getPatient().getToken(TokenType.MyChartLegacyTicket) : null;
            if(StringUtils.isNullOrWhiteSpace(token) && encounter != null && encounter.getUser() != null){
                token = encounter.getUser().getToken(tokenToUse);
            }
            // Set whether or not a token was found, as in the encounter login-token call.
            service.setAuthorization(prefix + token);

            // Context headers follow the same null checks as the login-token call.
            if (encounter != null) {
                if(encounter.getUser() != null) {
                    service.addHeader("X-Epic-Locale", encounter.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", encounter.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(encounter.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", encounter.getUser().getSessionAffinityCookie());
                    }
                }
                if(encounter.getOrganization() != null){
                    service.addHeader("X-Epic-WebsiteName", encounter.getOrganization().getWebsiteName());
                }
            }

            // JSON processors as before, with the URL response type and the encounter context.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, encounter));
            // The order here is Mode, WebsiteName, Access, Parameters. There is no IsExternal,
            // OrgID or UsePayerWebsite, unlike the login-token calls.
            service.addParameter("Mode", mode);
            service.addParameter("WebsiteName", websiteName);
            service.addParameter("Access", access);
            service.addParameter("Parameters", parameters);
            return service;
        }

        /**
         * Patient-context form of the older URL lookup. Token handling follows
         * getLoginTokenForPatient rather than the encounter variant.
         */
        @Override
        public IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForPatient(PatientContext patient, String mode, String websiteName, String access, List<Parameter> parameters) {
            IWebService<GetMyChartUrlResponse> service = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Patient URL, then user URL, then UrlProvider. Blank values fall through.
            String baseUrl = null;
            if (patient != null) {
                if (patient.getPatient() != null) {
                    baseUrl = patient.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && patient.getUser() != null) {
                    baseUrl = patient.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // Same suffix as the other legacy URL variants, with no patient index in the path.
            baseUrl = baseUrl + "_2018";
            uriBuilder.encodedPath(baseUrl);

            String urlPath = "GetMyChartUrl";
            final String orgsAudience = "MyChart ";

            uriBuilder.appendEncodedPath(urlPath);
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String prefix = "";
            TokenType tokenToUse = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null && "MyChart ".equals(orgsAudience)) {
                prefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!prefix.equals("MyChart ")){
                    tokenToUse = TokenType.OAuth2;
                }
            } else {
                prefix = "MyChart ";
            }
            // Authorization only when a user exists, using the user's token of the chosen type. No
            // patient ticket is read.
            if (patient != null) {
                if (patient.getUser() != null) {
                    String token = patient.getUser().getToken(tokenToUse);
                    service.setAuthorization(prefix + token);
                }
            }

            // Headers follow the same user and organization rules as the other variants.
            if (patient != null) {
                if(patient.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patient.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patient.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(patient.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patient.getUser().getSessionAffinityCookie());
                    }
                }
                if(patient.getOrganization() != null){
                    service.addHeader("X-Epic-WebsiteName", patient.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The patient context is passed to the response processor.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, patient));
            // Same four parameters, in the same order, as the encounter form.
            service.addParameter("Mode", mode);
            service.addParameter("WebsiteName", websiteName);
            service.addParameter("Access", access);
            service.addParameter("Parameters", parameters);
            return service;
        }

        /**
         * User-context form of the older URL lookup. Only the user supplies the URL, the token and
         * the headers.
         */
        @Override
        public IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForUser(UserContext user, String mode, String websiteName, String access, List<Parameter> parameters) {
            IWebService<GetMyChartUrlResponse> service = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            String baseUrl = null;
            if (user != null) {
                // baseUrl is still null here, so the user's URL is used whenever a user is
                // present.
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && user.getUser() != null) {
                    baseUrl = user.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // Same suffix and fixed path as the other two legacy URL variants.
            baseUrl = baseUrl + "_2018";
            uriBuilder.encodedPath(baseUrl);

            String urlPath = "GetMyChartUrl";
            final String orgsAudience = "MyChart ";

            uriBuilder.appendEncodedPath(urlPath);
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String prefix = "";
            TokenType tokenToUse = TokenType.MyChartLegacyTicket;
            if (applicationComponentAPI != null && "MyChart ".equals(orgsAudience)) {
                prefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!prefix.equals("MyChart ")){
                    tokenToUse = TokenType.OAuth2;
                }
            } else {
                prefix = "MyChart ";
            }
            // No authorization is set when the user context or its user is null.
            if (user != null) {
                if (user.getUser() != null) {
                    String token = user.getUser().getToken(tokenToUse);
                    service.setAuthorization(prefix + token);
                }
            }

            // The website-name header still depends only on the organization being non-null.
            if (user != null) {
                if(user.getUser() != null) {
                    service.addHeader("X-Epic-Locale", user.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", user.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(user.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", user.getUser().getSessionAffinityCookie());
                    }
                }
                if(user.getOrganization() != null){
                    service.addHeader("X-Epic-WebsiteName", user.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The user context goes to the response processor.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, user));
            // Same four parameters as the other legacy URL variants.
            service.addParameter("Mode", mode);
            service.addParameter("WebsiteName", websiteName);
            service.addParameter("Access", access);
            service.addParameter("Parameters", parameters);
            return service;
        }


        /**
         * Current URL lookup for an encounter. It uses the _2023 suffix and a patient-indexed
         * path; every other step matches the legacy encounter call.
         */
        @Override
        public IWebService<GetMyChartUrlResponse> requestMyChartUrlForEncounter(EncounterContext encounter, String mode, String websiteName, String access, List<Parameter> parameters) {
            IWebService<GetMyChartUrlResponse> service = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Same encounter, patient, user, UrlProvider fallback as the other encounter methods.
            String baseUrl = null;
            if (encounter != null) {
                if (encounter.getEncounter() != null) {
                    baseUrl = encounter.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && encounter.getPatient() != null) {
                    baseUrl = encounter.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && encounter.getUser() != null) {
                    baseUrl = encounter.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The suffix differs from both the legacy URL calls and the login-token calls.
            baseUrl = baseUrl + "_2023";
            uriBuilder.encodedPath(baseUrl);

            // As in getLoginTokenForEncounter, substitution needs a patient implementing
            // IPEPatientIndex. Index 7 gives 7/ followed by the endpoint name.
            String urlPath = "{PatientIndex}/GetMyChartUrl";
            if (encounter != null) {
                if(encounter.getPatient() instanceof IPEPatientIndex) {
                    urlPath = (urlPath.replace("{PatientIndex}", "" + ((IPEPatientIndex)encounter.getPatient()).getPatientIndex()));
                }
            }
            final String orgsAudience = "MyChart ";

            uriBuilder.appendEncodedPath(urlPath);
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String prefix = "";
            TokenType tokenToUse = TokenType.MyChartLegacyTicket;
            // Same prefix and token-type rule as every other method here.
            if (applicationComponentAPI != null && "MyChart ".equals(orgsAudience)) {
                prefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!prefix.equals("MyChart ")){
                    tokenToUse = TokenType.OAuth2;
                }
            } else {
                prefix = "MyChart ";
            }
            // The ticket is read only when encounter and its patient are non-null. A non-blank
            // patient legacy ticket is used before any user token.
            String token = (encounter != null && encounter.getPatient() != null) ? encounter.getPatient().getToken(TokenType.MyChartLegacyTicket) : null;
            if(StringUtils.isNullOrWhiteSpace(token) && encounter != null && encounter.getUser() != null){
                token = encounter.getUser().getToken(tokenToUse);
            }
            // Set whether or not a token was found, as in the other encounter methods.
            service.setAuthorization(prefix + token);

            // Encounter user and organization headers, with the usual null and blank checks.
            if (encounter != null) {
                if(encounter.getUser() != null) {
                    service.addHeader("X-Epic-Locale", encounter.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", encounter.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(encounter.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", encounter.getUser().getSessionAffinityCookie());
                    }
                }
                if(encounter.getOrganization() != null){
                    service.addHeader("X-Epic-WebsiteName", encounter.getOrganization().getWebsiteName());
                }
            }

            // JSON processors with the URL response type and the encounter context.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, encounter));
            // Same four parameters and order as the legacy URL calls.
            service.addParameter("Mode", mode);
            service.addParameter("WebsiteName", websiteName);
            service.addParameter("Access", access);
            service.addParameter("Parameters", parameters);
            return service;
        }

        /**
         * Current URL lookup for a patient context, with the _2023 suffix and a patient-indexed
         * path. Token handling follows the patient login-token call.
         */
        @Override
        public IWebService<GetMyChartUrlResponse> requestMyChartUrlForPatient(PatientContext patient, String mode, String websiteName, String access, List<Parameter> parameters) {
            IWebService<GetMyChartUrlResponse> service = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Patient URL, then user URL, then UrlProvider.
            String baseUrl = null;
            if (patient != null) {
                if (patient.getPatient() != null) {
                    baseUrl = patient.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && patient.getUser() != null) {
                    baseUrl = patient.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            baseUrl = baseUrl + "_2023";
            uriBuilder.encodedPath(baseUrl);

            // Index substitution needs the patient context's patient to implement IPEPatientIndex.
            String urlPath = "{PatientIndex}/GetMyChartUrl";
            if (patient != null) {
                if(patient.getPatient() instanceof IPEPatientIndex) {
                    urlPath = (urlPath.replace("{PatientIndex}", "" + ((IPEPatientIndex)patient.getPatient()).getPatientIndex()));
                }
            }
            final String orgsAudience = "MyChart ";

            uriBuilder.appendEncodedPath(urlPath);
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String prefix = "";
            TokenType tokenToUse = TokenType.MyChartLegacyTicket;
            // Prefix and token type are chosen as everywhere else in this class.
            if (applicationComponentAPI != null && "MyChart ".equals(orgsAudience)) {
                prefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!prefix.equals("MyChart ")){
                    tokenToUse = TokenType.OAuth2;
                }
            } else {
                prefix = "MyChart ";
            }
            // Authorization only when a user exists. No patient ticket is consulted.
            if (patient != null) {
                if (patient.getUser() != null) {
                    String token = patient.getUser().getToken(tokenToUse);
                    service.setAuthorization(prefix + token);
                }
            }

            // Headers from the patient context's user and organization.
            if (patient != null) {
                if(patient.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patient.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patient.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(patient.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patient.getUser().getSessionAffinityCookie());
                    }
                }
                if(patient.getOrganization() != null){
                    service.addHeader("X-Epic-WebsiteName", patient.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The patient context goes to the response processor.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, patient));
            // Same four parameters as the other URL lookups.
            service.addParameter("Mode", mode);
            service.addParameter("WebsiteName", websiteName);
            service.addParameter("Access", access);
            service.addParameter("Parameters", parameters);
            return service;
        }

        /**
         * Current URL lookup for a user context. The URL, token and headers come only from the
         * user, but the path still carries a patient index slot.
         */
        @Override
        public IWebService<GetMyChartUrlResponse> requestMyChartUrlForUser(UserContext user, String mode, String websiteName, String access, List<Parameter> parameters) {
            IWebService<GetMyChartUrlResponse> service = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            String baseUrl = null;
            // baseUrl starts null, so the user's URL is used whenever a user exists. Otherwise
            // UrlProvider supplies it.
            if (user != null) {
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && user.getUser() != null) {
                    baseUrl = user.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // Same suffix as the other two current URL variants.
            baseUrl = baseUrl + "_2023";
            uriBuilder.encodedPath(baseUrl);

            String urlPath = "{PatientIndex}/GetMyChartUrl";
            if (user != null) {
                // A runtime type check: a UserContext argument that is in fact a PatientContext
                // with an indexed patient gets that patient's index. For example, index 7 gives 7/
                // followed by the endpoint name.
                if(user instanceof PatientContext && ((PatientContext)user).getPatient() instanceof IPEPatientIndex) {
                    urlPath = (urlPath.replace("{PatientIndex}", "" + ((IPEPatientIndex)((PatientContext)user).getPatient()).getPatientIndex()));
                }
            }
            // Any placeholder still present becomes -1, as for a plain user context, giving -1/
            // followed by the endpoint name. After a successful substitution this replace finds
            // nothing and changes nothing.
            urlPath = urlPath.replace("{PatientIndex}", "-1");
            final String orgsAudience = "MyChart ";

            uriBuilder.appendEncodedPath(urlPath);
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String prefix = "";
            TokenType tokenToUse = TokenType.MyChartLegacyTicket;
            // Same prefix and token-type choice as the other methods.
            if (applicationComponentAPI != null && "MyChart ".equals(orgsAudience)) {
                prefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!prefix.equals("MyChart ")){
                    tokenToUse = TokenType.OAuth2;
                }
            } else {
                prefix = "MyChart ";
            }
            // No authorization is set without a user. When set, it is the user's token of the
            // chosen type.
            if (user != null) {
                if (user.getUser() != null) {
                    String token = user.getUser().getToken(tokenToUse);
                    service.setAuthorization(prefix + token);
                }
            }

            // Locale, device ID and cookie headers from the user, and the website-name header from
            // the organization.
            if (user != null) {
                if(user.getUser() != null) {
                    service.addHeader("X-Epic-Locale", user.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", user.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(user.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", user.getUser().getSessionAffinityCookie());
                    }
                }
                if(user.getOrganization() != null){
                    service.addHeader("X-Epic-WebsiteName", user.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The user context is passed to the response processor, even when it is a
            // PatientContext.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, user));
            // Same four parameters, in the same order, as the other URL lookups.
            service.addParameter("Mode", mode);
            service.addParameter("WebsiteName", websiteName);
            service.addParameter("Access", access);
            service.addParameter("Parameters", parameters);
            return service;
        }
    }
}
