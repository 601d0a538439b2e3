/*
 * Builds configured web service objects for the infection-control endpoints. The static create
 * picks the root URL from the user or the global provider, appends the version, the patient index
 * and the path, chooses the token type and Authorization prefix, adds locale, device and website
 * headers when the context has them, and sets JSON request and response processors. Each instance
 * method calls it with version "_2021" and an "InfectionControl/" path, then adds its endpoint
 * parameters; getInstance creates one shared provider on first use.
 */
package com.brivitra.patientengagement.infectioncontrol.webservice;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.brivitra.patientengagement.infectioncontrol.models.CovidAdministeredVaccine;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidPDFResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncExternalCovidVaccinesResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryImmunizationRegistryResponse;

import java.util.List;

/**
 * Builds the infection-control web services: the COVID status, the vaccine-record PDF, the
 * immunization registry query and the sync of vaccines given at linked organizations. Each call
 * returns a new service, ready to run, on the patient's web service root.
 */
public class CovidPdfWebServiceProvider {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CovidPdfWebServiceProvider _instance;

    public static CovidPdfWebServiceProvider getInstance() {
        if (_instance == null) {
            _instance = new CovidPdfWebServiceProvider();
        }
        return _instance;
    }

    /**
     * Example: name "GetCovidStatus" becomes path "InfectionControl/GetCovidStatus" under version
     * "_2021".
     */
    private <T> WebService<T> create(@Nullable PatientContext context, @NonNull TokenType tokenType, @NonNull String name, @NonNull Class<T> responseClass) {
        return create(context, tokenType, "_2021", "InfectionControl/" + name, responseClass);
    }

    /**
     * The service for one patient endpoint "{version}/{patient index}/{path}", with the user's
     * token of the given type (the default is the session ticket). The care team's services are
     * built the same way.
     */
    public static <T> WebService<T> create(@Nullable PatientContext context, @NonNull TokenType tokenType, @NonNull String version,
                                           @NonNull String path, @NonNull Class<T> responseClass) {
        WebService<T> webService = new WebService<>(true);
        String rootUrl = null;
        // The user's own Interconnect URL comes first; the global UrlProvider is used when there
        // is no user or that URL is null or blank.
        if (context != null && context.getUser() != null) {
            rootUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(rootUrl)) {
            rootUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        // -1 when the context is null or its patient is not an IPEPatientIndex.
        int patientIndex = context != null && context.getPatient() instanceof IPEPatientIndex ? ((IPEPatientIndex) context.getPatient()).getPatientIndex() : -1;
        Uri.Builder uriBuilder = new Uri.Builder();
        // The version is joined straight onto the root without a separator, so the root must end
        // with "/". Example: root R, index 3, path "InfectionControl/GetCovidPdf" gives R +
        // "_2021/3/InfectionControl/GetCovidPdf".
        uriBuilder.encodedPath(rootUrl + version);
        uriBuilder.appendEncodedPath(patientIndex + "/" + path);
        webService.setUrl(uriBuilder.build().toString());
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

        // Worked cases: Default with an application component whose session prefix is "MyChart "
        // uses the legacy ticket; Default with any other prefix uses OAuth2 with that prefix;
        // Default without the component uses the legacy ticket with "MyChart ". A non-Default type
        // is used as it is, with its own prefix.
        TokenType ticketType = tokenType;
        String authorizationPrefix = "MyChart ";
        IApplicationComponentAPI appComp = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appComp != null) {
            authorizationPrefix = appComp.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
            if (tokenType == TokenType.Default) {
                ticketType = authorizationPrefix.equals("MyChart ") ? TokenType.MyChartLegacyTicket : TokenType.OAuth2;
            }
        } else if (tokenType == TokenType.Default) {
            ticketType = TokenType.MyChartLegacyTicket;
        }
        // Runs after the component lookup so that an explicit token type's prefix overrides the
        // session ticket's prefix.
        if (tokenType != TokenType.Default) {
            authorizationPrefix = tokenType.getAuthHeaderPrefix();
        }
        // Without a user no Authorization, locale or device header is added.
        if (context != null && context.getUser() != null) {
            webService.setAuthorization(authorizationPrefix + context.getUser().getToken(ticketType));
            webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        }
        if (context != null && context.getOrganization() != null) {
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        }
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response processor also receives the patient context.
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, context));
        return webService;
    }

    /**
     * The only endpoint here whose caller chooses the token type; the others always pass Default.
     */
    @NonNull
    public IWebService<CovidStatus> getCovidStatus(@Nullable PatientContext patientContext, @NonNull TokenType tokenType) {
        return create(patientContext, tokenType, "GetCovidStatus", CovidStatus.class);
    }

    /**
     * @param isExternal     whether the document belongs to a linked organization
     * @param organizationId the organization whose record the PDF shows
     */
    @NonNull
    public IWebService<GetCovidPDFResponse> getCovidPdf(@Nullable PatientContext patientContext, boolean isExternal, @Nullable String organizationId) {
        // The PDF request always uses the Default token and sends the external flag and
        // organization id as parameters.
        WebService<GetCovidPDFResponse> webService = create(patientContext, TokenType.Default, "GetCovidPdf", GetCovidPDFResponse.class);
        webService.addParameter("IsExternal", isExternal);
        webService.addParameter("OrganizationID", organizationId);
        return webService;
    }

    /**
     * @param upload true to share the patient's vaccines with the registry, false to query it (or
     *               poll the running query), which adds the vaccines it finds to the chart
     */
    @NonNull
    public IWebService<QueryImmunizationRegistryResponse> queryImmunizationRegistry(@Nullable PatientContext patientContext, boolean upload) {
        // Upload picks between sharing the vaccines and querying the registry; the endpoint itself
        // stays the same.
        WebService<QueryImmunizationRegistryResponse> webService = create(patientContext, TokenType.Default, "QueryImmunizationRegistry", QueryImmunizationRegistryResponse.class);
        webService.addParameter("Upload", upload);
        return webService;
    }

    @NonNull
    public IWebService<QueryAndSyncExternalCovidVaccinesResponse> queryAndSyncExternalCovidVaccines(@Nullable PatientContext patientContext, boolean upload,
                                                                                                  boolean sync, boolean query, boolean isNewRequest,
                                                                                                  @Nullable List<CovidAdministeredVaccine> vaccinesToSync,
                                                                                                  boolean reconciliationRequested) {
        // Each flag and the vaccine list go to addParameter as given, so the caller sets every
        // mode flag for each request.
        WebService<QueryAndSyncExternalCovidVaccinesResponse> webService = create(patientContext, TokenType.Default, "QueryAndSyncExternalCovidVaccines", QueryAndSyncExternalCovidVaccinesResponse.class);
        webService.addParameter("Upload", upload);
        webService.addParameter("Sync", sync);
        webService.addParameter("Query", query);
        webService.addParameter("IsNewRequest", isNewRequest);
        webService.addParameter("VaccinesToSync", vaccinesToSync);
        webService.addParameter("ReconciliationRequested", reconciliationRequested);
        return webService;
    }
}
