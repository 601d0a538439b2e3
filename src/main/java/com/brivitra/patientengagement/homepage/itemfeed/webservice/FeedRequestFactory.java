/*
 * Builds the feed's web service calls: the item feed for every person, an item's action, and the
 * answer to an appointment offer. Each call is configured by prepare, which the explore-more audit
 * factory also uses. prepare picks the server address from the user or a default, fills the
 * patient index into the path, and sets the authorization, the session headers and the JSON
 * processors. The item feed call wraps its completion listener. It collects the organizations
 * whose linked accounts failed before the caller's listener runs, so getFailedOrganizations
 * already holds the new list inside that callback.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.FailedLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the home page feed's web service calls on the organization's Interconnect server: the
 * mixed item feed of every person, an item's action, and the answer to an appointment offer.
 */
public class FeedRequestFactory {

    /**
     * Created lazily by getInstance and shared by every caller for the life of the process.
     */
    private static FeedRequestFactory instance;

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized FeedRequestFactory getInstance() {
        if (instance == null) {
            instance = new FeedRequestFactory();
        }
        return instance;
    }

    /**
     * The item feed call; it also reports the linked organizations whose feed failed.
     */
    public static class ItemFeedWebService extends WebService<GetMixedItemFeedResponse> {
        private List<PEOrganizationInfo> failedOrganizations;

        ItemFeedWebService() {
            super(true);
        }

        @Override
        public IWebService<GetMixedItemFeedResponse> setCompleteListener(OnWebServiceCompleteListener<GetMixedItemFeedResponse> listener) {
            // The wrapper stores the failed organizations before it calls the caller's listener.
            // If setCompleteListener is never called, failedOrganizations stays null.
            return super.setCompleteListener(response -> {
                failedOrganizations = collectFailedOrganizations(response);
                listener.onWebServiceComplete(response);
            });
        }

        /**
         * The organizations of the last response whose links failed; null before a response or
         * when no subject reported its links.
         */
        @Nullable
        public List<PEOrganizationInfo> getFailedOrganizations() {
            return failedOrganizations;
        }

        /**
         * Returns null when there is no response or no subject list, and also when no subject
         * carries linked accounts. As soon as one subject has linked accounts, the result is a
         * list, possibly empty. For example, subject A with two failed links and subject B with no
         * linked accounts give a list of two organizations. A lone subject whose linked accounts
         * have no failed links gives an empty list.
         */
        private static List<PEOrganizationInfo> collectFailedOrganizations(@Nullable GetMixedItemFeedResponse response) {
            if (response == null || response.getSubjects() == null) {
                return null;
            }
            List<PEOrganizationInfo> failed = null;
            for (Subject subject : response.getSubjects()) {
                if (subject == null || subject.getLinkedAccounts() == null) {
                    continue;
                }
                if (failed == null) {
                    failed = new ArrayList<>();
                }
                List<FailedLink> failedLinks = subject.getLinkedAccounts().getFailedLinks();
                if (failedLinks != null) {
                    for (FailedLink link : failedLinks) {
                        failed.add(link.getOrganization());
                    }
                }
            }
            return failed;
        }
    }

    /**
     * The request becomes the posted body. The caller must attach its completion listener to get
     * the failed organizations recorded.
     */
    public ItemFeedWebService getItemFeed(UserContext userContext, GetItemFeedRequest request) {
        ItemFeedWebService webService = new ItemFeedWebService();
        prepare(webService, userContext, "_2020", "GetItemFeed", GetMixedItemFeedResponse.class);
        webService.setPostData(request);
        return webService;
    }

    /**
     * Performs an item's action on the server for the person of the context. The action is the
     * item's launch address without its scheme.
     */
    public IWebService<EmptyResponse> sendFeedItemAction(UserContext userContext, String action, boolean isExternalOrg, String organizationID) {
        WebService<EmptyResponse> webService = new WebService<>(true);
        // The placeholder becomes the patient's index, or -1 when the context has none.
        prepare(webService, userContext, "_2020", "{PatientIndex}/PerformFeedItemAction", EmptyResponse.class);
        // The action, the flag telling whether the item came from another organization, and that
        // organization's id go as request parameters.
        webService.addParameter("Action", action);
        webService.addParameter("IsExternal", isExternalOrg);
        webService.addParameter("OrganizationID", organizationID);
        return webService;
    }

    /**
     * Accepts or declines an earlier-appointment offer.
     */
    public IWebService<RespondToOfferResponse> respondToOffer(UserContext userContext, String offerId, boolean accept) {
        WebService<RespondToOfferResponse> webService = new WebService<>(true);
        // The offer id and the accept flag are sent as parameters; RespondToOfferResponse carries
        // the server's result.
        prepare(webService, userContext, "_2020", "{PatientIndex}/RespondToOffer", RespondToOfferResponse.class);
        webService.addParameter("OfferId", offerId);
        webService.addParameter("Accept", accept);
        return webService;
    }

    /**
     * Points a call at the Interconnect service of the given path (with the patient's index for
     * "{PatientIndex}", -1 without one) and adds the session's headers and the JSON processors.
     */
    public static <T> void prepare(WebService<T> webService, @Nullable UserContext userContext, String yearSuffix, String path, Class<T> responseClass) {
        // The user's own server address wins. The app-wide address from UrlProvider is used when
        // there is no user or the user's address is null or blank.
        String instanceUrl = null;
        if (userContext != null && userContext.getUser() != null) {
            instanceUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(instanceUrl)) {
            instanceUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        String patientIndex = "-1";
        // For example, a PatientContext whose patient has index 3 turns
        // "{PatientIndex}/RespondToOffer" into "3/RespondToOffer". Any other context, or a patient
        // that is not an IPEPatientIndex, gives "-1/RespondToOffer".
        if (userContext instanceof PatientContext && ((PatientContext) userContext).getPatient() instanceof IPEPatientIndex) {
            patientIndex = "" + ((IPEPatientIndex) ((PatientContext) userContext).getPatient()).getPatientIndex();
        }
        // The suffix is appended directly to the base address with no separator, then a slash and
        // the path: base + "_2020/3/RespondToOffer".
        webService.setUrl(instanceUrl + yearSuffix + "/" + path.replace("{PatientIndex}", patientIndex));
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

        // The default is the legacy ticket and its prefix. When the application component is
        // registered, its session ticket type supplies the prefix. Any prefix other than the
        // legacy one switches the token requested from the user to OAuth2.
        TokenType tokenType = TokenType.MyChartLegacyTicket;
        String prefix = tokenType.getAuthHeaderPrefix();
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null) {
            prefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
            if (!prefix.equals(TokenType.MyChartLegacyTicket.getAuthHeaderPrefix())) {
                tokenType = TokenType.OAuth2;
            }
        }
        // Without a user, the call goes out with no authorization and none of the session headers
        // below.
        if (userContext != null && userContext.getUser() != null) {
            webService.setAuthorization(prefix + userContext.getUser().getToken(tokenType));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            // The session affinity cookie is sent only when it is not null or blank.
            if (!StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie())) {
                webService.addHeader("Cookie", userContext.getUser().getSessionAffinityCookie());
            }
        }
        if (userContext != null && userContext.getOrganization() != null) {
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
        }
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response processor is given the user context along with the class to parse into.
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, userContext));
    }
}
