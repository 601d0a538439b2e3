/*
 * Hosts a patient's current-encounter home screen. onCreate adds a header child fragment.
 * onViewCreated shows a loading view and asks the component API to load NowInfo, sometimes waiting
 * for an onboarding video link first. showNowInfo registers the encounter, sorts its features into
 * widget, button-plus and activity lists, and rebuilds the child fragments in one transaction,
 * which is held back in animated instances until commitPendingTransaction runs. A welcome screen
 * opens for each context and encounter pair until a dismissal is stored in shared preferences, and
 * subscribed widgets are refreshed on a five-minute handler cycle that waits while the fragment is
 * not resumed.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;
import com.brivitra.patientengagement.mychartnow.utilities.CustomFeatureLauncher;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Home screen for MyChart Now feature.
 */
public class MyChartNowFragment extends Fragment implements IComponentHost, IMyChartNowComponentAPI.AutoRefreshOwner {
    /**
     * Set by showNowInfo only after its null checks pass; read by replaceActivityFragment, the
     * welcome checks and the dismissal key. It is null until the first successful update.
     */
    private NowInfo nowInfo;

    /**
     * The patient context goes into the arguments bundle so getPatientContext can read it back
     * after recreation. This factory does not set KEY_IS_ANIMATED, so isAnimated returns false for
     * its fragments unless that key is added to the arguments.
     */
    public static Fragment newInstance(@NonNull PatientContext patientContext) {
        Fragment fragment = new MyChartNowFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void setPendingTransaction(FragmentTransaction pendingTransaction) {
        this.pendingTransaction = pendingTransaction;
    }

    /**
     * Prefers the API registered under ComponentAPIKey.MyChartNow. When none is registered, each
     * call creates a new instance, so values set on one, such as the onboarding URL, are not seen
     * by the next call.
     */
    private MyChartNowComponentAPI getMyChartNowComponentAPI() {
        MyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
        if (myChartNowComponentAPI == null) {
            myChartNowComponentAPI = new MyChartNowComponentAPI();
        }

        return myChartNowComponentAPI;
    }

    public void setAllowPopUpInterruptions(boolean allow) {
        // Intentionally empty.
    }

    public void setComponentTitle(String title) {
        // Intentionally empty.
    }

    private static final String KEY_PATIENT_CONTEXT = "MyChartNowFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_IS_ANIMATED = "MyChartNowFragment.KEY_IS_ANIMATED";
    private static final String KEY_IS_SHOWING_WELCOME_MESSAGE = ".mychartnow.fragments.MyChartNowFragment._isShowingWelcomeMessage";
    private static final String MYCHART_NOW = "MyChartNow";
    /**
     * The full key appends the context ID's unique identifier, an underscore and the encounter
     * identifier; for context X and encounter Y it ends in "X_Y".
     */
    private static final String WELCOME_MESSAGE_DISMISSED_ = "com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_";
    /**
     * Callers multiply by 5, giving 300000 ms between auto-refreshes.
     */
    private static final long MINUTE_MS = 60000L;
    private View loadingView;

    /**
     * Returns false when the arguments or the key are missing. Only a stored true lets showNowInfo
     * defer its first transaction.
     */
    private boolean isAnimated() {
        return getArguments() != null && getArguments().containsKey(KEY_IS_ANIMATED) && getArguments().getBoolean(KEY_IS_ANIMATED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header is added when the fragment is created, before any data is loaded.
        // addHeaderFragment keeps a reference so showNowInfo can pass the header data later.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        addHeaderFragment(transaction);

        transaction.commit();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_mychart_now_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Clearing subscribers and removing the queued runnable stops the handler from calling
        // widgets after the fragment is gone.
        stopAutoRefresh();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // A refresh that fired while the fragment was not resumed set this flag. Posting now runs
        // it at once instead of after another five minutes, and autoRefresh then schedules the
        // next one.
        if (autoRefreshPending) {
            autoRefreshPending = false;
            handler.post(autoRefreshRunnable);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the flag stops showWelcomeMessage from opening a second welcome screen after
        // recreation while the first is still up.
        outState.putBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE, welcomeMessageShowing);
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        // Restored before loading starts so the showWelcomeMessage call inside showNowInfo sees
        // it.
        if (savedInstanceState != null) {
            welcomeMessageShowing = savedInstanceState.getBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE);
        }

        final PatientContext patientContext = getPatientContext();
        final IPEOrganization organization;
        if (patientContext != null) {
            organization = patientContext.getOrganization();
        } else {
            organization = null;
        }
        // Without an organization, the layout's own background is left unchanged.
        if (organization != null) {
            view.setBackgroundColor(patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        loadingView = view.findViewById(R.id.mychart_now_loading_view);
        // Stays visible until showNowInfo or showWebServiceError hides it.
        loadingView.setVisibility(View.VISIBLE);
        final MyChartNowComponentAPI api = getMyChartNowComponentAPI();

        // The success callback receives the loaded NowInfo, and failures go to
        // showWebServiceError.
        api.loadNowInfo(true, patientContext, nowInfo -> {
            // The callback can arrive after the fragment is detached or its view is destroyed;
            // without an activity or a view there is nothing to update.
            if (getActivity() == null || getView() == null) {
                return;
            }

            // When how-to videos are available and the API holds no onboarding URL, showing waits
            // for the video link so the URL can be stored first. In every other case showNowInfo
            // runs at once.
            final boolean hasVideos = organization != null && organization.isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS);
            if (hasVideos) {
                LiveData<VideoResponse> videoLinkLiveData = new ViewModelProvider(getActivity()).get(VideoResponseViewModel.class).loadVideoLink(getPatientContext(), nowInfo.getContextID().getOnboardingVideoKey());
                Observer<VideoResponse> videoObserver = nowVideoResponse -> {
                    // The link is stored only when it is non-blank and no URL is set yet. The info
                    // is shown in either case, even when the response is null.
                    if (nowVideoResponse != null && !StringUtils.isNullOrWhiteSpace(nowVideoResponse.getVideoURL()) && StringUtils.isNullOrWhiteSpace(api.getMyChartNowOnboardingURL())) {
                        api.setMyChartNowOnboardingURL(nowVideoResponse.getVideoURL());
                    }

                    showNowInfo(nowInfo);
                };

                if (StringUtils.isNullOrWhiteSpace(api.getMyChartNowOnboardingURL())) {
                    // Bound to the view lifecycle, so the observer is removed when the view is
                    // destroyed.
                    videoLinkLiveData.observe(getViewLifecycleOwner(), videoObserver);
                } else {
                    showNowInfo(nowInfo);
                }
            } else {
                showNowInfo(nowInfo);
            }
        }, this::showWebServiceError);

        // Set as soon as loading starts, whether or not it later succeeds.
        api.setMyChartNowHasShownForCurrPatient(true);
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException ex) {
        // Returns false when there is no host, leaving the caller to handle the failure.
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailed(ex);
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException ex) {
        return getComponentHost() != null && getComponentHost().handleWebServiceTaskFailedAndClose(ex);
    }

    /**
     * Hides the loading view first so it is not left showing after a failure. A toast appears only
     * when no host handles the error and an activity is still attached.
     */
    private void showWebServiceError(@NonNull WebServiceFailedException e) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (getComponentHost() != null && getComponentHost().handleWebServiceTaskFailed(e)) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    void showNowInfo(NowInfo nowInfo) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        PatientContext patientContext = getPatientContext();
        // Without a patient or a view, the loading view is hidden but nothing else changes and
        // nowInfo is not stored.
        if (patientContext == null || getView() == null) {
            return;
        }

        NowEncounter nowEncounter = nowInfo.getEncounter();
        // The encounter is registered before getContext so the provider can return a bedside
        // context for it. A null result ends the update.
        ContextProvider.get().updateEncounters(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), Collections.singletonList(nowEncounter));
        BedsideContext bedsideContext = ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), nowEncounter);
        if(bedsideContext == null) {
            return;
        }

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI == null) {
            return;
        }

        UserContext userContext = applicationComponentAPI.getCurrentUserContext();
        if (userContext == null) {
            return;
        }
        // CustomFeatureLauncher is configured with the current user, patient and bedside context
        // before the child fragments are built.
        if(getContext() != null && getContext().getApplicationContext() != null) {
            CustomFeatureLauncher.configure(getContext(), userContext, patientContext, bedsideContext);
        }

        // Stored before replaceActivityFragment, which reads the activity header from this field.
        this.nowInfo = nowInfo;

        ArrayList<Feature> activityFeatures = new ArrayList<>();
        ArrayList<Feature> referencedWidgetFeatures = new ArrayList<>();
        ArrayList<Feature> referencedButtonPlusFeatures = new ArrayList<>();

        // Example: features [widget W, AfterVisitSummary A, other B, button-plus P, other C] give
        // widgets [W], button-plus [P] and activity [A, B, C]. Each AfterVisitSummary is inserted
        // at index 0, so with two of them the later one comes first.
        for (Feature feature : nowEncounter.getFeatures()) {
            if (feature.getType().isWidget()) { // widgettes are added below if the user has security for them
                referencedWidgetFeatures.add(feature);
            } else if (feature.getType().isButtonPlus()) {
                referencedButtonPlusFeatures.add(feature);
            } else if (feature.getType() == MyChartNowFeatureType.AfterVisitSummary) {
                activityFeatures.add(0, feature);
            } else {
                activityFeatures.add(feature);
            }
        }
        HeaderFragment headerFragment = getHeaderFragment();
        if (headerFragment != null) {
            // Button-plus features go to the header and do not become child fragments.
            headerFragment.setNowInfo(nowInfo, referencedButtonPlusFeatures);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        //remove prior widgets
        for (Fragment widgetFragment : getChildFragmentManager().getFragments()) {
            if (widgetFragment instanceof WidgetFragment) {
                transaction.remove(widgetFragment);
            }
        }

        for (Feature referencedWidgetFeature : referencedWidgetFeatures) {
            // Widget features without security for this bedside context are left out.
            if (referencedWidgetFeature.getType().hasSecurityForEncounter(bedsideContext)) {
                addWidgetFragment(transaction, patientContext, bedsideContext, referencedWidgetFeature);
            }
        }

        replaceActivityFragment(transaction, patientContext, bedsideContext, activityFeatures);

        // In an animated instance, transactions are held until commitPendingTransaction runs;
        // after that they commit directly. A second load before then replaces the held
        // transaction, so the earlier one is never committed.
        if (isAnimated() && !commitDone) {
            setPendingTransaction(transaction);
        } else {
            transaction.commit();
        }

        // Runs after every completed update; the showing flag and the stored dismissal decide
        // whether anything opens.
        showWelcomeMessage();
    }

    /**
     * Removes the child only if it is currently added; unknown IDs are ignored.
     */
    public void closeComponentFragment(int fragmentID) {
        Fragment fragment = getChildFragmentManager().findFragmentById(fragmentID);
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Passed to WelcomeFragment.show and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_WELCOME = 1;
    private boolean welcomeMessageShowing;
    /**
     * Marks the commit as done even when nothing is held, so later showNowInfo calls commit at
     * once. commitAllowingStateLoss lets this run after state has been saved, though the change
     * may then be lost on restore.
     */
    protected void commitPendingTransaction() {
        commitDone = true;
        if (pendingTransaction != null) {
            pendingTransaction.commitAllowingStateLoss();
        }
        pendingTransaction = null;
    }
    private FragmentTransaction pendingTransaction;
    private boolean commitDone = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 1 and 2 store the dismissal. Any welcome result clears the showing flag, so
        // a welcome that was not dismissed can open again on the next update.
        if (requestCode == REQUEST_CODE_WELCOME) {
            if (resultCode == 1 ||
                    resultCode == 2) {
                dismissWelcomeMessage();
            }
            welcomeMessageShowing = false;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void addHeaderFragment(FragmentTransaction pendingTransaction) {
        // Kept in a field because getHeaderFragment returns this reference instead of looking the
        // fragment up by container ID.
        HeaderFragment headerFragment = (HeaderFragment) HeaderFragment.newInstance(getPatientContext());
        pendingTransaction.replace(R.id.header_fragment_holder, headerFragment);
        this.headerFragment = headerFragment;
    }

    private void addWidgetFragment(FragmentTransaction transaction, PatientContext patientContext, EncounterContext encounterContext, Feature referencedWidgetFeature) {
        Fragment widgetFragment = WidgetFragment.newInstance(patientContext, encounterContext, referencedWidgetFeature);
        // Uses add rather than replace so several widgets can share widget_fragments.
        transaction.add(R.id.widget_fragments, widgetFragment);
    }

    /**
     * Returns null when the arguments or the patient key are missing; callers check for null.
     */
    @Nullable
    PatientContext getPatientContext() {
        if (getArguments() != null &&
                getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    private void replaceActivityFragment(FragmentTransaction transaction, PatientContext patientContext, EncounterContext encounterContext, ArrayList<Feature> activityFeatures) {
        // The header stays null if nowInfo, its encounter or the context ID is missing, and it is
        // passed on as null.
        CharSequence activityHeader = null;
        if (nowInfo != null) {
            NowEncounter encounter = nowInfo.getEncounter();
            if (encounter != null) {
                NowContextID contextID = encounter.getContextID();
                if (contextID != null) {
                    activityHeader = contextID.getActivityHeader(getContext(), patientContext);
                }
            }
        }

        Fragment activityFragment = MyChartNowActivityFragment.newInstance(patientContext, encounterContext, activityFeatures, activityHeader);
        transaction.replace(R.id.activity_fragment_holder, activityFragment);
    }

    /**
     * The parent fragment takes precedence over the hosting context. Returns null when neither
     * implements IComponentHost, and in that case launches and error handling are skipped.
     */
    IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }

        return null;
    }

    public void launchComponentFragment(@NonNull Fragment fragment, @NonNull NavigationType navigationType) {
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType);
        }
    }

    public void launchComponentFragment(final @NonNull Fragment fragment, final @NonNull NavigationType navigationType, final @NonNull Pair[] transitionElements) {
        if (getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, navigationType, transitionElements);
        }
    }
    private HeaderFragment headerFragment;
    protected HeaderFragment getHeaderFragment() {
        return headerFragment;
    }
    /**
     * Returns without storing anything when the context or encounter data is missing, so the
     * welcome stays eligible to open again.
     */
    private void dismissWelcomeMessage() {
        if (getContext() == null || nowInfo == null || nowInfo.getEncounter() == null || nowInfo.getEncounter().getContextID() == null) {
            return;
        }

        NowContextID contextID = nowInfo.getEncounter().getContextID();

        SharedPreferences.Editor editor = getContext().getSharedPreferences(MYCHART_NOW, Context.MODE_PRIVATE).edit();
        editor.putBoolean(WELCOME_MESSAGE_DISMISSED_+ contextID.uniqueIdentifier()+"_" +nowInfo.getEncounter().getIdentifier(), true);
        editor.apply();
    }

    private void showWelcomeMessage() {
        // Skips while a welcome is already showing, and also when no info has loaded.
        if (!welcomeMessageShowing && nowInfo != null && shouldShowWelcomeMessage(nowInfo.getContextID())) {
            welcomeMessageShowing = true;

            WelcomeFragment.show(this, getPatientContext(), nowInfo, REQUEST_CODE_WELCOME);
        }
    }

    /**
     * Missing data gives true, so the welcome shows by default. Otherwise it shows unless the key
     * for this context and encounter was stored as dismissed.
     */
    private boolean shouldShowWelcomeMessage(NowContextID nowContextID) {
        if (getContext() == null || nowContextID == null || nowInfo == null || nowInfo.getEncounter() == null) {
            return true;
        }

        return !getContext().getSharedPreferences(MYCHART_NOW, Context.MODE_PRIVATE).getBoolean(WELCOME_MESSAGE_DISMISSED_+ nowContextID.uniqueIdentifier()+"_" +nowInfo.getEncounter().getIdentifier(), false);
    }

    private final Runnable autoRefreshRunnable = this::autoRefresh;
    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment, so refreshes
     * run on that thread.
     */
    private final Handler handler = new Handler();
    private final ArrayList<IMyChartNowComponentAPI.AutoRefreshWidgette> autoRefreshWidgets = new ArrayList<>();

    private boolean autoRefreshPending = false;

    /**
     * The timer starts only when the first widget subscribes, and later subscribers join the
     * running cycle. A widget that subscribes twice is refreshed twice per cycle.
     */
    public void subscribeToAutoRefresh(@NonNull IMyChartNowComponentAPI.AutoRefreshWidgette widgette) {
        autoRefreshWidgets.add(widgette);
        if (autoRefreshWidgets.size() == 1) {
            handler.postDelayed(autoRefreshRunnable, MINUTE_MS * 5);
        }
    }

    private void autoRefresh() {
        // Refreshes only while resumed; otherwise the pending flag makes onResume run it. With no
        // subscribers the cycle stops, and the next first subscriber starts it again.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (!autoRefreshWidgets.isEmpty()) {
                for (IMyChartNowComponentAPI.AutoRefreshWidgette widgette : autoRefreshWidgets) {
                    widgette.performAutoRefresh();
                }
                handler.postDelayed(autoRefreshRunnable, MINUTE_MS * 5);
            }
        } else {
            autoRefreshPending = true;
        }
    }

    private void stopAutoRefresh() {
        autoRefreshWidgets.clear();
        handler.removeCallbacks(autoRefreshRunnable);
    }
}
