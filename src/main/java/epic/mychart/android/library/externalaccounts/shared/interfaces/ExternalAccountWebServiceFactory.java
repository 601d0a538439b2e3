/*
 * Supplies one lazily created ExternalAccountService whose three methods each build a configured
 * JSON web request to fetch, link or unlink an external account, without sending it. Every method
 * follows the same steps. It resolves the Interconnect base URL from the patient, then the user,
 * then the global UrlProvider, and adds a versioned path that contains the patient index. It then
 * sets the user agent and an authorization header whose token type comes from the application
 * component, and adds locale, device, cookie and website headers when the context has them.
 * Finally it adds its own parameters. The caller receives the IWebService and is responsible for
 * running it.
 */
package epic.mychart.android.library.externalaccounts.shared.interfaces;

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

import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice;

public class ExternalAccountWebServiceFactory {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ExternalAccountService _instance;

    public static ExternalAccountService getInstance() {
        if (_instance == null) {
            _instance = new ExternalAccountWebServices();
        }

        return _instance;
    }

    /**
     * Each method returns a new service object per call, so requests share no state apart from the
     * singletons they read.
     */
    private static class ExternalAccountWebServices implements ExternalAccountService {
        @Override
        public IWebService getExternalAccountInfo(PatientContext patientContext, String deviceIdentifier, String linkId, String devicePlatform) {
            IWebService<ExternalAccountInfoResponse> service = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();

            // The URL comes from the patient first. The user's URL is used when the patient gives
            // none or only whitespace, and UrlProvider is used last. A null patientContext goes
            // straight to UrlProvider.
            String url = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    url = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(url) && patientContext.getUser() != null) {
                    url = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The suffix is joined with no separator, so it extends the last segment of the base
            // URL rather than adding a new one.
            uriBuilder.encodedPath(url + "_2017");
            // When the patient implements IPEPatientIndex, the placeholder is replaced by its
            // index, so an index of 3 gives "3/Flowsheets/ExternalAccount/Info". Otherwise the
            // literal "{PatientIndex}" stays in the path. appendEncodedPath does not escape the
            // text it receives.
            uriBuilder.appendEncodedPath(patientContext != null &&
                    patientContext.getPatient() instanceof IPEPatientIndex ?
                    "{PatientIndex}/Flowsheets/ExternalAccount/Info".replace("{PatientIndex}",
                            ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "")
                    : "{PatientIndex}/Flowsheets/ExternalAccount/Info");
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Defaults to the legacy ticket with the "MyChart " prefix. When the application API
            // exists, its prefix is used, and the token type is legacy only if that prefix is
            // exactly "MyChart "; any other prefix, such as "Bearer ", selects OAuth2.
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationAPI != null) {
                authPrefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                tokenType = authPrefix.equals("MyChart ") ? TokenType.MyChartLegacyTicket : TokenType.OAuth2;
            }

            if (patientContext != null && patientContext.getUser() != null) {
                // The prefix and the token are joined directly, so the prefix must carry its own
                // trailing space. Without a user, no Authorization is set.
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    // The session affinity cookie is sent only when it is non-blank, so an empty
                    // value never produces an empty Cookie header.
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                // Checked separately from the user, so the website name is sent even when no user
                // is present.
                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed as JSON into ExternalAccountInfoResponse, and the processor
            // also receives the patient context.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ExternalAccountInfoResponse.class, patientContext));
            // These three values are the request body fields that identify which device and link
            // to look up.
            service.addParameter("DeviceID", deviceIdentifier);
            service.addParameter("LinkID", linkId);
            service.addParameter("DevicePlatform", devicePlatform);

            return service;
        }

        @Override
        public IWebService linkExternalAccount(PatientContext patientContext, LinkedDevice linkDevice) {
            // Built exactly like getExternalAccountInfo, but it targets the Link path and parses
            // into LinkExternalAccountResponse.
            IWebService<LinkExternalAccountResponse> service = new WebService<>(false);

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

            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            uriBuilder.encodedPath(url + "_2017");
            // Same patient-index substitution as for Info, with the Link endpoint.
            uriBuilder.appendEncodedPath(patientContext != null &&
                    patientContext.getPatient() instanceof IPEPatientIndex ?
                    "{PatientIndex}/Flowsheets/ExternalAccount/Link".replace("{PatientIndex}",
                            ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "")
                    : "{PatientIndex}/Flowsheets/ExternalAccount/Link");
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationAPI != null) {
                authPrefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // Same token selection as for Info: the legacy ticket only for the exact "MyChart
                // " prefix, OAuth2 otherwise.
                tokenType = authPrefix.equals("MyChart ") ? TokenType.MyChartLegacyTicket : TokenType.OAuth2;
            }

            if (patientContext != null && patientContext.getUser() != null) {
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, LinkExternalAccountResponse.class, patientContext));
            // The whole LinkedDevice object goes in as a single "Device" parameter, and the JSON
            // request processor turns it into the body.
            service.addParameter("Device", linkDevice);

            return service;
        }

        @Override
        public IWebService unlinkExternalAccount(PatientContext patientContext, String deviceId, String devicePlatform) {
            // Built like the other two, but it targets the Unlink path and parses into the plain
            // ExternalAccountResponse.
            IWebService<ExternalAccountResponse> service = new WebService<>(false);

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

            if (StringUtils.isNullOrWhiteSpace(url)) {
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            uriBuilder.encodedPath(url + "_2017");
            // Same patient-index substitution, with the Unlink endpoint.
            uriBuilder.appendEncodedPath(patientContext != null &&
                    patientContext.getPatient() instanceof IPEPatientIndex ?
                    "{PatientIndex}/Flowsheets/ExternalAccount/Unlink".replace("{PatientIndex}",
                            ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "")
                    : "{PatientIndex}/Flowsheets/ExternalAccount/Unlink");
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            String authPrefix = "MyChart ";
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            if (applicationAPI != null) {
                authPrefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                tokenType = authPrefix.equals("MyChart ") ? TokenType.MyChartLegacyTicket : TokenType.OAuth2;
            }

            if (patientContext != null && patientContext.getUser() != null) {
                // Authorization is set the same way as for Info and Link, and only when a user is
                // present.
                service.setAuthorization(authPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (patientContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ExternalAccountResponse.class, patientContext));
            // Unlike the info request, unlinking sends no LinkID, only the device identifier and
            // its platform.
            service.addParameter("DeviceID", deviceId);
            service.addParameter("DevicePlatform", devicePlatform);

            return service;
        }
    }
}
