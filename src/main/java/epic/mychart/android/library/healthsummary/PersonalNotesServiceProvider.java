/*
 * Builds the web service requests that fetch and save a patient's personal notes. getService hands
 * out a single implementation, created lazily. Both of its methods choose the server URL from the
 * patient first, then the user, then the app-wide URL provider, and append a versioned segment and
 * the patient index. They then attach user agent, authorization, locale, device, cookie and
 * website headers taken from the patient context. The two methods differ only in the path, the
 * response class and the request parameter, and each returns the configured request without
 * sending it.
 */
package epic.mychart.android.library.healthsummary;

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

public class PersonalNotesServiceProvider {
    private static PersonalNotesService service;

    /**
     * The first call creates the implementation, and every later call returns that same instance.
     */
    public static PersonalNotesService getService() {
        if(service == null) {
            service = new PersonalNotesServiceImpl();
        }

        return service;
    }

    private static class PersonalNotesServiceImpl implements PersonalNotesService {
        @Override
        public IWebService getPersonalNotes(PatientContext patientContext, PersonalNoteType personalNoteType) {
            IWebService webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // The patient's own URL takes priority; the user's URL is used only when the patient's
            // is null or blank. With no patient context, both stay null.
            String patientWebServiceUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    patientWebServiceUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(patientWebServiceUrl) && patientContext.getUser() != null) {
                    patientWebServiceUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // A blank URL falls back to the URL provider's default, and "_2023" is appended either
            // way, so a base ending in "/api" becomes "/api_2023".
            uriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(patientWebServiceUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) :
                    patientWebServiceUrl) +  "_2023");
            // For a patient that has an index, the placeholder is replaced, so patient index 4
            // gives the segment "4/getPersonalNotes"; otherwise the placeholder text is sent as
            // written.
            uriBuilder.appendEncodedPath(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex ? "{PatientIndex}/getPersonalNotes".replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "") :
                    "{PatientIndex}/getPersonalNotes");
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Set up required authorization information
            IApplicationComponentAPI appComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // The ticket token type and its prefix are the defaults. An application component
            // whose session token type uses any other header prefix switches to the OAuth2 token,
            // and the prefix and token are joined into the authorization header.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authType = "MyChart ";
            if (appComponent != null) {
                authType = appComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authType.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // Without a user, no authorization header is set at all.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization(authType + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    // Locale and device ID headers are sent whenever a user exists; unlike the
                    // cookie below, their values get no blank check.
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    // Check if Cookie ID is not null or empty then send it back to server as cookie header
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }

                }

                // The website name header depends only on the organization, so it can be sent even
                // when there is no user.
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed from JSON into GetPersonalNotesResponse, and the patient
            // context is passed to the processor.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPersonalNotesResponse.class, patientContext));
            // The note type is added as the request parameter named NoteType, which the JSON
            // request processor serializes.
            webService.addParameter("NoteType", personalNoteType);

            return webService;
        }

        /**
         * Follows getPersonalNotes step for step, differing only in the savePersonalNotes path,
         * the SavePersonalNotesResponse parser and the PersonalNotesInfo parameter. Any change to
         * the URL, authorization or header rules has to be made in both methods.
         */
        @Override
        public IWebService savePersonalNotes(PatientContext patientContext, PersonalNotesInfo notesInfo) {
            IWebService webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            String patientWebServiceUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    patientWebServiceUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(patientWebServiceUrl) && patientContext.getUser() != null) {
                    patientWebServiceUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            uriBuilder.encodedPath((StringUtils.isNullOrWhiteSpace(patientWebServiceUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) :
                    patientWebServiceUrl) +  "_2023");
            uriBuilder.appendEncodedPath(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex ? "{PatientIndex}/savePersonalNotes".replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "") :
                    "{PatientIndex}/savePersonalNotes");
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Set up required authorization information
            IApplicationComponentAPI appComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authType = "MyChart ";
            if (appComponent != null) {
                authType = appComponent.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!authType.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization(authType + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    // Check if Cookie ID is not null or empty then send it back to server as cookie header
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }

                }

                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SavePersonalNotesResponse.class, patientContext));
            // The whole notes info object goes in as a single parameter for the JSON request
            // processor to serialize.
            webService.addParameter("PersonalNotesInfo", notesInfo);

            return webService;
        }
    }
}
