/*
 * Shows a patient's current-visit information on a fullscreen screen whose header blends into a
 * compact toolbar as the user scrolls. onViewCreated looks up the views and picks colors from the
 * organization theme and the patient's Now context. It also hooks up the app bar offset listener,
 * accessibility delegates, close controls, window shared-element transitions, pull-to-refresh and
 * the back callback. Pull-to-refresh calls loadNowInfo, which either passes the fetched info to
 * showNowInfo or, when the visit no longer matches, shows a visit-ended dialog. The close button,
 * the close menu item and the back press all end in exitFullscreen, and tearing down the view
 * refetches the encounter to refresh the bedside context.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.SystemInsetsType;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;
import com.brivitra.patientengagement.mychartnow.utilities.CustomFeatureLauncher;
import com.google.android.material.appbar.AppBarLayout;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Adds fullscreen behavior on top of MyChartNowFragment. As the app bar offset listener it drives
 * the header collapse, and as an IComponentFragment it says it handles window insets itself and
 * leaves back navigation to its own callback.
 */
public class MyChartNowFullscreenFragment extends MyChartNowFragment implements AppBarLayout.OnOffsetChangedListener, IComponentFragment {
    @Nullable private View rootView;
    @Nullable private SwipeRefreshLayout refreshLayout;
    @Nullable private NestedScrollView scrollView;
    @Nullable private Button closeButton;
    /**
     * Action view of the toolbar's close menu item. It is hidden until showNowInfo shows content,
     * and both transition listeners fade it.
     */
    @Nullable private TextView closeMenuActionView;
    /**
     * Kept in fields so onDestroy can remove them from the window's shared-element transitions.
     */
    @Nullable private EnterTransitionListener enterTransitionListener;
    @Nullable private ReturnTransitionListener returnTransitionListener;
    @Nullable private View mainContent;
    @Nullable private View headerFragmentHolder;
    @Nullable private AppBarLayout appBarLayout;
    @Nullable private MyChartTextView homeDescription;
    @Nullable private MyChartTextView toolbarTitle;
    @Nullable private PersonImageView toolbarProfileImage;
    @Nullable private ConstraintLayout toolbarContainer;
    /**
     * Page background color: white, or the organization's branded background when the patient
     * context has an organization. It is the expanded end of the header color blend and the end
     * color of the enter transition.
     */
    private int backgroundColor;
    /**
     * Header color from the patient's Now context ID, white when none resolves. The header moves
     * toward it as the app bar collapses.
     */
    private int headerBackgroundColor;

