/*
 * Builds configured web service requests for three login endpoints through a lazily created
 * ILoginWebServiceAPI instance, and returns them without running them. Each method follows the
 * same sequence. It picks a root URL from the context's user, or else from UrlProvider, and
 * appends a versioned endpoint path. It sets the user agent and an Authorization header whose
 * prefix and token type come from the Application component. It adds locale, device, cookie and
 * website headers from the context, then attaches request and response processors. A null context
 * still yields a request, but against the app-wide root with no Authorization or context headers.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.GetOIDCFederatedLogoutResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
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

public class GeneratedLoginWebServiceAPI {

    /**
     * Creates the implementation on the first call and returns that same object on every later
     * call; the implementation holds no fields, so sharing it carries no state from one request to
     * the next.
     */
    @NonNull
    public static ILoginWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new LoginWebServiceAPIImpl();
        }
        return _instance;
    }

    /**
     * Cached implementation; it is null only until the first getApi call.
     */
    @Nullable
    private static ILoginWebServiceAPI _instance = null;

    /**
     * Each method builds its own WebService and Uri.Builder, so no two requests share mutable
     * objects.
     */
    private static class LoginWebServiceAPIImpl implements ILoginWebServiceAPI
    {
        @NonNull
        public IWebService<GetOIDCFederatedLogoutResponse> getFederatedOIDCLogout(@Nullable UserContext context) {
            IWebService<GetOIDCFederatedLogoutResponse> webService = new WebService<>(true);
            Uri.Builder uriBuilder = new Uri.Builder();

        //region Calculate Root Url
            String rootUrl = null;
            //region Calculate Context Root Url
            if (context != null) {
                if (StringUtils.isNullOrWhiteSpace(rootUrl)) {
                    if (context.getUser() != null) {
                        rootUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }
            //endregion

            //region Finalize Root Url
            if (StringUtils.isNullOrWhiteSpace(rootUrl)) {
                // Falls back to the app-wide Interconnect URL when there is no context, no user,
                // or a user URL that is null or blank.
                rootUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            //endregion
            //endregion

        //region Construct Url
            uriBuilder.encodedPath(rootUrl+"_2024");
            // The version suffix is joined directly to the root, and appendEncodedPath then adds a
            // slash before the endpoint; a root of base/ yields
            // base/_2024/authentication/getFederatedOIDCLogout. Both parts are passed as already
            // encoded, so nothing is escaped here.
            uriBuilder.appendEncodedPath("authentication/getFederatedOIDCLogout");

            webService.setUrl(uriBuilder.build().toString());
        //endregion

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // By default the legacy prefix is paired with the legacy ticket. When the Application
            // component exists, its session-ticket token type supplies the prefix, and any prefix
            // other than the default one switches the token to OAuth2. The header is the prefix
            // followed directly by the token, so the prefix must carry its own separator.
            TokenType ticketType = TokenType.MyChartLegacyTicket;
            String authorizationPrefix = "MyChart ";
            IApplicationComponentAPI appComp = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if(null != appComp) {
                authorizationPrefix = appComp.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authorizationPrefix.equals("MyChart ")) {
                    ticketType = TokenType.OAuth2;
                }
            }
            // Without a user, no Authorization header is set, even though a prefix was resolved.
            if (null != context) {
                if (null != context.getUser()) {
                    webService.setAuthorization(authorizationPrefix + context.getUser().getToken(ticketType));
                }
            }

        //region Add Headers
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    // Locale and device ID are added whenever a user exists, while the cookie is
                    // sent only when the session-affinity value is not blank.
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }

                // The website name depends only on the organization, so it is sent even when the
                // context has no user.
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
        //endregion
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The logout request uses the JSON request format, while both patient-access requests
            // use the Get format; all three parse JSON responses into their model class with the
            // same context.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetOIDCFederatedLogoutResponse.class, context));
            return webService;
        }

        /**
         * Follows the same build sequence as the logout request but uses the _2023 suffix, the
         * getFullPatientAccesses path and the Get request format; a root of base/ gives
         * base/_2023/getFullPatientAccesses.
         */
        @NonNull
        public IWebService<GetPatientAccessesResponse> getFullyFeaturedPatientAccesses(@Nullable UserContext context) {
            IWebService<GetPatientAccessesResponse> webService = new WebService<>(true);
            Uri.Builder uriBuilder = new Uri.Builder();

        //region Calculate Root Url
            String rootUrl = null;
            //region Calculate Context Root Url
            if (context != null) {
                if (StringUtils.isNullOrWhiteSpace(rootUrl)) {
                    if (context.getUser() != null) {
                        rootUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }
            //endregion

            //region Finalize Root Url
            if (StringUtils.isNullOrWhiteSpace(rootUrl)) {
                rootUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            //endregion
            //endregion

        //region Construct Url for Get
            uriBuilder.encodedPath(rootUrl+"_2023");
            uriBuilder.appendEncodedPath("getFullPatientAccesses");

            webService.setUrl(uriBuilder.build().toString());
        //endregion

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            TokenType ticketType = TokenType.MyChartLegacyTicket;
            String authorizationPrefix = "MyChart ";
            IApplicationComponentAPI appComp = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if(null != appComp) {
                authorizationPrefix = appComp.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authorizationPrefix.equals("MyChart ")) {
                    ticketType = TokenType.OAuth2;
                }
            }
            if (null != context) {
                if (null != context.getUser()) {
                    webService.setAuthorization(authorizationPrefix + context.getUser().getToken(ticketType));
                }
            }

        //region Add Headers
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }

                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
        //endregion
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPatientAccessesResponse.class, context));
            return webService;
        }

        /**
         * Unlike the other two requests, this one constructs WebService with false, adds no
         * version suffix, and sends two caller-supplied flags.
         */
        @NonNull
        public IWebService<GetPatientAccessesResponse> getPatientAccesses(@Nullable UserContext context, boolean useBlobResourceTicket, boolean getRemoteSubjects) {
            IWebService<GetPatientAccessesResponse> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

        //region Calculate Root Url
            String rootUrl = null;
            //region Calculate Context Root Url
            if (context != null) {
                if (StringUtils.isNullOrWhiteSpace(rootUrl)) {
                    if (context.getUser() != null) {
                        rootUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }
            //endregion

            //region Finalize Root Url
            if (StringUtils.isNullOrWhiteSpace(rootUrl)) {
                rootUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            //endregion
            //endregion

        //region Construct Url for Get
            uriBuilder.encodedPath("" + rootUrl);
            // The root is used without a suffix, so base/ gives base/patientAccesses.
            uriBuilder.appendEncodedPath("patientAccesses");

            webService.setUrl(uriBuilder.build().toString());
        //endregion

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            TokenType ticketType = TokenType.MyChartLegacyTicket;
            String authorizationPrefix = "MyChart ";
            IApplicationComponentAPI appComp = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if(null != appComp) {
                authorizationPrefix = appComp.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authorizationPrefix.equals("MyChart ")) {
                    ticketType = TokenType.OAuth2;
                }
            }
            if (null != context) {
                if (null != context.getUser()) {
                    webService.setAuthorization(authorizationPrefix + context.getUser().getToken(ticketType));
                }
            }

        //region Add Headers
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }

                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
        //endregion
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPatientAccessesResponse.class, context));
            // Both flags are added on every call, whether true or false, after the processors are
            // attached.
            webService.addParameter("useBlobResourceTicket", useBlobResourceTicket);
            webService.addParameter("getRemoteSubjects", getRemoteSubjects);
            return webService;
        }

    }
}
