/*
 * Runs the home screen inside a component host, stacking a header, quick links, an item feed, a
 * menu container and an overlay window in one inflated layout. The first window-insets pass shows
 * the root and calls initHomePage. initHomePage binds the views to feed and menu view models,
 * which onCreate fetches from the activity's ViewModelProvider. A person chosen in onCreate, from
 * the header, from a broadcast or from a dialog flows through setCurrentPerson into those models.
 * Menu and feed observers then decide when the feed is ready and whether quick links show.
 * Onboarding or a proxy splash view can cover the page until onAnimationFinished sets
 * overlayHandled. Menu, search and header-collapse state live in shared fields that the back
 * handler and the many listener callbacks read and change.
 */
package com.brivitra.patientengagement.homepage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PEThemeProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.auxiliary.AuxiliaryInitializer;
import com.brivitra.patientengagement.homepage.header.HeaderBlurView;
import com.brivitra.patientengagement.homepage.header.HeaderCallbacks;
import com.brivitra.patientengagement.homepage.header.HeaderSearchListener;
import com.brivitra.patientengagement.homepage.header.HeaderView;
import com.brivitra.patientengagement.homepage.header.OverlayWindow;
import com.brivitra.patientengagement.homepage.header.SearchBarView;
import com.brivitra.patientengagement.homepage.header.SearchOverlayView;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.MyChartNowFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedLiveModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MyChartNowFeedItem;
import com.brivitra.patientengagement.homepage.menu.HomeMenuAction;
import com.brivitra.patientengagement.homepage.menu.MenuListener;
import com.brivitra.patientengagement.homepage.menu.SearchableMenuView;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinkListener;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinksView;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.onboarding.HomePageOnboardingIntermediateView;
import com.brivitra.patientengagement.homepage.splashscreen.ProxySplashScreenView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Acts as the listener for the feed, header, search bar, quick links, menu, splash screen,
 * onboarding and accessibility state all at once. The attached context must also implement
 * IComponentHost, or onAttach throws.
 */