    /**
     * Enabled from creation. onViewCreated registers it against the view lifecycle owner, so it is
     * dropped when the view is destroyed and registered again with each new view.
     */
    @NonNull private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
            // Whatever now occupies this fragment's container. If another fragment has replaced
            // this one, the press belongs to that fragment.
            Fragment currentFragment = supportFragmentManager.findFragmentById(getId());
            if (currentFragment instanceof MyChartNowFullscreenFragment) {
                exitFullscreen();
            } else {
                // Another fragment is showing; let the next handler process the back press.
                setEnabled(false);
                // Re-dispatches with this callback disabled so the next handler gets the event.
                // It is enabled again afterwards so later back presses reach it.
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        }
    };

    /**
     * Returns null when the context or its patient is missing, or when getValueFromString gives
     * null. Callers then fall back to NowContextID.None.
     */
    private NowContextID resolveNowContextId(PatientContext patientContext) {
        if (patientContext == null) {
            return null;
        } else if (patientContext.getPatient() == null) {
            return null;
        } else {
            return NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());
        }
    }

    /**
     * Same as the three-argument form with an empty deep link and no animation. An empty link is
     * treated as absent because handleSecondaryDeepLink skips null or whitespace URLs.
     */
    public static Fragment newInstance(PatientContext context) {
        return newInstance(context, "", false);
    }

    /**
     * The secondary deep link key written here is read by getSecondaryDeepLinkUrl and removed by
     * handleSecondaryDeepLink once the link has run.
     */
    public static Fragment newInstance(PatientContext context, String secondaryDeepLinkUrl, boolean isAnimated) {
        Fragment fragment = new MyChartNowFullscreenFragment();
        Bundle args = new Bundle();
        args.putParcelable("MyChartNowFragment.KEY_PATIENT_CONTEXT", context);
        args.putString("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL", secondaryDeepLinkUrl);
        args.putBoolean("MyChartNowFragment.KEY_IS_ANIMATED", isAnimated);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared exit path for the close button, the close menu item and the back callback. Alerts are
     * invalidated first, and the app bar is snapped back to expanded with no animation before the
     * activity finishes.
     */
    private void exitFullscreen() {
        invalidatePatientAlerts();
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, false);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Does nothing when no MyChartRef API is registered.
     */
    private void invalidatePatientAlerts() {
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI != null) {
            componentAPI.invalidateAlertsForPatient(getContext());
        }
    }

    /**
     * Runs on each pull-to-refresh. Without a patient context and patient, or when the API says
     * the info can't be fetched, it only stops the spinner.
     */
    private void loadNowInfo() {
        PatientContext patientContext = getPatientContext();
        IPEPatient patient = patientContext != null ? patientContext.getPatient() : null;
        if (patientContext != null && patient != null) {
            // Falls back to a new MyChartNowComponentAPI when none is registered under the
            // MyChartNow key.
            MyChartNowComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
            if (componentAPI == null) {
                componentAPI = new MyChartNowComponentAPI();
            }
            if (componentAPI.canGetNowInfo(patientContext)) {
                final IPEPatient fPatient = patient;
                componentAPI.getNowInfo(patientContext, (OnWebServiceCompleteListener<NowInfo>) nowInfo -> {
                    // The info counts as current only if it has an encounter whose Now context
                    // equals the patient's stored Now context ID. For example, an encounter with a
                    // different context, or no encounter at all, leads to the visit-ended dialog.
                    if (nowInfo.getEncounter() != null && nowInfo.getEncounter().getNowContext().equals(fPatient.getNowContextId())) {
                        showNowInfo(nowInfo);
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    } else {
                        // The dialog can't be cancelled by back or by an outside touch, so the
                        // return-home button is the only way out.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(false);
                        // Uses the patient's context ID for the title and message, or
                        // NowContextID.None's text when the ID can't be resolved.
                        NowContextID contextId = resolveNowContextId(patientContext);
                        if (contextId != null) {
                            builder.setTitle(contextId.getVisitEndedTitleText(getContext()));
                            builder.setMessage(contextId.getVisitEndedDetailsText(getContext()));
                        } else {
                            builder.setTitle(NowContextID.None.getVisitEndedTitleText(getContext()));
                            builder.setMessage(NowContextID.None.getVisitEndedDetailsText(getContext()));
                        }
                        builder.setPositiveButton(getString(R.string.wp_now_return_home), new ReturnHomeClickListener(this));
                        Dialog finishedDialog = builder.create();
                        finishedDialog.setCanceledOnTouchOutside(false);
                        finishedDialog.show();
                    }
                }, webServiceFailedException -> {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                });
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Called from onDestroyView. It goes on only when an application API, a current user context
     * and a current patient context all exist, and a failed request is ignored.
     */
    private void refreshEncounterContext() {
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null) {
            final UserContext userContext = applicationAPI.getCurrentUserContext();
            if (userContext != null) {
                final PatientContext patientContext = applicationAPI.getCurrentPatientContext();
                if (patientContext != null) {
                    // Fetch the latest encounter information and update the bedside context with it.
                    MyChartNowComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
                    if (componentAPI == null ) {
                        componentAPI = new MyChartNowComponentAPI();
                    }
                    // The request uses this fragment's patient context, while the update below
                    // uses the application's current patient context.
                    componentAPI.getNowInfo(getPatientContext(), new OnWebServiceCompleteListener<NowInfo>() {
                        @Override
                        public void onWebServiceComplete(NowInfo nowInfo) {
                            NowEncounter nowEncounter = nowInfo.getEncounter();
                            // Passes the returned encounter as a one-item list to
                            // updateEncounters, then looks up the bedside context for that same
                            // encounter.
                            ContextProvider.get().updateEncounters(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), Collections.singletonList(nowEncounter));
                            BedsideContext latestBedsideContext = ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), nowEncounter);
                            // Launches only if a bedside context was found and the fragment still
                            // has a context with an application context.
                            if (latestBedsideContext != null && getContext() != null && getContext().getApplicationContext() != null) {
                                CustomFeatureLauncher.launch(MyChartNowFullscreenFragment.this.getContext(), userContext, patientContext, latestBedsideContext);
                            }
                        }
                    }, new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException webServiceFailedException) {
                            /* No-op */
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs the stored secondary deep link once content is shown. Null or whitespace URLs are
     * skipped.
     */
    private void handleSecondaryDeepLink() {
        if (!StringUtils.isNullOrWhiteSpace(getSecondaryDeepLinkUrl())) {
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkComponentAPI != null) {
                // The patient's identifier is added as the WprId parameter when a patient exists,
                // and SwitchPersonContext is always requested.
                Map<DeepLinkParam, Serializable> params = new HashMap<>();
                if (getPatientContext() != null && getPatientContext().getPatient() != null) {
                    params.put(DeepLinkParam.WprId, getPatientContext().getPatient().getIdentifier());
                }

                Set<DeepLinkOption> options = new HashSet<DeepLinkOption>();
                options.add(DeepLinkOption.SwitchPersonContext);
                deepLinkComponentAPI.execute(getContext(), getSecondaryDeepLinkUrl(), params, options);
            }
            // Removing the key makes getSecondaryDeepLinkUrl return null afterwards, so later
            // showNowInfo calls from refreshes don't run the link again. The key is removed even
            // when no deep link API was found.
            getArguments().remove("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL");
        }
    }

    /**
     * Pads the main content and the app bar for the system insets. The app bar gets the opposite
     * flag from the main content at each of the four positions.
     */
    @Override
    public void handleWindowInsets(@NonNull WindowInsetsCompat insets, @NonNull View view) {
        if (mainContent != null) {
            SystemBarsUtils.applyInsetPadding(mainContent,
                    insets, true, false, true, true,
                    Collections.singletonList(SystemInsetsType.System)
            );
        }

        if (appBarLayout != null) {
            SystemBarsUtils.applyInsetPadding(appBarLayout,
                    insets, false, true, false, false,
                    Collections.singletonList(SystemInsetsType.System)
            );
        }
    }

    @Override
    public boolean shouldHandleWindowInsets() {
        return true;
    }

    /**
     * Null when there are no arguments or the key is absent, including after
     * handleSecondaryDeepLink has removed it.
     */
    @Nullable
    String getSecondaryDeepLinkUrl() {
        if (getArguments() != null && getArguments().containsKey("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL")) {
            return getArguments().getString("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL");
        }
        return null;
    }

    /**
     * Turns on the options menu for this fragment. The layout is inflated without attaching it to
     * the container, because the fragment manager adds the returned view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.wp_mychart_now_fullscreen_fragment, container, false);
        return rootView;
    }

    /**
     * The listeners are inner classes that hold this fragment, so they are removed from the
     * window's transitions here. They are then nulled so a second call does nothing.
     */
    @Override
    public void onDestroy() {
        if (getActivity() != null && getActivity().getWindow() != null) {
            if (enterTransitionListener != null) {
                getActivity().getWindow().getSharedElementEnterTransition().removeListener(enterTransitionListener);
                enterTransitionListener = null;
            }

            if (returnTransitionListener != null) {
                getActivity().getWindow().getSharedElementReturnTransition().removeListener(returnTransitionListener);
                returnTransitionListener = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Refetches the encounter before the view goes away. The request's callback checks getContext
     * before launching anything.
     */
    @Override
    public void onDestroyView() {
        refreshEncounterContext();
        super.onDestroyView();
    }

    /**
     * Turns the app bar offset into a collapse fraction and uses it to blend the header into the
     * toolbar.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (this.appBarLayout == null || toolbarTitle == null || toolbarProfileImage == null || toolbarContainer == null || headerFragmentHolder == null) {
            return;
        }
        // offsetAlpha runs from 0 when fully expanded to 1 when fully collapsed. With a scroll
        // range of 200 and an offset of -150 it is 0.75, so percentageHeaderFragment is 0.25.
        float offsetAlpha = (float) (Math.abs(verticalOffset)) / appBarLayout.getTotalScrollRange();
        float percentageHeaderFragment = 1f - offsetAlpha;

        // The title stays at alpha 0 for the first half of the collapse, then rises linearly. A
        // fraction of 0.75 gives 2*0.75-1 = 0.5, while 0.25 gives -0.5, which is clamped to 0.
        toolbarTitle.setAlpha(Math.max((2 * offsetAlpha) - 1, 0));

        ArgbEvaluator colorEvaulator = new ArgbEvaluator();
        // Blends from the page background when expanded to the header color when collapsed.
        int currentColor = (int) colorEvaulator.evaluate(offsetAlpha, backgroundColor, headerBackgroundColor);
        headerFragmentHolder.setBackgroundColor(currentColor);
        // The header stays opaque until a third of the collapse, then fades. With 0.25 remaining,
        // 1.5*0.25 gives 0.375, while 0.75 remaining gives 1.125, which is clamped to 1.
        headerFragmentHolder.setAlpha(Math.min(1f, 1.5f * percentageHeaderFragment));

        View headerProfileImage = null;
        if (getContext() != null && getHeaderFragment() != null && getHeaderFragment().getProfileImageView() != null) {
            headerProfileImage = getHeaderFragment().getProfileImageView();
            // The translations are the gap between the header image and the toolbar image, scaled
            // by the remaining header fraction. The toolbar image therefore sits over the header
            // image when expanded and at its own spot, with 0 translation, when collapsed. The
            // container's left is also subtracted from the X gap.
            float currentTranslationX = (headerProfileImage.getLeft() - toolbarProfileImage.getLeft() - toolbarContainer.getLeft()) * percentageHeaderFragment;
            float currentTranslationY = (headerProfileImage.getTop() - toolbarProfileImage.getTop()) * percentageHeaderFragment;

            // Move and resize the toolbar profile image.
            toolbarProfileImage.setTranslationX(currentTranslationX);
            toolbarProfileImage.setTranslationY(currentTranslationY);

            // Grows the toolbar image by the same fraction of the size difference. If the header
            // image were 80 px and the toolbar image 40 px, a remaining fraction of 0.25 would
            // give a delta of 10 and a side of 50 px.
            float profileImageSideDelta = percentageHeaderFragment * (getContext().getResources().getDimensionPixelSize(R.dimen.now_header_profile_image_size) - getContext().getResources().getDimensionPixelSize(R.dimen.now_toolbar_profile_image_size));

            int currentProfileImageSideInt = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.now_toolbar_profile_image_size) + profileImageSideDelta);
            ViewGroup.LayoutParams toolProfileImageLayout = toolbarProfileImage.getLayoutParams();
            toolProfileImageLayout.width = currentProfileImageSideInt;
            toolProfileImageLayout.height = currentProfileImageSideInt;
            // The new size is applied in a post, so the layout request comes after this offset
            // callback returns rather than during it. Only a new size is posted: every layout of
            // the app bar calls this again.
            if (toolbarProfileImage.getWidth() != currentProfileImageSideInt || toolbarProfileImage.getHeight() != currentProfileImageSideInt) {
                toolbarProfileImage.post(() -> {
                    toolbarProfileImage.setLayoutParams(toolProfileImageLayout);
                });
            }

            // lets the toolbarTitle not overlap with the imageView
            toolbarTitle.setTranslationX(-profileImageSideDelta);
        }

        // Fully expanded: only the header and its own profile image show, and pull-to-refresh is
        // turned on. This is the only state that enables it.
        if (verticalOffset == 0) {
            toolbarTitle.setVisibility(View.INVISIBLE);
            toolbarProfileImage.setVisibility(View.INVISIBLE);
            headerFragmentHolder.setVisibility(View.VISIBLE);
            if (headerProfileImage != null) {
                headerProfileImage.setVisibility(View.VISIBLE);
            }
            if (refreshLayout != null && !refreshLayout.isEnabled()) {
                refreshLayout.setEnabled(true);
            }
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarProfileImage.setVisibility(View.VISIBLE);
            headerFragmentHolder.setVisibility(View.INVISIBLE);
            if (headerProfileImage != null) {
                headerProfileImage.setVisibility(View.INVISIBLE);
            }
            if (refreshLayout != null && refreshLayout.isEnabled() && !refreshLayout.isRefreshing()) {
                refreshLayout.setEnabled(false);
            }
        } else {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarProfileImage.setVisibility(View.VISIBLE);
            headerFragmentHolder.setVisibility(View.VISIBLE);
            if (headerProfileImage != null) {
                headerProfileImage.setVisibility(View.INVISIBLE);
            }
            if (refreshLayout != null && refreshLayout.isEnabled() && !refreshLayout.isRefreshing()) {
                refreshLayout.setEnabled(false);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.wp_mychart_now_swipe_refresh_layout);
        scrollView = view.findViewById(R.id.wp_mychart_now_fullscreen_scrollview);
        headerFragmentHolder = view.findViewById(R.id.header_fragment_holder);
        mainContent = view.findViewById(R.id.wp_mychart_now_fullscreen_main_content);
        closeButton = view.findViewById(R.id.wp_mychart_now_fullscreen_close_button);
        homeDescription = view.findViewById(R.id.wp_now_home_desc);
        appBarLayout = view.findViewById(R.id.wp_mychart_now_fullscreen_appBarLayout);
        toolbarTitle = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_title);
        toolbarProfileImage = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_profileImage);
        toolbarContainer = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_container);

        // The activity's action bar is hidden because this layout has its own toolbar.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        Toolbar toolBar = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar);
        // The close menu item's action view, looked up below, comes from this inflated menu.
        toolBar.inflateMenu(R.menu.wp_mychart_now_close_menu);

        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);

            appBarLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // Events from the app bar's children pass through this delegate, so accessibility
            // focus landing in the header brings the header back into view. Every event is still
            // forwarded to the default handling.
            appBarLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        // Expand the appbar and scroll to the top of the scrollview.
                        if (appBarLayout != null && scrollView != null) {
                            appBarLayout.setExpanded(true,  false);
                            scrollView.fullScroll(View.FOCUS_UP);
                        }
                    }
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }

        if (mainContent != null) {
            mainContent.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // When focus moves into the main content, the header collapses at once so the content
            // gets the space. The event is still forwarded.
            mainContent.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        // Collapse the appbar when the main content gains accessibility focus.
                        if (appBarLayout != null) {
                            appBarLayout.setExpanded(false, false);
                        }
                    }
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitFullscreen();
                }
            });
            // Both close controls start hidden; showNowInfo shows them once info is displayed.
            closeButton.setVisibility(View.GONE);
        }

        PatientContext patientContext = getPatientContext();
        // The description comes from the patient's context ID, or from NowContextID.None when the
        // ID can't be resolved.
        homeDescription.setText(getCloseButtonDescription(patientContext));

        TextView closeMenuItem = (TextView) toolBar.getMenu().findItem(R.id.wp_mychart_now_close_menu_item).getActionView();
        closeMenuActionView = closeMenuItem;
        if (closeMenuItem != null) {
            closeMenuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitFullscreen();
                }
            });
            closeMenuItem.setVisibility(View.GONE);
        }

        if (patientContext != null && patientContext.getPatient() != null) {
            // Colors are chosen only when a patient exists. Otherwise both fields stay 0, the int
            // default.
            backgroundColor = Color.WHITE;
            if (patientContext.getOrganization() != null) {
                backgroundColor = patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            }

            if (toolbarProfileImage != null) {
                toolbarProfileImage.setPerson(patientContext.getPatient(), (int) UiUtil.convertDPtoPX(getContext(), 80));
                toolbarProfileImage.setPivotX(0);
                toolbarProfileImage.setPivotY(0);
            }

            headerBackgroundColor = Color.WHITE;
            // The Now context ID sets the header color, the toolbar text colors, the system bar
            // color and the title. With no ID the header stays white and the toolbar keeps its
            // layout colors.
            NowContextID contextID = NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());
            if (contextID != null) {
                headerBackgroundColor = contextID.getHeaderBackgroundColor(getContext());
                int foregroundColor = contextID.getItemFeedHeaderTextColor(getContext());

                if (getActivity() instanceof AppCompatActivity) {
                    SystemBarsUtils.applyColorToSystemBars((AppCompatActivity) getActivity(), headerBackgroundColor);
                }

                toolBar.setTitleTextColor(foregroundColor);
                toolBar.setSubtitleTextColor(foregroundColor);

                TextView actionView = (TextView) toolBar.getMenu().findItem(R.id.wp_mychart_now_close_menu_item).getActionView();
                if (actionView != null) {
                    // This text color is replaced below by the theme's neutral button text color
                    // when a theme exists.
                    actionView.setTextColor(backgroundColor);
                }

                if (appBarLayout != null) {
                    appBarLayout.setBackgroundColor(headerBackgroundColor);
                }

                // The title keeps its layout text when the short description is null or
                // whitespace.
                String departmentName = contextID.getShortDescription(getContext(), patientContext).toString();
                if (toolbarTitle != null && !StringUtils.isNullOrWhiteSpace(departmentName)) {
                    toolbarTitle.setText(departmentName);
                    toolbarTitle.setTextColor(foregroundColor);
                }
            }
        }

        if (getActivity() != null && getActivity().getWindow() != null) {
            // The return transition is a copy of the enter transition, made before either listener
            // is added, so each listener is attached to a separate transition object.
            getActivity().getWindow().setSharedElementReturnTransition(getActivity().getWindow().getSharedElementEnterTransition().clone());

            enterTransitionListener = new EnterTransitionListener();
            getActivity().getWindow().getSharedElementEnterTransition().addListener(enterTransitionListener);

            returnTransitionListener = new ReturnTransitionListener();
            getActivity().getWindow().getSharedElementReturnTransition().addListener(returnTransitionListener);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // This local shadows the backgroundColor field, so the close controls get the neutral
            // button color while the field keeps the page background.
            int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
            closeButton.setBackgroundColor(backgroundColor);
            UiUtil.colorifyDrawable(closeMenuActionView.getBackground(), backgroundColor);

            int backgroundTextcolor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
            closeButton.setTextColor(backgroundTextcolor);
            closeMenuActionView.setTextColor(backgroundTextcolor);
        }

        // Hides the host's toolbar, since this fragment shows its own.
        if (getComponentHost() != null) {
            getComponentHost().setToolBarVisibility(false);
        }

        if (refreshLayout != null) {
            // Shift the refresh indicator's start position up slightly.
            refreshLayout.setProgressViewOffset(false, refreshLayout.getProgressViewStartOffset() - 5, refreshLayout.getProgressViewEndOffset());
            // Each swipe calls loadNowInfo.
            refreshLayout.setOnRefreshListener(this::loadNowInfo);
        }

        // Tied to the view lifecycle, so each new view registers the callback once and it stops
        // working when that view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Picks the close description from the patient's context ID, falling back to
     * NowContextID.None.
     */
    private String getCloseButtonDescription(PatientContext patientContext) {
        NowContextID contextID = resolveNowContextId(patientContext);
        if (contextID != null) {
            return contextID.getEncounterCloseButtonDescription(getContext(), patientContext);
        } else {
            return NowContextID.None.getEncounterCloseButtonDescription(getContext(), patientContext);
        }
    }

    /**
     * With no encounter, the patient's Now context ID is cleared, alerts are invalidated and the
     * host closes this fragment. Otherwise the base class shows the info, the close controls
     * appear and any pending deep link runs.
     */
    @Override
    void showNowInfo(NowInfo nowInfo) {
        if (nowInfo.getEncounter() == null) {
            // There's no current encounter for this patient.
            // Clear the patient's Now context so we don't try to show anything again.
            getPatientContext().getPatient().setNowContextId(null);
            IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (componentAPI != null) {
                componentAPI.invalidateAlertsForPatient(getContext());
            }
            if (getComponentHost() != null) {
                getComponentHost().closeComponentFragment(getId());
            }
            return;
        }

        super.showNowInfo(nowInfo);
        if (closeButton != null && homeDescription != null) {
            closeButton.setVisibility(View.VISIBLE);
            homeDescription.setVisibility(View.VISIBLE);
            closeMenuActionView.setVisibility(View.VISIBLE);
        }

        // Runs after the content is shown. The key removal inside it makes the link run once.
        handleSecondaryDeepLink();
    }

    /**
     * Plays while the window's shared-element enter transition runs: the content and the close
     * item fade in, and the background goes from white to backgroundColor.
     */
    private class EnterTransitionListener implements Transition.TransitionListener {
        @Override
        public void onTransitionEnd(Transition transition) {
            commitPendingTransaction();
        }

        @Override
        public void onTransitionStart(Transition transition) {
            if (getView() != null && mainContent != null && closeMenuActionView != null) {
                // Fade in animations.
                mainContent.setAlpha(0);
                closeMenuActionView.setAlpha(0);
                mainContent.animate().alpha(1);
                closeMenuActionView.animate().alpha(1);

                // Background animation.
                getView().setBackgroundColor(Color.WHITE);
                // Interpolates between the two colors with ArgbEvaluator and sets each frame on
                // the root view while that view exists.
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, backgroundColor);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (getView() != null) {
                            getView().setBackgroundColor((int) animator.getAnimatedValue());
                        }
                    }
                });
                colorAnimation.start();
            }
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }
    }

    /**
     * Reverse of the enter listener: the content and the close item fade out, and the background
     * goes from backgroundColor back to white.
     */
    private class ReturnTransitionListener implements Transition.TransitionListener {

        @Override
        public void onTransitionEnd(Transition transition) {

        }

        @Override
        public void onTransitionStart(Transition transition) {
            if (getView() != null && mainContent != null && closeMenuActionView != null) {
                mainContent.animate().alpha(0);
                closeMenuActionView.animate().alpha(0);
                // Background animation.
                getView().setBackgroundColor(backgroundColor);
                // Starts from the current backgroundColor, so a page that never got a theme color
                // animates from 0 toward white.
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), backgroundColor, Color.WHITE);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (getView() != null) {
                            getView().setBackgroundColor((int) animator.getAnimatedValue());
                        }
                    }
                });
                colorAnimation.start();
            }
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }
    }

    /**
     * Nothing is kept or rebuilt on a retained configuration change.
     */
    @Override
    public void onRetainedConfigurationChange() { }

    @Override
    public boolean handleBackNavigation() { return false; } // The callback registered with the activity handles this.
}
