/*
 * Loads the home-page item feed into a LiveData, keeps it fresh in response to local broadcasts,
 * and forwards what the user does with feed cards either to local component APIs or to the server.
 * A FeedFetcher (by default the inner ItemFeedLoader) runs the web requests, and fetchFeed's
 * callbacks clean, filter and check the result before publishItems orders it around the selected
 * person and posts it. A LoadingStatus field shared by every path gates the work: a new fetch
 * starts only when none is LOADING, and callbacks arriving after CANCELED are dropped. Broadcasts
 * that arrive while nobody observes the feed only mark a pending reload, which refreshIfPending
 * later runs with the stored user context.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI.SecondaryLoginMethod;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreAuditFactory;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.NotificationPreferencesFeedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class ItemFeedLiveModel extends LiveModel implements FeedLiveData.FeedRefreshable {
    /**
     * Created lazily by loadFeedData or publishItems; fetchFeed calls setValue on it directly, so
     * it must exist before any fetch.
     */
    private FeedLiveData feedData;
    /**
     * Holds the user context only between deferLoad and the next fetchFeed, which clears it, so
     * refreshIfPending reloads for the context of the last deferred broadcast.
     */
    private UserContext userContext;
    private BroadcastReceiver invalidationReceiver;
    private BroadcastReceiver accessesReceiver;
    private IPEPerson person;
    private List<IPEPerson> persons;
    /**
     * Set by deferLoad and cleared at the start of every fetchFeed; refreshIfPending fetches only
     * while it is true.
     */
    private boolean pendingReload;
    /**
     * Cleared by the failed-organizations callback when the set of failed organizations grows or
     * either list is null; otherwise it keeps whatever setOrganizationsPending last stored.
     */
    private boolean organizationsPending = false;
    /**
     * One-shot flag: the next patient-accesses broadcast seen with active observers fetches at
     * once and then resets it to false.
     */
    private boolean forceReload = false;
    /**
     * Last failed-organization list reported by the web service, compared against the next report
     * to detect newly failed organizations.
     */
    private List<PEOrganizationInfo> failedOrganizations;
    private boolean refreshPending = false;//indicate that a background refresh call will be triggered

    /**
     * Receivers and feed data are set up later by observeFeed, not here.
     */
    public ItemFeedLiveModel(Application application) {
        super(application);
    }

    /**
     * Interface specifying a method that is notified when multi-context failures are reported.
     */
    public interface FailedOrganizationsListener {
        /**
         * Called by the loader before the feed's complete listener, so the model's failed list is
         * updated before the feed is published.
         */
        void onFailedOrganizations(List<PEOrganizationInfo> organizations);
    }
    /**
     * Interface for observers listening to changes for the feed.
     */
    public interface FeedObserver extends Observer {
        /**
         * Receives the whole current feed list and the item just taken out of it; removeFeedItem
         * calls this directly because it changes the list in place without calling setValue.
         */
        void onFeedChanged(Object newSubjects, Object removed);
    }

    /**
     * Interface for fetching the feed.
     */
    public interface FeedFetcher {
        /**
         * Implementations run the request and report back through exactly one of the complete or
         * error listeners; fetchFeed's handlers treat a null exception as a plain failure.
         */
        void requestFeed(UserContext userContext,
                         GetItemFeedRequest request,
                         OnWebServiceCompleteListener completeListener,
                         OnWebServiceErrorListener errorListener,
                         FailedOrganizationsListener failedOrganizationsListener);

        void sendItemAction(IPEPerson person,
                            String action,
                            OnWebServiceCompleteListener onCompleteListener,
                            OnWebServiceErrorListener onErrorListener,
                            FeedItem feedItem);
    }

    /**
     * Default fetcher that builds requests through FeedRequestFactory and ExploreMoreAuditFactory
     * using the organization context held by ContextProvider.
     */
    private class ItemFeedLoader implements FeedFetcher {

        @Override
        public void requestFeed(UserContext userContext,
                                GetItemFeedRequest request,
                                OnWebServiceCompleteListener completeListener,
                                OnWebServiceErrorListener errorListener,
                                FailedOrganizationsListener failedOrganizationsListener) {
            // Without an organization that offers the HOME_PAGE feature no request is sent and the
            // error listener gets null, which makes fetchFeed publish the error card.
            if (userContext.getOrganization() != null
                    && userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                FeedRequestFactory.ItemFeedWebService webService = FeedRequestFactory.getInstance()
                                                          .getItemFeed(userContext, request);

                // Wraps the caller's listener so the failed organizations are reported first and
                // the feed second, letting fetchFeed's failed-organization handler see the new
                // list before publishing.
                OnWebServiceCompleteListener multiContextCompleteListener = new OnWebServiceCompleteListener<GetMixedItemFeedResponse>() {
                    @Override
                    public void onWebServiceComplete(GetMixedItemFeedResponse mixedItemFeedResponse) {
                        // Notify the listener of failed orgs
                        failedOrganizationsListener.onFailedOrganizations(webService.getFailedOrganizations());
                        completeListener.onWebServiceComplete(mixedItemFeedResponse);
                    }
                };

                webService.setCompleteListener(multiContextCompleteListener).setErrorListener(errorListener).run();
            } else {
                errorListener.onWebServiceError(null);
            }
        }

        @Override
        public void sendItemAction(IPEPerson person,
                                   String action,
                                   OnWebServiceCompleteListener onCompleteListener,
                                   OnWebServiceErrorListener onErrorListener,
                                   FeedItem feedItem) {
            // Returns without calling either listener when there is no organization context or no
            // user list, so callers get no callback at all in that case.
            ContextProvider contextProvider = ContextProvider.get();
            OrganizationContext context = contextProvider.getContext();

            if (context == null || context.getUsers() == null) {
                return;
            }

            UserContext userContext = getCurrentUserContext();
            IPEOrganization organization = (userContext != null) ? userContext.getOrganization() : null;
            if (organization != null && organization.isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                UserContext patientContext;

                // Patient actions go through a context built for that patient; any other person
                // type uses the current user's context.
                if (person instanceof IPEPatient) {
                    patientContext = contextProvider.getContext(
                            userContext.getOrganization(),
                            userContext.getUser(),
                            (IPEPatient) person);
                } else {
                    patientContext = userContext;
                }

                // strip the "epichttp://" scheme
                action = action.startsWith("epichttp://") ? action.substring(11) : "";

                // Items without external-organization information are sent as internal with an
                // empty organization ID; actions lacking the scheme prefix are sent as an empty
                // string.
                boolean isExternalOrg = feedItem.getCareEverywhereInformation() != null && feedItem.getCareEverywhereInformation().isExternal();
                String organizationID = feedItem.getCareEverywhereInformation() != null
                        ? feedItem.getCareEverywhereInformation().getOrganizationID()
                        : "";

                FeedRequestFactory.getInstance()
                                  .sendFeedItemAction(patientContext,
                                                                    action,
                                                                    isExternalOrg,
                                                                    organizationID)
                                  .setCompleteListener(onCompleteListener)
                                  .setErrorListener(onErrorListener)
                                  .run();
            }
        }

        /**
         * Audits which explore-more popups were shown; it silently does nothing without a person,
         * an item, a user in the organization context, or the EXPLORE_MORE_AUDITING feature.
         */
        public void auditExploreMoreView(IPEPerson person,
                                          ExploreMoreGroupItem item) {
            if (person == null || item == null) {
                return;
            }
            ContextProvider contextProvider = ContextProvider.get();
            OrganizationContext context = contextProvider.getContext();

            if (context == null || context.getOrganization() == null || context.getUsers() == null || context.getUsers().size() <= 0) {
                return;
            }
            UserContext userContext = getCurrentUserContext();
            if (userContext == null || userContext.getOrganization() == null || !userContext.getOrganization().isFeatureAvailable(SupportedFeature.EXPLORE_MORE_AUDITING)) {
                return;
            }

            // Only non-blank audit IDs are sent, so a group whose items all lack IDs yields a
            // request with an empty list.
            ArrayList<String> popups = new ArrayList<>();
            for (ExploreMoreItem exploreMoreItem : item.getItems()) {
                if (!StringUtils.isNullOrWhiteSpace(exploreMoreItem.getAuditId())) {
                    popups.add(exploreMoreItem.getAuditId());
                }
            }
            AuditExploreMoreViewRequest request = new AuditExploreMoreViewRequest(popups);
            // Users are audited under their own context; every other person is cast to IPEPatient
            // and audited under a patient context built from the organization and first user.
            if (person instanceof IPEUser) {
                ExploreMoreAuditFactory.getInstance()
                                       .auditExploreMoreView(userContext, request).run();
            } else {
                PatientContext patientContext = contextProvider.getContext(
                        context.getOrganization(),
                        userContext.getUser(),
                        (IPEPatient) person);

                ExploreMoreAuditFactory.getInstance()
                                        .auditExploreMoreView(patientContext, request).run();
            }
        }
    }

    /**
     * Returns the feed data, when it is first requested, the loader will populate it.
     * @param context The context being loaded in
     * @param userContext the user context in the current feed
     * @return The data for the feed.
     */
    public LiveData observeFeed(Context context, UserContext userContext) {
        // The create methods store the receiver in the field, so this null check registers each
        // receiver once per model; both keep the user context given on the first call.
        if (invalidationReceiver == null) {
            BroadcastManager.registerLocalReceiver(
                    getApplication(),
                    createInvalidationReceiver(userContext),
                    "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED");
        }

        if (accessesReceiver == null) {
            BroadcastManager.registerLocalReceiver(
                    getApplication(),
                    createAccessesReceiver(userContext),
                    "patientAccessesUpdated");
        }

        // A fetch starts only on the first call, when feedData is still null; later calls return
        // the existing LiveData.
        return loadFeedData(context, userContext, new ItemFeedLoader());
    }

    @Override
    public void refreshIfPending() {
        if (pendingReload) {
            fetchFeed(getApplication(), userContext, new ItemFeedLoader(), true);
        }
    }

    /**
     * Setting CANCELED before publishing the error card makes the callbacks of any request still
     * in flight return early instead of overwriting it.
     */
    public void cancelLoading() {
        setLoadingStatus(LoadingStatus.CANCELED);
        showFeedError();
    }

    @Override
    protected void onCleared() {
        // Receivers are registered on the application context, so they must be removed here or
        // they would outlive this model.
        super.onCleared();
        unregisterInvalidationReceiver();
        unregisterAccessesReceiver();
    }

    /**
     * loads a feed error into view
     */
    private void showFeedError() {
        // Publishes through publishItems, so the single error subject still goes through ordering
        // and person filtering before it is shown.
        List<FeedItem> errorItem = new ArrayList<>();
        errorItem.add(new ErrorFeedItem(ErrorFeedItem.ErrorType.feedFailure));
        Subject errorSubject = new Subject(null, errorItem);
        List<Subject> subject = new ArrayList<>();
        subject.add(errorSubject);
        publishItems(subject);
    }

    /**
     * Notify this destroying view model to unregister the invalidation receiver which is no longer needed.
     */
    private synchronized void unregisterInvalidationReceiver() {
        if (invalidationReceiver != null) {
            BroadcastManager.unregisterReceiver(getApplication(), invalidationReceiver);
            invalidationReceiver = null;
        }
    }

    /**
     * Notify this destroying view model to unregister the patient accesses receiver which is no longer needed.
     */
    private synchronized void unregisterAccessesReceiver() {
        if (accessesReceiver != null) {
            BroadcastManager.unregisterReceiver(getApplication(), accessesReceiver);
            accessesReceiver = null;
        }
    }

    public boolean isOrganizationsPending() {
        return organizationsPending;
    }

    public void setOrganizationsPending(boolean pending) {
        this.organizationsPending = pending;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * Creates a receiver that can re-fetch the feed.
     */
    private synchronized BroadcastReceiver createAccessesReceiver(final UserContext userContext) {
        // Reuses an existing receiver, so only the user context captured by the first call is ever
        // used.
        if (accessesReceiver == null) {
            accessesReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action != null && action.equals("patientAccessesUpdated")) {
                        onPatientAccessesUpdated(context, userContext);
                    }
                }
            };
        }
        return accessesReceiver;
    }

    /**
     * With active observers, a forced reload or a person whose feature load FAILED fetches now
     * with no mismatch retry; otherwise the reload waits and refreshPending tells callers a
     * background refresh is due.
     */
    private void onPatientAccessesUpdated(final Context context, final UserContext userContext) {
        // Without observers the change is only recorded; refreshIfPending or the next invalidation
        // performs the fetch.
        if (feedData != null && feedData.hasActiveObservers()) {
            if (forceReload
                    || person.getFeatureLoadStatus().equals(IAuthenticationComponentAPI.FeatureLoadStatus.FAILED)) {
                fetchFeed(context, userContext, new ItemFeedLoader(), false);
                forceReload = false;
            } else {
                deferLoad(context, userContext);
                refreshPending = true;
            }
        } else {
            deferLoad(context, userContext);
        }
    }

    /**
     * Creates a receiver that can re-fetch the feed.
     */
    private synchronized BroadcastReceiver createInvalidationReceiver(final UserContext userContext) {
        // Same lazy creation as the accesses receiver; the broadcast action string must match the
        // one used at registration.
        if (invalidationReceiver == null) {
            invalidationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action != null && action.equals("com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED")) {
                        reloadIfObserved(context, userContext);
                    }
                }
            };
        }
        return invalidationReceiver;
    }

    /**
     * Marks the feed for a later reload.
     * @param context The context
     * @param userContext The user context to reload the feed for
     */
    private void deferLoad(Context context, UserContext userContext) {
        // The context argument is unused; only the flag and the user context are kept for
        // refreshIfPending.
        pendingReload = true;
        this.userContext = userContext;
    }

    /**
     * Initiates a load of the feed if an observer is present, otherwise defers it.
     * @param context The context
     * @param userContext The user context to load the feed for
     */
    private void reloadIfObserved(Context context, UserContext userContext) {
        // Observed feeds reload immediately with one retry allowed on a subject-count mismatch.
        if (feedData != null && feedData.hasActiveObservers()) {
            fetchFeed(context, userContext, new ItemFeedLoader(), true);
        } else {
            deferLoad(context, userContext);
        }
    }

    /**
     * Loads feed data, if not already loaded then the request is made.
     * @param context The application context.
     * @param userContext the user context to load the feed for.
     * @param feedFetcher Delegate for feed fetching functions.
     * @return The feed data.
     */
    public LiveData loadFeedData(final Context context, final UserContext userContext, final FeedFetcher feedFetcher) {
        // Callers that pass their own FeedFetcher only affect the first load; later reloads
        // triggered by broadcasts always use ItemFeedLoader.
        if (feedData == null) {
            feedData = new FeedLiveData(this);
            fetchFeed(context, userContext, feedFetcher, false);
        }
        return feedData;
    }

    /**
     * Initiates the fetch of the feed unless a load is already in progress.
     * @param context The application context
     * @param userContext the user context to load the feed for.
     * @param feedFetcher Delegate for feed fetching functions.
     * @param retryOnMismatch If <tt>true</tt>, the feed is fetched once more when the number of subjects
     *                        doesn't match the person list, otherwise loading is canceled.
     */
    private void fetchFeed(final Context context, final UserContext userContext, final FeedFetcher feedFetcher, boolean retryOnMismatch) {
        // Ignoring calls while LOADING keeps at most one request in flight; requests arriving
        // meanwhile are dropped, not queued.
        if (getLoadingStatus() == LoadingStatus.LOADING) {
            return;
        }

        pendingReload = false;

        // Clearing the stored context means a later refreshIfPending without a new deferLoad
        // fetches with a null user context.
        this.userContext = null;

        setLoadingStatus(LoadingStatus.LOADING);
        // Observers briefly see an empty list while the request runs.
        feedData.setValue(new LinkedList<Subject>());
        feedFetcher.requestFeed(userContext,
                                buildFeedRequest(context, userContext),
                                new OnWebServiceCompleteListener<GetMixedItemFeedResponse>() {
                                    @Override
                                    public void onWebServiceComplete(GetMixedItemFeedResponse parsedData) {
                                        // A request canceled through cancelLoading must not
                                        // replace the error card already shown.
                                        if (getLoadingStatus() == LoadingStatus.CANCELED) {
                                            return;
                                        }

                                        setLoadingStatus(LoadingStatus.SUCCESS);

                                        List<Subject> feedItems = parsedData.getSubjects();

                                        // Drop null subjects and null feed items
                                        if (feedItems != null) {
                                            // Iterates backwards so removing an index does not
                                            // shift the elements still to be checked.
                                            for (int i = feedItems.size() - 1; i >= 0; i--) {
                                                if (feedItems.get(i) == null) {
                                                    feedItems.remove(i);
                                                } else {
                                                    for (int j = feedItems.get(i).getFeedItems().size() - 1;
                                                                                           j >= 0; j--) {
                                                        if (feedItems.get(i).getFeedItems().get(j) == null) {
                                                            feedItems.get(i).getFeedItems().remove(j);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            feedItems = new ArrayList<>();
                                        }
                                        refreshPending = false;

                                        if (userContext != null) {
                                            List<IPEPerson> parsedHiddenPersonList = userContext.getPersonList();
                                            // Removes subjects whose person ID matches nobody in
                                            // the user's person list; a subject with a null ID is
                                            // kept unless that list is empty.
                                            feedItems.removeIf(subject -> parsedHiddenPersonList != null && userContext.getPersonList().stream()
                                                                                                                   .noneMatch(person -> subject.getPersonId() == null ||
                                                                                                                                                        Objects.equals(person.getIdentifier(),
                                                                                                                                                                       subject.getPersonId())));

                                            // Example: three persons but two subjects left after
                                            // filtering. On a reload path fetchFeed runs once more
                                            // with retry off (status is already SUCCESS, so it is
                                            // not skipped); a second mismatch cancels and shows
                                            // the error card.
                                            if (parsedHiddenPersonList != null && feedItems.size() != parsedHiddenPersonList.size()) {
                                                if (retryOnMismatch) {
                                                    fetchFeed(context, userContext, feedFetcher, false);
                                                } else {
                                                    cancelLoading();
                                                }
                                                return;
                                            }
                                        }

                                        publishItems(feedItems);
                                    }
                                },
                                new OnWebServiceErrorListener() {
                                    @Override
                                    public void onWebServiceError(WebServiceFailedException e) {
                                        if (getLoadingStatus() == LoadingStatus.CANCELED) {
                                            return;
                                        }

                                        // Only the source exception's stack trace is printed; the
                                        // user sees the generic feed failure card.
                                        setLoadingStatus(LoadingStatus.FAILURE);
                                        if (e != null && e.getSourceException() != null) {
                                            e.getSourceException().printStackTrace();
                                        }
                                        showFeedError();
                                    }
                                }, new FailedOrganizationsListener() {
                                    @Override
                                    public void onFailedOrganizations(List<PEOrganizationInfo> failedOrgs) {
                                        if (getLoadingStatus() == LoadingStatus.CANCELED) {
                                            return;
                                        }
                                        // Example: previously failed A, now A and B; B is new, so
                                        // organizationsPending becomes false. Previously A and B,
                                        // now only A: nothing new, and the flag keeps its value.
                                        if (failedOrgs != null && failedOrganizations != null) {
                                            for (PEOrganizationInfo tentativeFailedOrg : failedOrgs) {
                                                boolean alreadyFailed = false;
                                                for (PEOrganizationInfo failedOrg : failedOrganizations) {
                                                    if (failedOrg.getOrganizationID()
                                                                 .equals(tentativeFailedOrg.getOrganizationID())) {
                                                        alreadyFailed = true;
                                                    }
                                                }
                                                if (!alreadyFailed) {
                                                    //new failed organization
                                                    organizationsPending = false;
                                                    break;
                                                }
                                            }
                                        } else {
                                            organizationsPending = false;
                                        }
                                        failedOrganizations = failedOrgs;
                                    }
                                });
    }

    /**
     * Collects device-side state from component APIs and server-side organization data into the
     * GetItemFeedRequest the server uses to pick cards; each missing component API leaves its
     * value at the default.
     */
    private GetItemFeedRequest buildFeedRequest(Context context, UserContext userContext) {
        // gather local data
        List<SecondaryLoginMethod> availableSecondaryLoginMethods = new ArrayList<>();
        IMyChartRefComponentAPI myChartRefComponentAPI;
        String monitoredAppointmentCSN = null;
        HealthConnectBackgroundAccessStatus healthConnectBackgroundAccessStatus = HealthConnectBackgroundAccessStatus.UNKNOWN;
        boolean showAppReviewCard = false;

        myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                                                             .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        if (myChartRefComponentAPI != null) {
            availableSecondaryLoginMethods = myChartRefComponentAPI.getAvailableSecondaryLoginMethodsToSetUp(context);
            monitoredAppointmentCSN = myChartRefComponentAPI.getMonitoredAppointmentCSN(context);
            showAppReviewCard = myChartRefComponentAPI.shouldDisplayAppReviewCard();

            // Once the background-access card is dismissed, the status stays UNKNOWN and is not
            // read.
            if (!myChartRefComponentAPI.getHealthConnectBackgroundAccessCardDismissed()) {
                healthConnectBackgroundAccessStatus = myChartRefComponentAPI.getHealthConnectBackgroundAccessStatus();

                //Even with the Health Connect background access granted, check whether the card still needs to be displayed:
                //set the status (when needed) either to POWER_SAVER_MODE or APP_HIBERNATION_ENABLED
                if (healthConnectBackgroundAccessStatus == HealthConnectBackgroundAccessStatus.GRANTED) {
                    // Example: access GRANTED, power saver on and the package not exempt from
                    // battery optimizations gives POWER_SAVER_MODE; otherwise, with the
                    // hibernation onboarding feature and no exemption, APP_HIBERNATION_ENABLED.
                    // Any exception is logged and leaves the status at GRANTED.
                    try {
                        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        IPEOrganization organization = userContext.getOrganization();

                        if (powerManager != null && powerManager.isPowerSaveMode() && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                            healthConnectBackgroundAccessStatus = HealthConnectBackgroundAccessStatus.POWER_SAVER_MODE;
                        } else if (organization != null && organization.isFeatureAvailable(SupportedFeature.APP_HIBERNATION_ONBOARDING)) {
                            if (!myChartRefComponentAPI.isAppExemptedFromHibernation(context)) {
                                healthConnectBackgroundAccessStatus = HealthConnectBackgroundAccessStatus.APP_HIBERNATION_ENABLED;
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("MyChart", ex.toString());
                    }
                }
            }
        }

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                                                                              .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        String editCapabilityFlags = "";

        String myChartUrl = applicationComponentAPI != null ? applicationComponentAPI.getAppDisplayName(context) : "";

        // Get myChartNow comp api
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                                                                              .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // Available contexts are joined with commas, or empty when that component API is missing.
        String myChartNowAvailabilities = myChartNowComponentAPI == null ? "" : TextUtils.join(",", myChartNowComponentAPI.getMyChartNowAvailableContexts());

        // gather server data
        if (userContext != null && userContext.getOrganization() != null) {
            // Get organization's website name
            editCapabilityFlags = userContext.getOrganization().getWebsiteName();
        }

        // Check whether messaging access is not allowed for the first patient
        boolean hasNewMOAMessages = false;
        IMessagingComponentAPI messagingComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                                                                               .get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
        PatientContext patientContext = null;
        // Only the first patient of the user is checked, and the flag is set when access to those
        // messages is anything but ACCESS_ALLOWED.
        if (userContext != null && userContext.getPatients() != null && userContext.getPatients().size() > 0) {
            IPEPatient patient = userContext.getPatients().get(0);
            patientContext = ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(), patient);
        }
        if (messagingComponentAPI != null && patientContext != null) {
            ComponentAccessResult messageResult = messagingComponentAPI.hasAccessForMOMessages(patientContext);
            if (messageResult != ComponentAccessResult.ACCESS_ALLOWED) {
                hasNewMOAMessages = true;
            }
        }

        // build request
        GetItemFeedRequest request = new GetItemFeedRequest(context,
                availableSecondaryLoginMethods.contains(SecondaryLoginMethod.PASSCODE),
                availableSecondaryLoginMethods.contains(SecondaryLoginMethod.BIOMETRIC),
                myChartNowAvailabilities,
                editCapabilityFlags,
                monitoredAppointmentCSN,
                showAppReviewCard,
                hasNewMOAMessages,
                myChartUrl,
                healthConnectBackgroundAccessStatus);

        return request;
    }

    public List<PEOrganizationInfo> getFailedOrganizations() {
        return failedOrganizations;
    }

    /**
     * Consumed by the next patient-accesses broadcast seen while the feed is observed.
     */
    public void setForceReload(boolean isForceReload) {
        forceReload = isForceReload;
    }

    /**
     * Sets the current person context to process feed items for.
     * @param newPerson The person
     * @param alreadyBuiltPersonList pre-built list of IPEPerson objects
     */
    public void setPersonContext(IPEPerson newPerson, List<IPEPerson> alreadyBuiltPersonList) {
        // Re-selecting the same person changes nothing; otherwise the current items are published
        // again so ordering follows the new person.
        if (person != null && newPerson != null && person.getIdentifier() == newPerson.getIdentifier())
            return;

        person = newPerson;
        persons = alreadyBuiltPersonList;
        if (feedData != null && feedData.getValue() != null) {
            publishItems(feedData.getValue());
        }
    }

    public IPEPerson getPerson() {
        return person;
    }

    /**
     * Publishes new feed items through
     * {@link #loadFeedData(Context, UserContext, FeedFetcher)  }.
     * @param list The list of newly finished feed items
     */
    public void publishItems(List<Subject> list) {
        // Creates the LiveData when items are published before loadFeedData ran, so it never stays
        // null here.
        if (feedData == null) {
            feedData = new FeedLiveData(this);
        }

        // orderSubjects returns the given list unchanged when no person or person list is set yet.
        list = orderSubjects(person, persons, list);

        UserContext activeUserContext = getCurrentUserContext();
        if (activeUserContext != null) {
            // Same person filter as after a fetch, but against the user context current now, so
            // subjects of persons no longer listed disappear on republish.
            list.removeIf(subject -> activeUserContext.getPersonList() != null && activeUserContext.getPersonList().stream()
                                                                                             .noneMatch(person -> subject.getPersonId() == null || Objects.equals(person.getIdentifier(), subject.getPersonId())));
        }
        feedData.setValue(list);

        // The explore-more view of the first subject is audited only after a successful load with
        // the person's features partly or fully loaded; error or canceled feeds are not audited.
        if (feedData.getValue() != null && !feedData.getValue().isEmpty() && getLoadingStatus() == LoadingStatus.SUCCESS && (person.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.PARTIALLY_LOADED || person.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FULLY_LOADED)) {
            ItemFeedLoader itemFeedLoader = new ItemFeedLoader();
            itemFeedLoader.auditExploreMoreView(person, feedData.getValue().get(0).getExploreMoreGroupItem());
        }
    }

    /**
     * Order the subjects by the person list: the first person of the list comes first, the others
     * are sorted by nickname, and the subject of the selected person is moved to the front.
     *
     * @param person      The selected person
     * @param orgPersons  Person List
     * @param subjectList The list of newly finished feed items
     * @return the ordered subjects, or subjectList when person or orgPersons is null
     */
    public static List<Subject> orderSubjects(IPEPerson person, List<IPEPerson> orgPersons, List<Subject> subjectList) {
        // Sorts orgPersons in place and takes matched subjects out of subjectList, so both caller
        // lists are changed.
        if (person == null || orgPersons == null) {
            return subjectList;
        }

        // Example: persons P1, then nicknames z and b, selected z. The sort gives P1, b, z;
        // subjects follow that order, unmatched ones go last, and z's subject is then moved to the
        // front.
        orgPersons.sort((person1, person2) -> {
            IPEPerson firstOrgPerson = orgPersons.get(0);

            if (Objects.equals(person1.getIdentifier(), firstOrgPerson.getIdentifier())) return -1;
            if (Objects.equals(person2.getIdentifier(), firstOrgPerson.getIdentifier())) return 1;
            String name1 = person1.getNickname();
            String name2 = person2.getNickname();
            return Objects.requireNonNullElse(name1, "").compareToIgnoreCase(Objects.requireNonNullElse(name2, ""));
        });

        List<Subject> sortedList = new ArrayList<>();
        for (IPEPerson orgPerson : orgPersons) {
            // Only the first subject per person is taken; breaking right after the removal keeps
            // the loop from continuing over the changed list.
            for (Subject subject : subjectList) {
                // Person IDs are matched ignoring case here, unlike the case-sensitive filters in
                // fetchFeed and publishItems.
                if (subject.getPersonId() != null && subject.getPersonId()
                                                        .equalsIgnoreCase(orgPerson.getIdentifier())) {
                    sortedList.add(subject);
                    subjectList.remove(subject);
                    break;
                }
            }
        }
        if (subjectList.size() > 0) {
            sortedList.addAll(subjectList);
        }
        String selectedPatientId = person.getIdentifier();
        int index = -1;
        for (int i = 0; i < sortedList.size(); i++) {
            if (sortedList.get(i)
                          .getPersonId() != null && sortedList.get(i)
                                                            .getPersonId()
                                                            .equalsIgnoreCase(selectedPatientId)) {
                index = i;
                break;
            }
        }
        // Index 0 needs no move and -1 means the selected person has no subject, so the order
        // stays as sorted.
        if (index > 0) {
            Subject subject = sortedList.get(index);
            sortedList.remove(index);
            sortedList.add(0, subject);
        }

        return sortedList;
    }

    /**
     * Removes the given feed item; the action is performed for the person of the subject that contained it.
     *
     * @param feedItemToRemove feed item to be removed.
     * @param action           action to be performed. If empty, no action will be performed.
     */
    public void removeFeedItem(FeedItem feedItemToRemove, String action) {
        // Only the first subject containing the item is changed; items are matched with equals and
        // removed in place.
        if (feedItemToRemove == null || feedData == null || feedData.getValue() == null) {
            return;
        }

        for (Subject feedItems : feedData.getValue()) {
            List<FeedItem> feedItemsInsideSubject = feedItems.getFeedItems();

            if (feedItemsInsideSubject != null) {
                if (feedItemsInsideSubject.remove(feedItemToRemove)) {
                    // Observers are held weakly; cleared references are skipped rather than
                    // removed.
                    for (WeakReference<FeedObserver> weakObserver : feedData.getObservers())  {
                        FeedObserver observer = weakObserver.get();

                        if (observer != null) {
                            observer.onFeedChanged(feedData.getValue(), feedItemToRemove);
                        }
                    }

                    ContextProvider.get().getContext();

                    // A blank action only hides the card; otherwise the action runs for the person
                    // of the subject that held it.
                    if (!StringUtils.isNullOrWhiteSpace(action)) {
                        performItemAction(feedItems.getPerson(getCurrentUserContext()), feedItemToRemove, action, new ItemFeedLoader());
                    }
                    break;
                }
            }
        }
    }

    /**
     * The listed topic IDs are handled on the device through the component API and never reach the
     * server; a missing component API makes those cases do nothing.
     */
    private void performItemAction(IPEPerson person, FeedItem feedItem, String action, FeedFetcher feedFetcher) {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                                                                              .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // Local Action cases are those that can be performed locally once
        // the card's button is clicked.

        switch (feedItem.getTopicId()) {
            // notification preferences card
            case 15:
                if (myChartRefComponentAPI != null) {
                    if (feedItem instanceof NotificationPreferencesFeedItem) {
                        NotificationPreferencesFeedItem item = (NotificationPreferencesFeedItem) feedItem;

                        // The preferences are saved only for the confirm action; other actions on
                        // this card are dropped.
                        if (action.equals("epichttp://notificationPreferences/confirmAction")) {
                            myChartRefComponentAPI.saveNotificationPreferences(item.getEmail(), item.getPhone());
                        }
                    }
                }
                break;
            // Health Connect background access card
            case 74:
                if (myChartRefComponentAPI != null) {
                    myChartRefComponentAPI.setHealthConnectBackgroundAccessCardDismissed(true);
                }
                break;
            // app review card
            case 43:
                if (myChartRefComponentAPI != null) {
                    myChartRefComponentAPI.setAppReviewCardDismiss(true);
                }
                break;
            // secondary login card
            case 701:
                if (myChartRefComponentAPI != null) {
                    myChartRefComponentAPI.setPreventSecondaryLoginAlert();
                }
                break;
            // All other actions are sent to the server.
            default:
                // Server results are ignored: both listeners do nothing, so a failed action leaves
                // the card removed with no retry.
                feedFetcher.sendItemAction(person,
                                            action,
                                            new OnWebServiceCompleteListener<EmptyResponse>() {
                                                @Override
                                                public void onWebServiceComplete(EmptyResponse parsedData) {
                                                    handleResponse(parsedData);
                                                }

                                                public void handleResponse(EmptyResponse emptyResponse) {

                                                }
                                            },
                                            new OnWebServiceErrorListener() {
                                                @Override
                                                public void onWebServiceError(WebServiceFailedException wse) {

                                                }
                                            }, feedItem);
        }
    }

    /**
     * Builds the context for the first user of the current organization; returns null when there
     * is no organization context, no organization or no users.
     */
    private UserContext getCurrentUserContext() {
        ContextProvider contextProvider = ContextProvider.get();
        OrganizationContext context = contextProvider.getContext();

        IPEOrganization org = null;
        UserContext user = null;

        if (context != null) {
            org = context.getOrganization();

            List<IPEUser> users = context.getUsers();

            if (org != null && users != null && users.size() > 0) {
                user = ContextProvider.get().getContext(org, users.get(0));
            }
        }

        return user;
    }
}