@SuppressWarnings("FieldCanBeLocal")
public class HomePageFragment
        extends Fragment
        implements
        FeedView.FeedCollapseListener,
        HeaderCallbacks,
        HeaderSearchListener,
        HomePageListener,
        QuickLinkListener,
        MenuListener,
        IComponentFragment,
        ProxySplashScreenView.ProxySplashListener,
        IOnboardingListener,
        AccessibilityManager.AccessibilityStateChangeListener {

    /**
     * Argument key holding the overlay type's integer id, written by newInstance and read back
     * through getOverlayType; a missing key means NONE.
     */
    private static final String OVERLAY_TYPE_KEY = "HomePageFragment_Overlay";
    /**
     * Argument key for the preset person's identifier; newInstance writes it only when a person is
     * passed, so getPresetPerson must handle its absence.
     */
    private static final String OVERLAY_PERSON_KEY = "HomePageFragment_PRESET_PERSON_ID";
    /**
     * Argument key for the parcelable UserContext; getUserContext reads it from the arguments on
     * every call instead of caching it.
     */
    private static final String USER_CONTEXT_KEY = "HomePageFragment_UserContext";
    /**
     * Saved-state key for overlayHandled. onSaveInstanceState always writes it, and onCreate also
     * treats its presence as the sign that a saved person id may exist.
     */
    private static final String OVERLAY_WAS_HANDLED_KEY = "HomePageFragment_Overlay_Handle";
    /**
     * Saved-state key for the selected person's identifier, written only when a person is
     * selected.
     */
    private static final String SAVED_PERSON_ID_KEY = "HomePageFragment_Saved_Person";

    /**
     * Durations handed to the header, quick link, overlay and search animations; animateQuickLinks
     * passes the quick link value to ValueAnimator.setDuration, which takes milliseconds.
     */
    private static final int QUICKLINK_TRANSITION_DURATION = 300;
    private static final int OVERLAY_TRANSITION_DURATION = 500;
    private static final int MENU_TRANSITION_DURATION = 300;
    private static final int HEADER_TRANSITION_DURATION = 300;
    private static final int SEARCH_CLOSE_TRANSITION_DURATION = 350;

    /**
     * onHeaderScrolled adds this many header paddings to the scrolled value, so a value of 200
     * with a padding of 16 sets a header height of 264.
     */
    private static final int EXPANDED_HEADER_MULTIPLIER = 4;

    /**
     * Both models come from the activity-scoped ViewModelProvider in onCreate, so they outlive
     * this fragment's view. They stay null when onCreate returns early, and initHomePage then does
     * nothing.
     */
    private ItemFeedLiveModel feedViewModel;
    private MenusLiveModel menusModel;

    /**
     * Views bound in onCreateView. onConfigurationChanged re-finds feedView, headerView and
     * quickLinksView if they are null.
     */
    private FrameLayout rootLayout;
    private FrameLayout contentLayout;
    private FeedView feedView;
    private QuickLinksView quickLinksView;
    private FrameLayout quickLinkContainer;
    private HeaderView headerView;
    private FrameLayout menuContainer;
    private FrameLayout blurHolder;
    private HeaderBlurView headerBlur;
    /**
     * Its showingOverlay flag blocks opening and closing search and collapsing the header, and
     * turns off fun facts.
     */
    private OverlayWindow overlayWindow;
    /**
     * Non-null exactly while search is open, since isSearchOpen tests only this field. It stays
     * set through the close animation and is cleared in that animation's end callback.
     */
    private SearchOverlayView searchOverlay;
    /**
     * Created by showSearchWebView once the selected person is loaded. It is cleared with the
     * overlay, so checkPersonAccess can retry when search is open without one.
     */
    private MyChartWebViewFragment searchWebFragment;
    /**
     * The attached context cast in onAttach; it controls the toolbar, the title, pop-up
     * interruptions and fragment launches.
     */
    private IComponentHost componentHost;
    /**
     * Changed only through setCurrentPerson. isPersonLoaded, openSearch and findMatchingPerson
     * dereference it, so callers must reach them only after a person is chosen.
     */
    private IPEPerson selectedPerson;
    /**
     * Cached menu built for one person. openMenu reuses it when the identifier still matches, and
     * dismissMenu drops it only when focusSearch is true.
     */
    private SearchableMenuView menuView;
    private boolean menuOpen;
    /**
     * Set by tryCollapseHeader when it closes an open menu. onHeaderExpandChanged then reopens the
     * menu, and the feed observer skips the Now screen while it is set.
     */
    private boolean pendingMenuOpen;
    /**
     * Last collapse ratio applied. updateHeaderLayout re-applies it after metric changes, and
     * onCollapseChanged freezes it at 1 while the menu is open.
     */
    private float collapseProgress;

    /**
     * Guards the one-time initHomePage call on the first insets pass.
     */
    private boolean layoutDone;
    private ProxySplashScreenView splashScreen;
    private HomePageOnboardingIntermediateView onboardingView;
    /**
     * True once no onboarding or splash view is pending. It is saved across recreation, and
     * updateReadyState will not mark the feed ready without it.
     */
    private boolean overlayHandled;
    /**
     * Asks for search to close when the open animation ends, so a cancel or load failure during
     * that animation still closes it. openSearch resets it.
     */
    private boolean pendingSearchClose = false;
    /**
     * Tells submitPendingSearch which page to restore: SAYT navigates the web view, RESULTS reruns
     * the query, and NONE sends a query-changed notice.
     */
    private SearchState searchState = SearchState.NONE;
    /**
     * One-shot guard so only the first wizard broadcast handled by this instance launches the
     * wizard; it is not saved across recreation.
     */
    private boolean welcomeWizardLaunched;

    /**
     * Refresh the person, search and feed when personal preferences change
     */
    private final BroadcastReceiver personalizationReceiver = new BroadcastReceiver() {
        // Runs the three refresh steps in order. It re-resolves the selected person by identifier
        // so the updated instance from the user context is used, reloads any search page, and
        // invalidates the feed through the home page API.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The same action string is registered in onCreate, and it is compared again here
            // before acting.
            if (action != null && action.equals("com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED")) {
                // findMatchingPerson dereferences the person, so this assumes a person is already
                // selected. Because one is, setCurrentPerson also switches the app's current
                // person.
                onPersonChosen(findMatchingPerson(selectedPerson));
                if (searchWebFragment != null) {
                    searchWebFragment.reload();
                }
                IHomePageComponentAPI homeAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                if (homeAPI != null) {
                    homeAPI.notifyFeedInvalidated(context);
                }
            }
        }
    };

    /**
     * When the access list changes, rechecks whether the selected person is still in the user's
     * person list.
     */
    private final BroadcastReceiver accessesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("patientAccessesUpdated")) {
                checkPersonAccess();
            }
        }
    };

    /**
     * Launch the Welcome Wizard when requested
     */
    private final BroadcastReceiver welcomeWizardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only on the wizard action and only if no launch has happened yet from this
            // fragment instance.
            if (action != null && !welcomeWizardLaunched && action.equals("com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED")) {
                IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
                if (deepLinkComponentAPI != null) {
                    // Set only when the deep link API exists, so a broadcast that arrives while
                    // the API is missing leaves a later broadcast free to try again.
                    welcomeWizardLaunched = true;
                    Map<String, String> params = new HashMap<>();
                    // The flag goes into the constructed wizard link's parameters, while the WPR
                    // id goes into the execute parameter map below.
                    params.put("launchForUnlinked", "1");
                    IDeepLink deepLink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.WELCOME_WIZARD, params);
                    Map<DeepLinkParam, Serializable> paramsMap = new HashMap<>();
                    if (getUserContext() != null && getUserContext().getUser() != null) {
                        paramsMap.put(DeepLinkParam.WprId, getUserContext().getUser().getIdentifier());
                    } else {
                        // No user available, so the WPR id is blank
                        paramsMap.put(DeepLinkParam.WprId, "");
                    }

                    Set<DeepLinkOption> options = new HashSet<>();
                    options.add(DeepLinkOption.SwitchPersonContext);
                    // Executes the constructed link's URL with the SwitchPersonContext option and
                    // the WPR id parameter.
                    deepLinkComponentAPI.execute(getContext(), deepLink.getUrl(), paramsMap, options);
                }
            }
        }
    };

    /**
     * The content layout also serves as the blur source in openMenu and as the overlay button
     * while search is open.
     */
    @Override
    public View getContentView() {
        return contentLayout;
    }

    /**
     * Returns false at once when the organization lacks the fun facts feature or has the central
     * feature. Without a user context or organization, those checks are skipped and only the
     * general conditions below decide.
     */
    @Override
    public boolean isFunFactsEnabled() {
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPEOrganization org = getUserContext().getOrganization();
            if (!org.isFeatureAvailable(SupportedFeature.MYCHART_EPIC_FUN_FACTS)) {
                return false;
            }
            if (org.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL)) {
                return false;
            }
        }
        IApplicationComponentAPI applicationComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(
                        ComponentAPIKey.Application,
                        IApplicationComponentAPI.class
                );
        // Every condition must hold. For example, one child button in overlayWindow makes the
        // count check fail and turns fun facts off. menusModel, feedView, overlayWindow and
        // selectedPerson must be set, which is why onConfigurationChanged checks menusModel and
        // selectedPerson first.
        return (
                !(applicationComponentAPI != null && applicationComponentAPI.isBrandedApp()) && //not a branded app
                HomePageLayoutUtils.isHeaderExpanded() && //expanded header state
                menusModel.getLoadingStatus() != LiveModel.LoadingStatus.LOADING && //menu data ready
                feedView.getReadyForDisplay() && //feed data ready
                !overlayWindow.showingOverlay &&  //not showing overlay
                (overlayWindow.getChildCount() <= 0) && //not showing overlay button
                !menuOpen &&
                isPersonLoaded()
        );
    }

    /**
     * Does nothing unless the search bar, its field and the overlay all exist. The work is posted
     * to the overlay's queue, so it runs after pending layout and reads the web fragment at that
     * moment.
     */
    @Override
    public void submitPendingSearch() {
        SearchBarView bar = headerView.searchBar;
        if (bar != null && bar.searchField != null && isSearchOpen()) {
            // After the web page finishes the script, switches the overlay to show the web view
            // and moves accessibility focus onto it.
            MyChartWebViewFragment.OnAsyncActionCompleteListener listener = results -> {
                if (searchOverlay != null) {
                    searchOverlay.transitionToWebView();
                }
                if (searchWebFragment != null && searchWebFragment.getWebView() != null) {
                    searchWebFragment.getWebView().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                }
            };
            searchOverlay.post(() -> {
                if (searchWebFragment == null) {
                    return;
                }
                // If the page is not on the marker URL, the only action is the SAYT navigation,
                // when that state was pending. If it is, the field text is sent as a full search
                // for RESULTS, or as a query change otherwise.
                if (searchWebFragment.getCurrentUrl() == null || !searchWebFragment.getCurrentUrl().toString().contains("search-as-you-type")) {
                    if (searchState == SearchState.SAYT) {
                        searchWebFragment.runJavascript("window.EpicPx.MobileIntegration.navigateToSayt();", null);
                    }
                } else {
                    if (searchState == SearchState.RESULTS) {
                        runSearch(headerView.searchBar.searchField.getText().toString(), listener);
                    } else {
                        notifySearchQueryChanged(headerView.searchBar.searchField.getText().toString(), listener);
                    }
                }
                // Reset after every run, so the next call needs a fresh state from openSearch,
                // runSearch or setSearchBarInputValue.
                searchState = SearchState.NONE;
            });
        }
    }

    /**
     * Focus is requested 500 ms later through a post on the field, not at once.
     */
    @Override
    public void focusSearchBarInput() {
        SearchBarView bar = headerView.searchBar;
        if (bar != null) {
            View searchField = bar.searchField;
            if (searchField != null) {
                searchField.postDelayed(() -> headerView.searchBar.setSearchFieldFocus(true), 500);
            }
        }
    }

    /**
     * Collapses only when menus are not loading, the feed is ready and no overlay is showing, and
     * returns whether it did. An open menu is dismissed without dropping menuView or restoring
     * quick links, and pendingMenuOpen lets onHeaderExpandChanged reopen it.
     */
    @Override
    public boolean tryCollapseHeader() {
        if (
            menusModel.getLoadingStatus() != LiveModel.LoadingStatus.LOADING
            && feedView.getReadyForDisplay()
            && !overlayWindow.showingOverlay
        ) {
            if (menuOpen) {
                pendingMenuOpen = true;
                dismissMenu(false, false);
            }
            closeSearch(false);
            // A duration of 0 hides the header and quick links instantly.
            headerView.animateHeaderAlpha(false, 0);
            quickLinksView.setVisibleAnimated(false, 0);
            return true;
        }
        return false;
    }

    /**
     * Suppresses feed layout first. If item 0 is already the first visible one, fun facts show at
     * once. Otherwise a one-shot scroll listener waits for the scroll started by refreshFeed to go
     * idle.
     */
    @Override
    public void scrollFeedToTop() {
        feedView.getRecyclerView().suppressLayout(true);
        // Assumes a LinearLayoutManager; requireNonNull throws if the recycler has no layout
        // manager.
        if (((LinearLayoutManager) Objects.requireNonNull(feedView.getRecyclerView().getLayoutManager())).findFirstVisibleItemPosition() == 0) {
            headerView.showFunFacts();
        } else {
            RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // On idle, either shows fun facts and leaves layout suppressed, or resumes
                    // layout. It then removes itself so it fires once.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (isFunFactsEnabled()) {
                            headerView.showFunFacts();
                        } else {
                            feedView.getRecyclerView().suppressLayout(false);
                        }
                        feedView.getRecyclerView().removeOnScrollListener(this);
                    }
                }
            };
            feedView.getRecyclerView().addOnScrollListener(onScrollListener);

            refreshFeed();
        }
    }

    /**
     * Checks in priority order: open menu, open search, header overlay, then onboarding.
     * Onboarding consumes back without doing anything, so back cannot leave it.
     */
    @Override
    public boolean handleBackNavigation() {
        if (menuOpen) {
            closeMenu();
            return true;
        } else if (isSearchOpen()) {
            closeSearch(true);
            return true;
        } else if (headerView.dismissOverlay()) {
            return true;
        } else if (onboardingView != null) {
            return true;
        } else {
            // With no application API, or in a self-submitted app, it returns false so the caller
            // handles back; otherwise the task moves to the background instead of finishing.
            IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (appAPI != null && !appAPI.isSelfSubmittedApp()) {
                requireActivity().moveTaskToBack(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleWindowInsets(WindowInsetsCompat insets, View view) {
        // Insets are stored before initHomePage runs on the first pass, because the layout
        // utilities it uses read them.
        HomePageLayoutUtils.updateWindowInsets(insets);
        // Initial layout
        if (!layoutDone) {
            layoutDone = true;
            // The root was hidden in onCreateView, so nothing shows before the first insets arrive
            // and initialization completes.
            rootLayout.setVisibility(View.VISIBLE);
            initHomePage();
        }

        DisplayMetrics display = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        updateHeaderLayout(display);

        Insets baseInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The bottom system bar inset becomes root padding, while the left and right insets pad
        // the content and quick links so side navigation bars do not cover them.
        rootLayout.setPadding(0, 0, 0, baseInsets.bottom);
        contentLayout.setPadding(baseInsets.left, 0, baseInsets.right, 0);
        headerView.setWindowInsets(insets);
        quickLinkContainer.setPadding(baseInsets.left, 0, baseInsets.right, 0);
        if (!SystemBarsUtils.isEdgeToEdgeEnabled()) {
            // Keyboard height beyond the navigation bar. With an IME bottom of 900 and a system
            // bar bottom of 120, the menu's margin is 780; with the keyboard hidden, max(0, 0 -
            // 120) gives 0.
            int imeOffset = Math.max(0, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom - baseInsets.bottom);
            FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) menuContainer.getLayoutParams();
            menuParams.bottomMargin = imeOffset;
            menuContainer.setLayoutParams(menuParams);
            if (isSearchOpen()) {
                // The overlay's fix flag is on when TalkBack runs or an overlay is showing.
                boolean applyFix = AccessibilityUtil.isTalkBackEnabled(getContext()) || overlayWindow.showingOverlay;
                searchOverlay.updateBottomInset(imeOffset, applyFix);
            }
        }
        if (splashScreen != null) {
            splashScreen.applyInsets();
        }
        // Without edge-to-edge, onboarding is pushed below the status bar.
        if (onboardingView != null && !SystemBarsUtils.isEdgeToEdgeEnabled()) {
            onboardingView.setPadding(0, HomePageLayoutUtils.getStatusBarHeight(getContext()), 0, 0);
        }

        if (feedView != null) {
            feedView.updateBannerInsets();
        }
    }

    /**
     * Packs the user context, the overlay type id and the optional person id into the arguments,
     * which the fragment re-reads on each access and which survive recreation.
     */
    public @NonNull
    static Fragment newInstance(@NonNull UserContext userContext, @NonNull IHomePageComponentAPI.HomepageOverlayType overlayType, @Nullable IPEPerson person) {
        Fragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        args.putParcelable(USER_CONTEXT_KEY, userContext);
        args.putInt(OVERLAY_TYPE_KEY, overlayType.getId());
        if (person != null) {
            args.putString(OVERLAY_PERSON_KEY, person.getIdentifier());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds the person in the user context with the same identifier as the given person
     */
    private IPEPerson findMatchingPerson(IPEPerson person) {
        UserContext context = getUserContext();
        if (context != null) {
            List<IPEPerson> allPeople = context.getPersonList();
            if (allPeople != null && !allPeople.isEmpty()) {
                for (IPEPerson currentPerson : allPeople) {
                    if (Objects.equals(person.getIdentifier(), currentPerson.getIdentifier())) {
                        return currentPerson;
                    }
                }
            }
        }
        return person;
    }

    /**
     * Builds the search web view only while search is open and the person is loaded. A FAILED
     * person gets a toast and a close. A person still loading gets nothing, and checkPersonAccess
     * retries later.
     */
    private void showSearchWebView() {
        if (isSearchOpen() && getUserContext() != null) {
            if (isPersonLoaded()) {
                // Only patients get a patient context; other person types pass null into the web
                // args.
                PatientContext patientContext = selectedPerson instanceof IPEPatient ?
                        ContextProvider.get().getContext(getUserContext().getOrganization(), getUserContext().getUser(), (IPEPatient) selectedPerson) :
                        null;
                String supportedApplications = "";
                try {
                    // Application keys are joined with commas and URL-encoded, so keys a and b c
                    // become a%2Cb+c. The value stays empty if encoding throws, though UTF-8 is a
                    // charset every Java platform must support.
                    supportedApplications = URLEncoder.encode(String.join(",", menusModel.getApplicationKeys()), "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }

                IMyChartRefComponentAPI refApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                Context context = getContext();
                if (refApi != null && context != null) {
                    // Sent as the string form of the ref API's result, next to the encoded key
                    // list.
                    String isActive = refApi.hasDynamicPatientAccessList(getContext() ).toString();
                    List<Parameter> webViewSearchParameters = new ArrayList<>();
                    webViewSearchParameters.add(new Parameter("supportedApplications", supportedApplications));
                    webViewSearchParameters.add(new Parameter("isDynamicPatientAccessListActive", isActive));

                    searchWebFragment = MyChartWebViewFragment.newInstance(
                            new MyChartWebArgs(
                                    getUserContext(), patientContext, "search", webViewSearchParameters
                            ),
                            new MyChartWebListener(this),
                            null,
                            MyChartWebViewFragment.ButtonStyle.NONE
                    );
                    // Replace keeps a single search fragment in the container; the commit is
                    // asynchronous.
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.wp_search_webview_container, searchWebFragment)
                            .commit();
                }
            } else if (selectedPerson.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED){
                String message = getResources().getString(R.string.wp_home_remote_proxies_connection_error, selectedPerson.getNickname());
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                // Setting the pending flag makes the running open animation close search when it
                // ends, besides the immediate close.
                pendingSearchClose = true;
                closeSearch(false);
            }
        }
    }

    /**
     * Reads the host's flag before enabling it. Queued pop-ups are triggered only if the Now
     * screen was not opened and pop-ups had been off; onAttach turns them off, so the first call
     * after attach triggers them.
     */
    private void handlePopUpInterruptions() {
        boolean popupsEnabled = componentHost.allowPopUpInterruptions();
        componentHost.setAllowPopUpInterruptions(true);
        if (!showMyChartNowIfNeeded() && !popupsEnabled) {
            componentHost.triggerPopUpInterruptions();
        }
    }

    /**
     * Requires the feed model, user, organization and user context, and otherwise returns with the
     * root shown but unbound. It binds header, quick links and feed, then picks onboarding, proxy
     * splash or neither.
     */
    private void initHomePage() {
        if (feedViewModel == null || getUserContext() == null || getUserContext().getUser() == null || getUserContext().getOrganization() == null) {
            return;
        }

        DisplayMetrics display = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        HomePageLayoutUtils.updateDisplayMetrics(display);

        headerView.setHeaderListener(this);
        headerView.setSearchBarListener(this);
        headerView.setQuickLinksListener(this);
        headerView.setUserAndPerson(getUserContext(), selectedPerson);
        headerView.setMenu(menusModel);
        setTopMargin(headerView.getTopBarHeight());

        FrameLayout.LayoutParams quickLinksParams = (FrameLayout.LayoutParams) quickLinksView.getLayoutParams();
        // Quick links are made twice the larger screen side, so 1080 by 2400 gives 4800 px and
        // stays taller than the screen in either orientation.
        quickLinksParams.height = Math.max(display.widthPixels, display.heightPixels)*2;
        quickLinksView.setLayoutParams(quickLinksParams);
        quickLinksView.bindMenus(requireContext(), getUserContext(), menusModel);
        quickLinksView.setSelectedPerson(selectedPerson);
        quickLinksView.setQuickLinksListener(this);
        quickLinksView.setRecyclerView(feedView.getRecyclerView());
        // Animates quick links only when a person is set and quick link menus have loaded; the
        // menu observer handles the later case.
        if (selectedPerson != null && getQuickLinkMenusIfLoaded() != null) {
            quickLinksView.setVisibleAnimated(isPersonLoaded(), QUICKLINK_TRANSITION_DURATION);
        }
        // Right edge for quick link metrics is half the width plus the center offset, for example
        // 1080 / 2 + 40 = 580.
        int right = display.widthPixels/2 + HomePageLayoutUtils.getHeaderCenterOffset(requireContext());
        int bottom = HomePageLayoutUtils.getQuickLinksHeight(getContext());
        quickLinksView.updateMetrics(headerView.getHeaderLabelBottom(), right, bottom);
        feedView.bindFeed(
                getActivity(),
                getUserContext(),
                getFeedTopOffset() ,
                headerView.getExpandedHeight(),
                feedViewModel,
                this
        );
        if (AccessibilityUtil.isTalkBackEnabled(requireActivity())) {
            rootLayout.announceForAccessibility(
                    getResources().getString(
                            R.string.wp_homepage_accessibility_welcome,
                            getUserContext().getUser().getNickname(requireContext(), true),
                            getUserContext().getOrganization().getMyChartBrandName()
                    )
            );
        }

        rootLayout.setBackgroundColor(getUserContext().getOrganization().getTheme().getBrandedColor(
                getContext(),
                IPETheme.BrandedColor.BACKGROUND_COLOR
        ));

        // Overlays are skipped entirely once overlayHandled is true, for example after recreation,
        // which avoids showing onboarding or splash twice.
        if (getOverlayType() != IHomePageComponentAPI.HomepageOverlayType.NONE
                && !overlayHandled) {
            // Onboarding is used when requested explicitly, or under default logic when the home
            // page API reports it incomplete. An absent API counts as complete.
            if (
                getOverlayType() == IHomePageComponentAPI.HomepageOverlayType.ONBOARDING_SCREEN
                || (
                    getOverlayType() == IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC
                    && !isOnboardingComplete(getContext(), getUserContext())
                )
            ) {
                onboardingView = (HomePageOnboardingIntermediateView) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_onboarding_intermediate, null);
                rootLayout.addView(onboardingView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
                onboardingView.showOnboarding(getUserContext(), this);

                headerView.setVisibility(View.INVISIBLE);
                quickLinkContainer.setVisibility(View.INVISIBLE);
                feedView.setVisibility(View.INVISIBLE);
                // Returning here skips updateReadyState and the toolbar calls, so the feed is not
                // marked ready until onAnimationFinished.
                return;
            } else if (
                getOverlayType() == IHomePageComponentAPI.HomepageOverlayType.PROXY_SPLASH_SCREEN
                || (
                    getOverlayType() == IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC
                    && getUserContext().hasProxySubjects()
                    && PersonButtonFactory.findCurrentPerson(getUserContext()) == null
                )
            ) {
                splashScreen = (ProxySplashScreenView) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen, null);
                rootLayout.addView(splashScreen, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
                splashScreen.bind(getUserContext(), this);

                // Header content is switched before the header itself is hidden, and
                // onAnimationFinished reverses both.
                headerView.setHeaderContentVisible(true, false);
                headerView.setVisibility(View.INVISIBLE);
                quickLinkContainer.setVisibility(View.INVISIBLE);
                feedView.setVisibility(View.INVISIBLE);
            } else {
                // No overlay is needed, so the page counts as handled at once and queued pop-ups
                // may run.
                overlayHandled = true;
                handlePopUpInterruptions();
            }
        } else {
            overlayHandled = true;
            handlePopUpInterruptions();
        }
        // With a splash up, overlayHandled is still false, so this leaves the feed not ready.
        updateReadyState();

        if (componentHost != null) {
            componentHost.setToolBarExpanded(false);
            componentHost.setToolBarVisibility(false);
        }
    }

    /**
     * Shows the lost-access dialog when the selected person's identifier is missing from the
     * user's list, and otherwise refreshes the header. It also builds the search page if search is
     * open without one.
     */
    private void checkPersonAccess() {
        UserContext context = getUserContext();
        IPEPerson person = selectedPerson;
        if (context != null && person != null) {
            List<IPEPerson> accessList = context.getPersonList();
            if (accessList != null) {
                String personID = person.getIdentifier();
                // Assumes every listed person has a non-null identifier, since equals is called on
                // it.
                if (accessList.stream().noneMatch(val -> val.getIdentifier().equals(personID))) {
                    showLostAccessDialog();
                } else {
                    headerView.setPerson(person);
                }

                if (isSearchOpen() && searchWebFragment == null) {
                    showSearchWebView();
                }
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private boolean isPersonLoaded() {
        return ( //loaded unless the selected person's feature status is loading or failed
            selectedPerson.getFeatureLoadStatus() != IAuthenticationComponentAPI.FeatureLoadStatus.LOADING
            && selectedPerson.getFeatureLoadStatus() != IAuthenticationComponentAPI.FeatureLoadStatus.FAILED
        );
    }

    /**
     * Marks onboarding as complete.
     */
    private void markOnboardingComplete() {
        // Silently does nothing when the home page API is unavailable; the flag is stored against
        // the application context.
        IHomePageComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (api == null) {
            return;
        }

        api.setOnboardingComplete(requireContext().getApplicationContext());
    }

    /**
     * Without a context, it falls back to the header's back handling. Otherwise it hides quick
     * links and the feed and shows the dialog; onAnimationFinished makes the feed visible again.
     */
    private void showLostAccessDialog() {
        Context context = getContext();
        if (context == null) {
            headerView.onBackPressed();
            return;
        }
        // The context is assumed to be a FragmentActivity, so the dialog can use its support
        // fragment manager.
        FragmentActivity parent = (FragmentActivity) context;
        AlertUtil.AlertDialogFragment alertDialog = AlertUtil.makeAlertFragment(
                context,
                (IPETheme) null,
                getResources().getString(R.string.wp_home_remote_proxies_lost_access_popup_title),
                getResources().getString(R.string.wp_home_remote_proxies_lost_access_popup_content, selectedPerson.getNickname()),
                false
        );
        // Switches to the first listed person and finishes overlays, unless menus are loaded, the
        // feed is ready and the header consumed the back press.
        alertDialog.addOKButton(context, (dialog, which) -> {
            //Switch to the first person unless the header handled the back press
            if (
                    menusModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING
                    || !feedView.getReadyForDisplay()
                    || !headerView.onBackPressed()
            ) {
                UserContext userContext = getUserContext();
                if (userContext != null) {
                    List<IPEPerson> people = userContext.getPersonList();
                    if (people != null && !people.isEmpty()) {
                        onPersonChosen(people.get(0));
                        onAnimationFinished();
                    }
                }
            }
        });
        quickLinksView.setVisibleAnimated(false, QUICKLINK_TRANSITION_DURATION);
        feedView.setVisibility(View.INVISIBLE);
        alertDialog.show(parent.getSupportFragmentManager(), null);
    }

    @SuppressWarnings("ConstantConditions")
    private void openMenu() {
        headerView.setSwitcherVisible(false);
        headerView.dismissFunFacts(false);
        headerView.setEpicLogoAltTextForFunFacts(false);
        if (menuOpen || selectedPerson == null || getMenusIfLoaded() == null) {
            closeMenu();
            return;
        }
        if (!isPersonLoaded()) {
            return;
        }

        // Rebuilds the menu when none is cached or the cached one is for another identifier,
        // compared case-insensitively. Only a rebuild logs the open audit event.
        if (menuView == null || !menuView.getSelectedPerson().getIdentifier().equalsIgnoreCase(selectedPerson.getIdentifier())) {
            if (getUserContext() == null) {
                return;
            }

            Map<String, MenuGroup[]> menus = menusModel.getMenus(requireContext(), getUserContext()).getValue();
            MenuGroup[] groups = null;
            Map<String, String> titles;
            String sectionTitle = "";
            if (menus != null && menus.containsKey(selectedPerson.getIdentifier())) {
                groups = menus.get(selectedPerson.getIdentifier());
            }
            // A person with no menu entry gets an empty group array, and a missing title leaves
            // the section title empty.
            if (groups == null) {
                groups = new MenuGroup[0];
            }
            titles = menusModel.getMenuTitles();
            if (titles != null && titles.containsKey(selectedPerson.getIdentifier())) {
                sectionTitle = StringUtils.removeHtml(titles.get(selectedPerson.getIdentifier()));
            }
            menuView = new SearchableMenuView(requireContext(), getUserContext(), selectedPerson, groups, sectionTitle, this);
            HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_OPEN,""));
        }

        headerBlur = new HeaderBlurView(getContext());
        blurHolder.addView(headerBlur, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        headerBlur.setOnClickListener(view -> closeMenu());
        headerBlur.setFocusable(false);
        headerBlur.setFocusableInTouchMode(false);
        headerBlur.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Color.rgb(250, 250, 250) is 0xFFFAFAFA, and subtracting 0x50000000 gives 0xAFFAFAFA, the
        // same grey with alpha lowered to 0xAF. The blur covers the content view with a radius
        // argument of 20.
        headerBlur.startBlur(getContentView(), 20, Color.rgb(250, 250, 250) - 0x50000000);

        headerView.animateHeaderAlpha(false, MENU_TRANSITION_DURATION);
        quickLinksView.setVisibleAnimated(false, QUICKLINK_TRANSITION_DURATION);
        FrameLayout.LayoutParams menuContentParams = (FrameLayout.LayoutParams) menuContainer.getLayoutParams();
        // The menu sits below the top bar only in the expanded header state.
        menuContentParams.topMargin = HomePageLayoutUtils.isHeaderExpanded() ? headerView.getTopBarHeight() : 0;
        menuContainer.setLayoutParams(menuContentParams);
        menuContainer.addView(menuView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        menuOpen = true;

        feedView.setVisibility(View.INVISIBLE);
        // Focus moves to the menu title after the feed is hidden.
        menuView.requestTitleFocus();
    }

    @SuppressWarnings("ConstantConditions")
    private boolean showMyChartNowIfNeeded() {
        if (!(selectedPerson instanceof IPEPatient)) {
            return false;
        }

        IPEPatient patient = (IPEPatient) selectedPerson;
        LiveData<List<Subject>> liveFeed = feedViewModel.observeFeed(getActivity(), getUserContext());
        List<Subject> feed = liveFeed.getValue();
        if (feed == null) {
            return false;
        }

        MyChartNowFeedItem nowItem = null;
        // The inner break leaves only the item loop, so when several subjects match the patient,
        // the last one with a Now item wins.
        for (Subject subject : feed) {
            if (Objects.equals(subject.getPerson(getUserContext()), patient)) {
                for (FeedItem item : subject.getItems()) {
                    if (item instanceof MyChartNowFeedItem) {
                        nowItem = (MyChartNowFeedItem) item;
                        break;
                    }
                }
            }
        }
        if (nowItem == null) {
            return false;
        }
        // The context id is stored on the patient even when the screen is not opened.
        patient.setNowContextId(nowItem.getNowContextId());

        IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);

        // Show MyChartNow if it hasn't been shown for current patient
        if (
            myChartNowAPI != null
            && !myChartNowAPI.getMyChartNowHasShownForCurrPatient()
        ) {
            openDeepLink(getContext(), patient, "epichttp://MyChartNow/Home", null);
            return true;
        }
        return false;
    }

    /**
     * Sets the collapsed offset to the top bar plus the quick links height, for example 56 + 96 =
     * 152. Hidden quick links reset the expanded offset through onHeaderScrolled(0); visible ones
     * are told their height changed.
     */
    private void updateFeedOffsets() {
        feedView.setFullyCollapsedOffset(headerView.getTopBarHeight()+HomePageLayoutUtils.getQuickLinksHeight(getContext()));
        if (quickLinksView.getVisibility() == View.INVISIBLE) {
            onHeaderScrolled(0);
        } else {
            quickLinksView.notifyHeightChanged(true);
        }
    }

    /**
     * Menus count as ready if loading failed or quick link menus loaded. The feed is ready only
     * with a person, ready menus and overlays handled; for example, failed menus plus a chosen
     * person plus a handled overlay gives ready.
     */
    private void updateReadyState() {
        boolean menuReady = menusModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE || getQuickLinkMenusIfLoaded() != null;
        feedView.setReadyForDisplay(
                selectedPerson != null
                && menuReady
                && overlayHandled
        );
        headerView.setEpicLogoAltTextForFunFacts(isFunFactsEnabled());
    }

    /**
     * Gets the menus for the current user, if they are loaded.
     * @return The menus.
     */
    private Map<String, MenuGroup[]> getMenusIfLoaded() {
        UserContext userContext = getUserContext();
        if (userContext != null && menusModel != null) {
            LiveData<Map<String, MenuGroup[]>> menuData = menusModel.getMenus(requireContext(), userContext);
            if (menuData != null && menuData.getValue() != null && !menuData.getValue().isEmpty()) {
                return menuData.getValue();
            }
        }
        return null;
    }

    private Map<String, MenuGroup[]> getQuickLinkMenusIfLoaded() {
        UserContext userContext = getUserContext();
        if (userContext != null && menusModel != null) {
            LiveData<Map<String, MenuGroup[]>> menuData = menusModel.getQuickLinkMenus(requireContext(), userContext);
            if (menuData != null && menuData.getValue() != null && !menuData.getValue().isEmpty()) {
                return menuData.getValue();
            }
        }
        return null;
    }

    /**
     * Falls back to NONE when no arguments or no overlay id were passed.
     */
    private IHomePageComponentAPI.HomepageOverlayType getOverlayType() {
        if (getArguments() != null && getArguments().containsKey(OVERLAY_TYPE_KEY)) {
            return IHomePageComponentAPI.HomepageOverlayType.fromId(getArguments().getInt(OVERLAY_TYPE_KEY));
        }
        return IHomePageComponentAPI.HomepageOverlayType.NONE;
    }

    /**
     * Matches the preset identifier exactly and returns null when no arguments, list or match
     * exist.
     */
    private IPEPerson getPresetPerson() {
        UserContext context = getUserContext();
        if (context != null && context.getPersonList() != null && getArguments() != null && getArguments().containsKey(OVERLAY_PERSON_KEY)) {
            String id = getArguments().getString(OVERLAY_PERSON_KEY);
            for (IPEPerson person : context.getPersonList()) {
                if (person.getIdentifier().equals(id)) {
                    return person;
                }
            }
        }
        return null;
    }

    /**
     * Builds the observer onCreate attaches to the quick link menus.
     */
    private Observer<Map<String, MenuGroup[]>> createMenuObserver() {
        return instance -> {
            //Menus failed to load: stop the feed loading and show it
            if (menusModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE) {
                feedViewModel.cancelLoading();
                feedView.setFullyExpandedOffset(headerView.getExpandedHeight());
                feedView.setReadyForDisplay(true);
                quickLinksView.setVisibleAnimated(false, QUICKLINK_TRANSITION_DURATION);
                return;
            }

            //Only when no menu, proxy switcher or search is showing
            if (
                    !menuOpen
                    && !headerView.isProxySwitcherShowing()
                    && !isSearchOpen()
            ) {
                // Quick links appear only when nothing else covers them, but menus are rebound and
                // offsets and readiness recomputed either way.
                quickLinksView.setVisibleAnimated(isPersonLoaded(), QUICKLINK_TRANSITION_DURATION);
            }
            quickLinksView.bindMenus(requireContext(), getUserContext(), menusModel);
            updateFeedOffsets();
            updateReadyState();
        };
    }

    /**
     * Reloads the quick link menus if they are not loaded, then notifies that the feed is invalidated.
     */
    private void notifyFeedRefresh(Context context) {
        if (menusModel.getLoadingStatus() != LiveModel.LoadingStatus.SUCCESS && getUserContext() != null) {
            feedView.setReadyForDisplay(false);
            menusModel.getQuickLinkMenus(requireContext(), getUserContext(), true);
        }

        IHomePageComponentAPI homeAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homeAPI != null) {
            homeAPI.notifyFeedInvalidated(context);
        }
    }

    /**
     * An unavailable home page API counts as complete, so default logic then never shows
     * onboarding.
     */
    private boolean isOnboardingComplete(Context context, UserContext userContext) {
        IHomePageComponentAPI homeAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homeAPI == null) {
            return true;
        }
        return homeAPI.getOnboardingCompleteStatus(context, userContext);
    }

    /**
     * Returns null when arguments or the key are missing; onCreate then returns early and leaves
     * both models null.
     */
    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey(USER_CONTEXT_KEY)) {
            return getArguments().getParcelable(USER_CONTEXT_KEY);
        }
        return null;
    }





    //region Fragment Overrides
    @Override
    public boolean shouldHandleWindowInsets() {
        return true;
    }

    /**
     * Intentionally left empty.
     */
    @Override
    public void onRetainedConfigurationChange() {
    }

    /**
     * Calls the ref API's background-access update with false once the activity exists.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IMyChartRefComponentAPI myChartRefComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        FragmentActivity activity = getActivity();
        if (myChartRefComponent != null && activity != null) {
            myChartRefComponent.updateHealthConnectBackgroundAccessStatus(activity, false);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 7783:
            case 1500:
                IMyChartRefComponentAPI myChartRefComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                FragmentActivity activity = getActivity();
                if (myChartRefComponent != null && activity != null) {
                    myChartRefComponent.updateHealthConnectBackgroundAccessStatus(activity, true);
                }
                break;
        }
    }

    /**
     * Clears the title and disables pop-up interruptions so handlePopUpInterruptions later sees
     * them off and triggers the queued ones.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
            componentHost.setComponentTitle("");
            componentHost.setAllowPopUpInterruptions(false);
        } else {
            throw new IllegalStateException("MainViewFragment requires a component host");
        }
    }

    /**
     * Recomputes display metrics, re-finds missing views, resets layout, and closes the menu and
     * switcher. closeMenu drops the cached menu, so the next open rebuilds it.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        HomePageLayoutUtils.updateDisplayMetrics(metrics);

        // Rebind any missing views
        if (feedView == null) {
            feedView = rootLayout.findViewById(R.id.wp_feed);
        }
        if (headerView == null) {
            headerView = rootLayout.findViewById(R.id.wp_header);
        }
        if (quickLinksView == null) {
            quickLinksView = rootLayout.findViewById(R.id.wp_quicklinks);
        }

        updateHeaderLayout(metrics);

        // Setup feed layout listener
        if (!headerView.dismissFunFacts(false)) {
            feedView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                boolean layoutHandled = false;
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (!layoutHandled) {
                        layoutHandled = true;
                        feedView.scrollToTop();
                        feedView.refreshAdapter();
                    }
                    feedView.removeOnLayoutChangeListener(this);
                }
            });
        }

        // menusModel and selectedPerson are checked first because isFunFactsEnabled reads both
        // without checks.
        headerView.setEpicLogoAltTextForFunFacts(menusModel != null && selectedPerson != null && isFunFactsEnabled());

        closeMenu();
        headerView.setSwitcherVisible(false);
        if (splashScreen != null) {
            splashScreen.applyInsets();
        }
        if (isSearchOpen()) {
            // Height from the root's width, minus the top bar
            FrameLayout.LayoutParams parent_params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    rootLayout.getWidth() - headerView.getTopBarHeight()
            );
            searchOverlay.setLayoutParams(parent_params);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            BroadcastManager.registerLocalReceiver(activity, personalizationReceiver, "com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED");
            BroadcastManager.registerLocalReceiver(activity, accessesReceiver, "patientAccessesUpdated");
            BroadcastManager.registerLocalReceiver(activity, welcomeWizardReceiver, "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED");
            ((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE)).addAccessibilityStateChangeListener(this);
            IPETheme currentTheme = PEThemeProvider.getCurrentPETheme();
            if (getActivity() instanceof AppCompatActivity && currentTheme != null) {
                SystemBarsUtils.applyColorToSystemBars(
                        (AppCompatActivity) getActivity(),
                        currentTheme.getBrandedColor(
                                getContext(),
                                IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR
                        )
                );
            }

            IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (appComponentAPI != null && !appComponentAPI.isFullyAuthenticated()) {
                return;
            }

            UserContext context = getUserContext();
            if (context == null) {
                return;
            }

            IPEPerson savedPerson = null;
            // Only a recreated fragment has saved state, so a first launch skips both restores.
            if (savedInstanceState != null) {
                //Previously shown overlays
                if (savedInstanceState.containsKey(OVERLAY_WAS_HANDLED_KEY)) {
                    overlayHandled = savedInstanceState.getBoolean(OVERLAY_WAS_HANDLED_KEY);
                }

                //Restore the previously selected person
                if (savedInstanceState.containsKey(OVERLAY_WAS_HANDLED_KEY) && context.getPersonList() != null) {
                    String id = savedInstanceState.getString(SAVED_PERSON_ID_KEY);
                    for (IPEPerson person : context.getPersonList()) {
                        if (person.getIdentifier().equals(id)) {
                            savedPerson = person;
                            break;
                        }
                    }
                }
            }

            Observer<Map<String, MenuGroup[]>> menuObserver = createMenuObserver();
            // Activity scope means the same feed model instance is shared and kept across
            // configuration changes.
            feedViewModel = new ViewModelProvider(activity).get(ItemFeedLiveModel.class);
            // Observed with the fragment as owner, not its view. Every feed update may open the
            // Now screen unless something is pending.
            feedViewModel.observeFeed(activity, context).observe(
                    this,
                    feed -> {
                        // Skip MyChartNow while an overlay is pending or a menu open is pending
                        if (getOverlayType() != IHomePageComponentAPI.HomepageOverlayType.NONE && !overlayHandled || pendingMenuOpen) {
                            if (pendingMenuOpen) {
                                IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                                if (myChartNowAPI != null) {
                                    myChartNowAPI.setMyChartNowHasShownForCurrPatient(true);
                                }
                            }
                            return;
                        }

                        showMyChartNowIfNeeded();
                    });

            menusModel = new ViewModelProvider(activity).get(MenusLiveModel.class);
            // The returned data is ignored here; openMenu and getMenusIfLoaded read the menus
            // later.
            menusModel.getMenus(activity, context);
            menusModel.getQuickLinkMenus(activity, context).observe(this, menuObserver);

            // True when the list has exactly one entry; it becomes the hideSwitcher argument for
            // the fallback choice below.
            boolean hasOneOtherPerson = context.getPersonList() != null && context.getPersonList().size() == 1;

            // Person priority runs saved person, then preset person (only with no overlay and
            // nothing handled), then the current person, then the first in the list. The first
            // three pass true for hideSwitcher.
            if (savedPerson != null) {
                setCurrentPerson(savedPerson,  true );
                return;
            } else if (!overlayHandled
                    && getOverlayType() == IHomePageComponentAPI.HomepageOverlayType.NONE
                    && getPresetPerson() != null) {
                setCurrentPerson(getPresetPerson(), true );
                return;
            } else if (PersonButtonFactory.findCurrentPerson(context) != null) {
                setCurrentPerson(PersonButtonFactory.findCurrentPerson(context),  true );
                return;
            }

            // Assumes the person list is non-null and non-empty, since get(0) would otherwise
            // throw.
            setCurrentPerson(context.getPersonList().get(0), hasOneOtherPerson);
        }
    }

    /**
     * Inflates and binds the views but leaves the root invisible; handleWindowInsets shows it and
     * runs initialization.
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        rootLayout = (FrameLayout) inflater.inflate(R.layout.wp_hmp_main, container, false);
        contentLayout = rootLayout.findViewById(R.id.wp_content);
        feedView = rootLayout.findViewById(R.id.wp_feed);
        quickLinksView = rootLayout.findViewById(R.id.wp_quicklinks);
        quickLinkContainer = rootLayout.findViewById(R.id.wp_quicklink_container);
        headerView = rootLayout.findViewById(R.id.wp_header);
        overlayWindow = rootLayout.findViewById(R.id.wp_overlay_window);
        menuContainer = rootLayout.findViewById(R.id.wp_menu_content);
        blurHolder = rootLayout.findViewById(R.id.wp_blur_holder);

        rootLayout.setVisibility(View.INVISIBLE);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                // Insets are returned unconsumed so child views still receive them.
                handleWindowInsets(insets, v);
                return insets;
            }
        });

        //re-enter with a copy of the shared element exit transition
        if (getActivity() != null && getActivity().getWindow() != null) {
            //noinspection ConstantConditions
            getActivity().getWindow().setSharedElementReenterTransition(
                    getActivity().getWindow().getSharedElementExitTransition().clone()
            );
        }

        // Sets the reading order: header before quick links, quick links before feed.
        ViewCompat.setAccessibilityDelegate(headerView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setTraversalBefore(quickLinksView);
            }
        });
        ViewCompat.setAccessibilityDelegate(quickLinksView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setTraversalBefore(feedView);
            }
        });

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // Undoes every registration made in onCreate, if an activity is still attached.
        super.onDestroy();
        Optional.ofNullable(getActivity()).ifPresent(activity -> {
            BroadcastManager.unregisterReceiver(activity, personalizationReceiver);
            BroadcastManager.unregisterReceiver(activity, accessesReceiver);
            BroadcastManager.unregisterReceiver(activity, welcomeWizardReceiver);
            ((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE)).removeAccessibilityStateChangeListener(this);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (componentHost != null) {
            componentHost.setToolBarVisibility(false);
        }
        if (feedView != null) {
            feedView.snapCollapse();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(OVERLAY_WAS_HANDLED_KEY, overlayHandled);
        // The person id is saved only when a person is selected.
        if (selectedPerson != null) {
            outState.putString(SAVED_PERSON_ID_KEY, selectedPerson.getIdentifier());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AuxiliaryInitializer.initialize(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), requireContext());
        super.onViewCreated(view, savedInstanceState);
    }
    //endregion




    //region Interface overrides
    @Override
    public void onLayoutChanged() {
        DisplayMetrics display = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        updateHeaderLayout(display);
        if (isSearchOpen()) {
            // Full height minus the top bar
            FrameLayout.LayoutParams parent_params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    rootLayout.getHeight() - headerView.getTopBarHeight()
            );
            searchOverlay.setLayoutParams(parent_params);
        }
    }

    @Override
    public void onHeaderScrolled(float value) {
        if (value > 0) {
            headerView.setHeaderHeight((int) value+ EXPANDED_HEADER_MULTIPLIER * HomePageLayoutUtils.getHeaderPadding(getContext()), true);
        }
        feedView.setFullyExpandedOffset(Math.max(
                (int) value + headerView.getTopBarHeight(),
                headerView.getExpandedHeight()
        ));
    }

    @Override
    public void onHeaderExpandChanged(boolean showing) {
        headerView.animateHeaderAlpha(true, showing ? HEADER_TRANSITION_DURATION : 0);
        quickLinksView.setSelectedPerson(selectedPerson);
        if (pendingMenuOpen) {
            openMenu();
            pendingMenuOpen = false;
        } else {
            quickLinksView.setVisibleAnimated(
                isPersonLoaded(),
                showing ? QUICKLINK_TRANSITION_DURATION : 0
            );
        }
        feedView.getRecyclerView().suppressLayout(false);
        updateFeedOffsets();
    }

    @Override
    public void onCollapseChanged(float collapseRatio) {
        // While the menu is open and progress is exactly 1, updates are ignored, so the collapsed
        // header stays fixed under the menu.
        if (!menuOpen || collapseProgress != 1) {
            collapseProgress = collapseRatio;
            quickLinksView.setCollapseOffset(collapseRatio);
            headerView.setCollapseProgress(collapseRatio);
        }
    }

    @Override
    public void setOverlayShowing(boolean showing) {
        overlayWindow.showingOverlay = showing;
    }

    @Override
    public void runSearch(String nonURLJavascriptString, MyChartWebViewFragment.OnAsyncActionCompleteListener listener) {
        if (headerView.searchBar == null) {
            return;
        }
        if (!isSearchOpen()) {
            openSearch();
            searchState = StringUtils.isNullOrWhiteSpace(nonURLJavascriptString) ? SearchState.NONE : SearchState.RESULTS;
        } else if(StringUtils.isNullOrWhiteSpace(nonURLJavascriptString)){
            headerView.searchBar.setSearchFieldFocus(true);
        } else {
            headerView.searchBar.setSearchFieldFocus(false);
            if (searchWebFragment != null) {
                // The query is escaped and put in single quotes, so O'Brien becomes
                // runMobileSearch('O\'Brien').
                String url = String.format(
                        "window.EpicPx.MobileIntegration.runMobileSearch('%s');",
                        escapeJsString(nonURLJavascriptString)
                );
                searchWebFragment.runJavascript(url, listener);
            }
            searchState = SearchState.RESULTS;
        }
    }

    @Override
    public void notifySearchQueryChanged(String nonURLJavascriptString, MyChartWebViewFragment.OnAsyncActionCompleteListener listener) {
        if (searchWebFragment == null) {
            return;
        }

        String url = String.format(
                "window.EpicPx.MobileIntegration.onMobileSearchQueryChanged('%s', %s);",
                escapeJsString(nonURLJavascriptString),
                System.currentTimeMillis()
        );
        searchWebFragment.runJavascript(url, listener);
    }

    @Override
    public boolean isSearchOpen() {
        return searchOverlay != null;
    }

    @Override
    public void closeSearch(boolean animate) {
        SearchBarView bar = headerView.searchBar;
        if (bar != null && bar.searchField != null && isSearchOpen() && !overlayWindow.showingOverlay) {
            headerView.searchBar.setSearchFieldFocus(false);
            feedView.setVisibility(View.VISIBLE);
            searchOverlay.updateBottomInset(0, true);
            overlayWindow.animateOut(animate ? SEARCH_CLOSE_TRANSITION_DURATION : 0,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            //NO OP
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Clearing both references here, not before the animation, keeps
                            // isSearchOpen true until the overlay is gone.
                            searchWebFragment = null;
                            searchOverlay = null;
                            headerView.searchBar.searchField.setText("");
                            if (componentHost != null) {
                                componentHost.setComponentTitle("");
                            }
                            headerView.animateHeaderAlpha(true, SEARCH_CLOSE_TRANSITION_DURATION);
                            quickLinksView.setVisibleAnimated(true, SEARCH_CLOSE_TRANSITION_DURATION);
                            feedView.updateH2GErrorBanner(true);
                            updateFeedOffsets();
                            headerView.searchBar.bindPerson(selectedPerson);
                            headerView.setEpicLogoAltTextForFunFacts(isFunFactsEnabled());
                            // Accessibility focus returns to the search bar after its person is
                            // rebound.
                            AccessibilityUtil.setAccessibilityFocusAndSelect(headerView.searchBar.accessibilityFocusView);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            //NO OP
                        }


                    }, SEARCH_CLOSE_TRANSITION_DURATION);
        }
    }

    @Override
    public void openMenuAction(Context context, IPEPerson person, HomeMenuAction action) {
        if (action instanceof FeedActionButtonsControl.RefreshAction) {
            notifyFeedRefresh(context);
        } else if (action instanceof FeedActionButtonsControl.OnboardingAction) {
            //noinspection UnusedReturnValue
            headerView.onBackPressed();
        } else if (action.getLaunchUri().equalsIgnoreCase(HomeMenuActions.getMenuAction(getContext()).getLaunchUri())) {
            openMenu();
        } else {
            if (menuView != null) {
                menuView.clearSearch(true);
            }
            // The logout and exit actions both call the application API's logout.
            if (action.getLaunchUri().equalsIgnoreCase(HomeMenuActions.getLogoutAction(getContext()).getLaunchUri())) {
                IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                if (appAPI != null && getContext() != null) {
                    appAPI.logout(getContext());
                }
            } else if (action.getLaunchUri().equalsIgnoreCase(HomeMenuActions.getExitAction(getContext()).getLaunchUri())) {
                IApplicationComponentAPI appAPI =ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                if(appAPI != null && getContext() != null) {
                    appAPI.logout(getContext());
                }
            } else if (!action.getLaunchUri().equalsIgnoreCase(HomeMenuActions.getGatedAction().getLaunchUri()) || (isPersonLoaded() && menusModel.getLoadingStatus() == LiveModel.LoadingStatus.SUCCESS)) {
                // Check if it is MyChartNow
                if (getUserContext() != null && person instanceof IPEPatient && action instanceof MyChartNowFeedCell.MyChartNowCellAction) {
                    MyChartNowFeedCell.MyChartNowCellAction mychartNowAction = (MyChartNowFeedCell.MyChartNowCellAction) action;
                    PatientContext patientContext = ContextProvider.get().getContext(getUserContext().getOrganization(), getUserContext().getUser(), (IPEPatient) person);
                    IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                    if (myChartNowAPI != null) {
                        Fragment myChartNowFragment = myChartNowAPI.getMyChartNowFullscreenFragment(patientContext, "", true);
                        if(myChartNowFragment != null) {
                            IApplicationComponentAPI appAPI =ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                            if(appAPI != null) {
                                appAPI.switchCurrentPerson(context,person);
                            }
                            componentHost.launchComponentFragment(myChartNowFragment, NavigationType.NEW_WORKFLOW, mychartNowAction.getTransitionView());
                            return;
                        }
                    }
                }

                // All other actions
                if (person == null) {
                    person = selectedPerson;
                }
                IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
                if (deepLinkComponentAPI != null) {
                    Map<DeepLinkParam, Serializable> params = new HashMap<>();
                    params.put(DeepLinkParam.WprId, person.getIdentifier());
                    Set<DeepLinkOption> options = new HashSet<>();
                    options.add(DeepLinkOption.SwitchPersonContext);
                    options.add(DeepLinkOption.AwaitSecurity);
                    deepLinkComponentAPI.execute(getActivity(), action.getLaunchUri(), params, options);
                }
            }
        }
    }

    @Override
    public void onPersonChosen(IPEPerson person) {
        switchPerson(person);
        headerView.setPerson(person);
        quickLinksView.setSelectedPerson(person);
        if (!headerView.isProxySwitcherShowing()) {
            quickLinksView.setVisibleAnimated(quickLinksView.getVisibility() == View.VISIBLE && isPersonLoaded(), QUICKLINK_TRANSITION_DURATION);
        }
        if (menuView != null) {
            menuView.refreshTheme();
        }
    }

    @Override
    public void addOverlayView(@NonNull ViewGroup view, @NonNull FrameLayout.LayoutParams params) {
        overlayWindow.addOverlayView(view, params);
    }

    @Override
    public void addOverlayButton(View button, View.OnClickListener listener) {
        overlayWindow.addOverlayButton(button, listener);
    }

    @Override
    public void animateOverlayFlag(int duration, Animation.AnimationListener listener, boolean status) {
        overlayWindow.animateIn(duration, listener, status);
    }

    @Override
    public void animateOverlayDuration(int offset, Animation.AnimationListener listener, int duration) {
        overlayWindow.animateOut(offset, listener, duration);
    }

    @Override
    public void setOverlayTouchListener(View.OnClickListener listener, int duration) {
        overlayWindow.setOverlayClickListener(listener, duration);
    }

    @Override
    public void setOverlayPadding(int left, int top, int right, int bottom) {
        overlayWindow.setPadding(left, top, right, bottom);
    }

    @Override
    public void setTopMargin(int topMargin) {
        ViewGroup.MarginLayoutParams quickLinkParams = (ViewGroup.MarginLayoutParams) quickLinksView.getLayoutParams();
        ViewGroup.MarginLayoutParams windowParams = (ViewGroup.MarginLayoutParams) overlayWindow.getLayoutParams();
        windowParams.topMargin = topMargin;
        windowParams.height = rootLayout.getHeight() - topMargin;
        overlayWindow.setLayoutParams(windowParams);

        quickLinkParams.topMargin = topMargin;
        updateFeedOffsets();
    }

    @Override
    public void switchPerson(IPEPerson person) {
        setCurrentPerson(person,false);
    }

    @Override
    public void closeMenu() {
        dismissMenu(true, true);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void openSearch() {
        if (searchWebFragment != null) {
            Uri currentUrl = searchWebFragment.getCurrentUrl();
            if (currentUrl != null && !currentUrl.toString().contains("search-as-you-type") || searchState == SearchState.RESULTS) {
                searchWebFragment.runJavascript("window.EpicPx.MobileIntegration.navigateToSayt();", null);
                searchState = SearchState.SAYT;
            }
        }
        // The rest runs only when the bar exists, search is closed and no overlay is showing.
        if (headerView.searchBar == null || isSearchOpen() || overlayWindow.showingOverlay) {
            return;
        }
        // A FAILED person gets a toast and no overlay; selectedPerson must be non-null here.
        if (selectedPerson.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
            headerView.searchBar.setSearchFieldFocus(false);
            String message = getResources().getString(R.string.wp_home_remote_proxies_connection_error, selectedPerson.getNickname());
            ToastUtil.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            return;
        }
        Context context = getContext();
        UserContext userContext = getUserContext();
        if (context == null || userContext == null || userContext.getOrganization() == null) {
            return;
        }

        pendingSearchClose = false;
        searchState = SearchState.NONE;
        headerView.setSwitcherVisible(false);
        headerView.setEpicLogoAltTextForFunFacts(false);
        int backgroundColor = userContext.getOrganization().getTheme().getBrandedColor(
                getContext(),
                IPETheme.BrandedColor.BACKGROUND_COLOR
        );
        searchOverlay = new SearchOverlayView(context, backgroundColor);

        // The overlay height is the root height minus the top bar, as in onLayoutChanged.
        FrameLayout.LayoutParams parent_params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rootLayout.getHeight() - headerView.getTopBarHeight()
        );

        overlayWindow.addOverlayView(searchOverlay, parent_params);
        showSearchWebView();


        ViewCompat.setAccessibilityDelegate(searchOverlay, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Traverse the search overlay after the search bar.
                info.setTraversalAfter(headerView.searchBar.traversalBarrier);
            }
        });

        // The content view is registered as the overlay button with no click listener.
        overlayWindow.addOverlayButton(getContentView(), null);
        headerView.animateHeaderAlpha(false, HEADER_TRANSITION_DURATION);
        quickLinksView.setVisibleAnimated(false, QUICKLINK_TRANSITION_DURATION);
        feedView.setVisibility(View.INVISIBLE);
        feedView.updateH2GErrorBanner(false);
        overlayWindow.animateIn(OVERLAY_TRANSITION_DURATION, new Animation.AnimationListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onAnimationStart(Animation animation) {
                //NO OP
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onAnimationEnd(Animation animation) {
                // After the open animation, the stored system bar bottom inset is applied, and a
                // close requested meanwhile is carried out.
                if (HomePageLayoutUtils.getWindowInsets() != null) {
                    searchOverlay.updateBottomInset(HomePageLayoutUtils.getWindowInsets().getInsets(WindowInsetsCompat.Type.systemBars()).bottom, AccessibilityUtil.isTalkBackEnabled(getContext()));
                }
                if (pendingSearchClose) {
                    closeSearch(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //NO OP
            }
        }, true);

        headerView.searchBar.bindPerson(selectedPerson);
    }

    @Override
    public void onSearchCancelled() {
        pendingSearchClose = true;
        closeSearch(false);
    }

    @Override
    public void setSearchBarInputValue(String value) {
        SearchBarView bar = headerView.searchBar;
        if (bar != null) {
            View searchField = bar.searchField;
            if (searchField != null) {
                searchField.post(() -> {
                    headerView.searchBar.searchField.setText(value);
                    headerView.searchBar.setSearchFieldFocus(false);
                    searchState = SearchState.RESULTS;
                });
            }
        }
    }

    @Override
    public void showFeed() {
        feedView.getRecyclerView().suppressLayout(true);
        feedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void resumeFeedLayout() {
        feedView.getRecyclerView().suppressLayout(false);
    }

    @Override
    public void animateQuickLinks(boolean visible, int distance) {
        int start_offset = visible ? 0 : distance;
        int end_offset = visible ? distance : 0;
        ViewGroup.MarginLayoutParams quickLinkParams = (ViewGroup.MarginLayoutParams) quickLinksView.getLayoutParams();
        ViewGroup.MarginLayoutParams feedParams = (ViewGroup.MarginLayoutParams) feedView.getLayoutParams();

        ValueAnimator animator = ValueAnimator.ofInt(start_offset, end_offset);
        animator.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            quickLinkParams.topMargin = headerView.getTopBarHeight() + value;
            feedParams.topMargin = value;
            quickLinksView.setLayoutParams(quickLinkParams);
            feedView.setLayoutParams(feedParams);
        });
        animator.setDuration(QUICKLINK_TRANSITION_DURATION);
        animator.start();
        // Showing this content hides quick links and the feed from accessibility, and hiding it
        // restores them.
        if (!visible) {
            feedView.updateH2GErrorBanner(true);
            quickLinksView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            feedView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            feedView.updateH2GErrorBanner(false);
            quickLinksView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            feedView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    @Override
    public void refreshFeed() {
        feedView.scrollToTop();
    }

    @Override
    public void onFeedInvalidated(FeedView view) {
        headerView.focusSearchOrMenu();
    }

    @Override
    public void onFeedStateReset() {
        if (feedViewModel.isRefreshPending()) {
            notifyFeedRefresh(getContext());
        }
        feedView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFeedReloaded() {
    }

    @Override
    public boolean isOverlayShowing() {
        return overlayWindow.showingOverlay;
    }

    @Override
    public void openDeepLink(Context context, IPEPerson person, String deepLinkUrl, String remoteOrgId) {
        if (person == null) {
            person = selectedPerson;
        }
        IDeepLinkComponentAPI deepLinkComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponent != null) {
            Map<DeepLinkParam, Serializable> params = new HashMap<>();
            params.put(DeepLinkParam.WprId, person.getIdentifier());
            if (!StringUtils.isNullOrWhiteSpace(remoteOrgId)) {
                params.put(DeepLinkParam.RemoteOrgId, remoteOrgId);
            }
            Set<DeepLinkOption> options = new HashSet<>();
            options.add(DeepLinkOption.SwitchPersonContext);
            options.add(DeepLinkOption.AwaitSecurity);
            // Anything but the app review link is launched directly.
            if (!StringUtils.schemeInsensitiveCompare(deepLinkUrl, DeepLinkFeatureIdentifier.MOBILE_APP_REVIEW.getFeatureString(), true)) {
                IDeepLink deepLink = deepLinkComponent.constructDeepLinkFromString(deepLinkUrl);
                deepLink.getParams().putAll(params);
                deepLink.setOptions(options);
                // This fragment is passed along with the request code, so matching results arrive
                // in onActivityResult.
                deepLinkComponent.execute(getActivity(), deepLink, getDeepLinkRequestCode(deepLink), this);
            } else {
                IApplicationComponentAPI appAPI =ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                if(appAPI != null) {
                    // The warning joins three paragraphs with blank lines, filling in the store
                    // name and the app's display name.
                    String warningMessage = getResources().getString(R.string.wp_app_review_warning_message_p1, getResources(). getString(R.string.wp_app_review_android_store_name))
                            + "\n\n" + getResources().getString(R.string.wp_app_review_warning_message_p2, appAPI.getAppDisplayName(context))
                            + "\n\n" + getResources().getString(R.string.wp_app_review_warning_message_p3);
                    AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(
                            context,
                            (IPETheme) null,
                            getResources().getString(R.string.wp_core_generic_warning),
                            warningMessage,
                            false
                    );
                    final IDeepLinkComponentAPI finalDeepLinkComponent = deepLinkComponent;
                    final String finalDeepLinkUrl = deepLinkUrl;
                    alert.addOKButton(context, (dialog, which) -> {
                        finalDeepLinkComponent.execute(getActivity(), finalDeepLinkUrl, params, options);
                    });
                    // The context must be an AppCompatActivity for the dialog's fragment manager.
                    alert.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                }
            }
        }
    }

    /**
     * The URL is lowercased before the feature substring checks, and the first match wins. URLs
     * that match neither return null.
     */
    private static Integer getDeepLinkRequestCode(@NonNull IDeepLink deepLink) {
        String url = deepLink.getUrl().toLowerCase();
        if (url.contains(DeepLinkFeatureIdentifier.HEALTH_CONNECT_SETTINGS.getFeatureString())) {
            return 7783;
        } else if (url.contains(DeepLinkFeatureIdentifier.BATTERY_SAVER_SETTINGS.getFeatureString())
                || url.contains(DeepLinkFeatureIdentifier.APP_SETTINGS.getFeatureString())) {
            return 1500;
        } else {
            return null;
        }
    }

    /**
     * skipVisCheck is true only for a first selection by a user restricted to proxy subject
     * access. The app's current person switches when replacing an existing selection with a
     * non-null person, when skipVisCheck is true, or when hideSwitcher is true.
     */
    public void setCurrentPerson(IPEPerson person, boolean hideSwitcher) {
        boolean skipVisCheck = getUserContext() != null
                && getUserContext().getUser() != null
                && selectedPerson == null
                && person != null
                && getUserContext().getUser().isRestrictedToProxySubjectAccess();

        IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Without the application API or a user context, nothing changes, not even selectedPerson.
        if (appComponentAPI != null && getUserContext() != null) {
            boolean switchForHeader = person != null && selectedPerson != null;
            boolean switchForAccessFilter = skipVisCheck || hideSwitcher;
            if (switchForHeader || switchForAccessFilter) {
                appComponentAPI.switchCurrentPerson(getContext(), person);
            }
            // The new person and the full list go to the feed model, and the person to the menu
            // model, after selectedPerson is set.
            selectedPerson = person;

            List<IPEPerson> allPeople =  getUserContext().getPersonList();
            feedViewModel.setPersonContext(person, allPeople);
            menusModel.setSelectedPerson(person);
        }
    }

    @Override
    public void onboardingDismissed(boolean retry) {
        // Mark onboarding as completed.
        markOnboardingComplete();
        if (getUserContext() != null && getUserContext().getPersonList() != null) {
            if (getUserContext().hasProxySubjects()) {
                if (onboardingView != null) {
                    rootLayout.removeView(onboardingView);
                    onboardingView = null;
                }
                splashScreen = (ProxySplashScreenView) LayoutInflater.from(getContext()).inflate(
                        R.layout.wp_hmp_proxy_splash_screen,
                        null
                );
                rootLayout.addView(splashScreen, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
                headerView.setHeaderContentVisible(true, false);
                splashScreen.bind(getUserContext(), this);
            } else {
                onPersonChosen(getUserContext().getPersonList().get(0));
                onAnimationFinished();
            }
        }
    }

    @Override
    public void onAnimationFinished() {
        if (splashScreen != null) {
            rootLayout.removeView(splashScreen);
            splashScreen = null;
        }
        if (onboardingView != null) {
            rootLayout.removeView(onboardingView);
            onboardingView = null;
        }
        overlayHandled = true;
        updateReadyState();
        handlePopUpInterruptions();

        headerView.setVisibility(View.VISIBLE);
        headerView.setHeaderContentVisible(false, true);
        quickLinkContainer.setVisibility(View.VISIBLE);
        feedView.setVisibility(View.VISIBLE);
        // With TalkBack on, focus moves to the search bar or menu button.
        if (AccessibilityUtil.isTalkBackEnabled(requireContext())) {
            headerView.focusSearchOrMenu();
        }
    }
    //endregion

    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        // An open search overlay gets a null inset and the fix flag, which is true when TalkBack
        // is enabled or an overlay shows.
        if (searchOverlay != null) {
            searchOverlay.updateBottomInset(null, enabled || overlayWindow.showingOverlay);
        }
        headerView.setTalkBackEnabled(enabled);
    }




    //region Layout helpers
    private void dismissMenu(boolean focusSearch, boolean restoreQuickLinks) {
        if (menuOpen) {
            menuOpen = false;
            if (menuView != null) {
                // The keyboard is hidden from whatever view has focus before the menu is removed.
                View focusedView = requireActivity().getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                menuContainer.removeView(menuView);
                if (focusSearch) {
                    HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_CLOSED, menuView.getSearch()));
                    menuView = null;
                }
                if (restoreQuickLinks) {
                    quickLinksView.setVisibleAnimated(isPersonLoaded(), QUICKLINK_TRANSITION_DURATION);
                }
                headerView.animateHeaderAlpha(true, MENU_TRANSITION_DURATION);

                if (headerBlur != null) {
                    final HeaderBlurView blurView = headerBlur;
                    // The blur fades over 200 ms, and its end callback stops and removes it.
                    ObjectAnimator fade = ObjectAnimator.ofFloat(blurView, "alpha", 1f, 0);
                    fade.setDuration(200);
                    fade.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            //NO OP
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            blurView.stopBlur();
                            blurHolder.removeView(blurView);
                            // The identity check keeps a newer blur, created by reopening the menu
                            // during the fade, from being cleared.
                            if (blurView == headerBlur) {
                                headerBlur = null;
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            //NO OP
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            //NO OP
                        }
                    });
                    fade.start();
                }
                updateFeedOffsets();

                feedView.setVisibility(View.VISIBLE);
                feedView.notifyCollapseChanged();
                headerView.focusSearchOrMenu();
                headerView.setEpicLogoAltTextForFunFacts(isFunFactsEnabled());
                // With TalkBack on, the feed scrolls to the top and the close is announced.
                if (AccessibilityUtil.isTalkBackEnabled(requireActivity())) {
                    feedView.scrollToTop();
                    rootLayout.announceForAccessibility(
                            getResources().getString(
                                    R.string.wp_homepage_accessibility_closed_menu
                            )
                    );
                }
            }
        }
    }
    /**
     * Uses the same right-edge formula as initHomePage, then re-applies the stored collapse ratio
     * so quick links and header match it.
     */
    private void updateHeaderLayout(DisplayMetrics display) {
        int right = display.widthPixels/2 + HomePageLayoutUtils.getHeaderCenterOffset(requireContext());
        int bottom = HomePageLayoutUtils.getQuickLinksHeight(getContext());
        quickLinksView.updateMetrics(headerView.getHeaderLabelBottom(), right, bottom);
        onCollapseChanged(collapseProgress);
    }
    //endregion

    //region Unadulterated Helpers
    private String escapeJsString(String s) {
        return s.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
    }
    /**
     * Quick links height plus header padding plus top bar, for example 96 + 16 + 56 = 168.
     */
    private int getFeedTopOffset() {
        return HomePageLayoutUtils.getQuickLinksHeight(getContext()) + HomePageLayoutUtils.getHeaderPadding(requireContext()) + headerView.getTopBarHeight();
    }
    //endregion
}
