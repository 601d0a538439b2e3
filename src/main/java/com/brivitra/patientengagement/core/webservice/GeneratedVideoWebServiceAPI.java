/*
 * Builds, without sending, web requests for three video endpoints: fetching a video link, logging
 * a view, and marking a video handled. getApi hands out one shared implementation. Each method
 * assembles its request the same way. It takes a base URL from the user or from the global
 * UrlProvider and appends "_2020", adds a path that carries the patient index, and sets the user
 * agent. It then sets an authorization value made of a prefix plus a user token, adds per-user
 * headers, attaches JSON processors that parse into VideoResponse, and adds Platform and Name
 * parameters. The three methods differ only in the endpoint segment, so a change to the shared
 * steps normally applies to all three.
 */
package com.brivitra.patientengagement.core.webservice;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

public class GeneratedVideoWebServiceAPI {
    private static IVideoWebServiceAPI _instance = null;

    /**
     * The implementation is created on the first call and reused afterwards.
     */
    public static IVideoWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new VideoWebServiceAPIImpl();
        }
        return _instance;
    }
    private static class VideoWebServiceAPIImpl implements IVideoWebServiceAPI {
        @Override
        public IWebService<VideoResponse> getVideoLink(UserContext iUserContext, String platform, String name) {
            // Each call returns a new, unsent WebService that the caller runs.
            IWebService<VideoResponse> webService = new WebService<>(true);

            Uri.Builder urlBuilder = new Uri.Builder();
            String instanceUrl = null;

            if (iUserContext != null && StringUtils.isNullOrWhiteSpace(instanceUrl) && iUserContext.getUser() != null) {
                // The user's own Interconnect URL takes priority over the global one.
                instanceUrl = iUserContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // Falls back to the UrlProvider base when the user has no URL or only a blank one.
            // "_2020" is appended with no slash, so a base B becomes B_2020.
            urlBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(instanceUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : instanceUrl) + "_2020");
            String urlTemplate = "{PatientIndex}/GetVideoLink";

            if (iUserContext != null && iUserContext instanceof PatientContext) {
                PatientContext patientContext = (PatientContext)iUserContext;

                // Only patients that implement IPEPatientIndex supply an index; index 7 gives
                // "7/GetVideoLink".
                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    urlTemplate = "{PatientIndex}/GetVideoLink".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex());
                }
            }

            // Any placeholder still left becomes -1, so a context that is not a patient gives
            // "-1/GetVideoLink". appendEncodedPath adds the separating slash, giving
            // B_2020/7/GetVideoLink.
            urlBuilder.appendEncodedPath(urlTemplate.replace("{PatientIndex}", "-1"));
            webService.setUrl(urlBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String token = "";
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            // When an application API is registered, its session-ticket token type supplies the
            // header prefix; any prefix other than the literal "MyChart " switches the user token
            // to OAuth2. Without the API, the legacy prefix is paired with the legacy ticket.
            if (applicationAPI != null && "MyChart ".equals("MyChart ")) {
                token = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!token.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            } else {
                if ("".equals("")) {
                    token = "MyChart ";
                }
            }

            // The prefix and the token are joined directly, so the prefix must carry its own
            // trailing space; with no user, no authorization is set.
            if (iUserContext != null && iUserContext.getUser() != null) {
                webService.setAuthorization(token + iUserContext.getUser().getToken(tokenType));
            }

            if (iUserContext != null) {
                if (iUserContext.getUser() != null) {
                    // The locale and device ID headers need a user; the cookie header is added
                    // only when the affinity cookie is not blank.
                    webService.addHeader("X-Epic-Locale", iUserContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", iUserContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(iUserContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", iUserContext.getUser().getSessionAffinityCookie());
                    }
                }

                // The website-name header depends only on the organization, not on the user.
                if (iUserContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", iUserContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor also receives the user context, alongside the VideoResponse
            // target type.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VideoResponse.class, iUserContext));
            // Platform and Name are added exactly as passed, with no check.
            webService.addParameter("Platform", platform);
            webService.addParameter("Name", name);
            return webService;
        }
        /**
         * Builds the same request as getVideoLink but targets the LogVideoView segment: patient
         * index 7 gives a path ending in 7/LogVideoView, and any other context gives
         * -1/LogVideoView.
         */
        @Override
        public IWebService<VideoResponse> logVideoView(UserContext iUserContext, String platform, String name) {
            IWebService<VideoResponse> webService = new WebService<>(true);

            Uri.Builder urlBuilder = new Uri.Builder();
            String instanceUrl = null;

            if (iUserContext != null && StringUtils.isNullOrWhiteSpace(instanceUrl) && iUserContext.getUser() != null) {
                instanceUrl = iUserContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(instanceUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : instanceUrl) + "_2020");
            String urlTemplate = "{PatientIndex}/LogVideoView";

            if (iUserContext != null && iUserContext instanceof PatientContext) {
                PatientContext patientContext = (PatientContext)iUserContext;

                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    // The same index rule applies as in getVideoLink; only the endpoint segment
                    // differs.
                    urlTemplate = "{PatientIndex}/LogVideoView".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex());
                }
            }

            urlBuilder.appendEncodedPath(urlTemplate.replace("{PatientIndex}", "-1"));
            webService.setUrl(urlBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String token = "";
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            // Token selection matches getVideoLink, so a prefix other than "MyChart " sends the
            // OAuth2 token.
            if (applicationAPI != null && "MyChart ".equals("MyChart ")) {
                token = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!token.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            } else {
                if ("".equals("")) {
                    token = "MyChart ";
                }
            }

            if (iUserContext != null && iUserContext.getUser() != null) {
                webService.setAuthorization(token + iUserContext.getUser().getToken(tokenType));
            }

            if (iUserContext != null) {
                if (iUserContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", iUserContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", iUserContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(iUserContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", iUserContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (iUserContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", iUserContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is still parsed as VideoResponse, like the other two calls.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VideoResponse.class, iUserContext));
            webService.addParameter("Platform", platform);
            webService.addParameter("Name", name);
            return webService;
        }
        /**
         * Builds the same request as getVideoLink but targets the SetVideoHandled segment: patient
         * index 7 gives 7/SetVideoHandled, and otherwise the path ends in -1/SetVideoHandled.
         */
        @Override
        public IWebService<VideoResponse> setVideoHandled(UserContext iUserContext, String platform, String name) {
            IWebService<VideoResponse> webService = new WebService<>(true);

            Uri.Builder urlBuilder = new Uri.Builder();
            String instanceUrl = null;

            if (iUserContext != null && StringUtils.isNullOrWhiteSpace(instanceUrl) && iUserContext.getUser() != null) {
                instanceUrl = iUserContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(instanceUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : instanceUrl) + "_2020");
            String urlTemplate = "{PatientIndex}/SetVideoHandled";

            if (iUserContext != null && iUserContext instanceof PatientContext) {
                PatientContext patientContext = (PatientContext)iUserContext;

                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    // The patient index is substituted here; any other context keeps the
                    // placeholder until the -1 replacement below.
                    urlTemplate = "{PatientIndex}/SetVideoHandled".replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex());
                }
            }

            urlBuilder.appendEncodedPath(urlTemplate.replace("{PatientIndex}", "-1"));
            webService.setUrl(urlBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String token = "";
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            if (applicationAPI != null && "MyChart ".equals("MyChart ")) {
                token = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!token.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            } else {
                if ("".equals("")) {
                    token = "MyChart ";
                }
            }

            if (iUserContext != null && iUserContext.getUser() != null) {
                // The authorization value is the same prefix-plus-token join as in the other two
                // methods, and it is skipped when there is no user.
                webService.setAuthorization(token + iUserContext.getUser().getToken(tokenType));
            }

            if (iUserContext != null) {
                if (iUserContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", iUserContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", iUserContext.getUser().getDeviceID());

                    if (!StringUtils.isNullOrWhiteSpace(iUserContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", iUserContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (iUserContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", iUserContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VideoResponse.class, iUserContext));
            // Takes the same Platform and Name parameters as the other two calls.
            webService.addParameter("Platform", platform);
            webService.addParameter("Name", name);
            return webService;
        }
    }
}
