/*
 * Builds JSON web-service calls for the hub's endpoints on the patient's server. Both public
 * methods go through create, which builds the URL from the user's server and the patient index and
 * sets the user agent. When a user is present, create also sets the authorization and device
 * headers. The caller runs the returned service, and the singleton itself holds no state.
 */
package com.brivitra.patientengagement.mychartnow;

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
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

/**
 * MyChartNow's services on the patient's Interconnect server ({@code _2017/{patient index}/
 * MyChartNow/...}): the encounter in progress, and a feature's badge.
 */
public final class MyChartNowServices {

    private static final MyChartNowServices INSTANCE = new MyChartNowServices();

    private MyChartNowServices() {
    }

    public static MyChartNowServices getInstance() {
        return INSTANCE;
    }

    public IWebService<NowInfo> getNowInfo(PatientContext patientContext) {
        return create(patientContext, "GetNowInfo", NowInfo.class);
    }

    /**
     * The badge of the feature (by its activity descriptor) for the encounter.
     */
    public IWebService<BadgeCountResponse> createWebService(String activity, PatientContext patientContext, String encounterId, String universalId) {
        // The badge request sends the activity, encounter ID and universal ID as parameters of
        // GetBadgeCount.
        WebService<BadgeCountResponse> webService = create(patientContext, "GetBadgeCount", BadgeCountResponse.class);
        webService.addParameter("Activity", activity);
        webService.addParameter("EncounterId", encounterId);
        webService.addParameter("UniversalId", universalId);
        return webService;
    }

    private static <T> WebService<T> create(PatientContext patientContext, String service, Class<T> responseClass) {
        WebService<T> webService = new WebService<>(true);
        // Prefers the user's UrlType.Interconnect URL and falls back to the app-wide one when that
        // is null or blank. The base is joined without adding a separator, so it must already end
        // with one.
        String instanceUrl = patientContext != null && patientContext.getUser() != null
                ? patientContext.getUser().getWebServiceUrl(UrlType.Interconnect) : null;
        if (StringUtils.isNullOrWhiteSpace(instanceUrl)) {
            instanceUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        // Uses the patient's index when the patient implements IPEPatientIndex, and -1 otherwise.
        // For example, index 3 with GetNowInfo gives the path _2017/3/MyChartNow/GetNowInfo after
        // the base.
        String patientIndex = patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex
                ? "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() : "-1";
        webService.setUrl(instanceUrl + "_2017/" + patientIndex + "/MyChartNow/" + service);
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        // Starts from the legacy ticket. When the application API is registered, its session
        // ticket type supplies the header prefix, and any prefix other than the legacy one makes
        // the token be requested as OAuth2.
        TokenType tokenType = TokenType.MyChartLegacyTicket;
        String prefix = tokenType.getAuthHeaderPrefix();
        IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (app != null) {
            prefix = app.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
            if (!prefix.equals(TokenType.MyChartLegacyTicket.getAuthHeaderPrefix())) {
                tokenType = TokenType.OAuth2;
            }
        }
        // Without a user, the request goes out with neither an authorization header nor a device
        // ID.
        if (patientContext != null && patientContext.getUser() != null) {
            webService.setAuthorization(prefix + patientContext.getUser().getToken(tokenType));
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
        }
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response processor parses JSON into the requested class and also receives the
        // patient context.
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, patientContext));
        return webService;
    }
}
