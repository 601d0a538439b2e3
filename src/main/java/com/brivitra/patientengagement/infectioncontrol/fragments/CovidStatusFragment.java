/*
 * Shows one patient's COVID-19 status, which it observes through an activity-scoped view model and
 * rebuilds as a fresh status view on every change, and answers that view's callbacks by opening
 * links, test results, previous screenings, share options, PDF downloads and wallet export. Two
 * local broadcast receivers, registered in onCreate and unregistered in onDestroy, trigger a
 * reload. One fires on questionnaire completion; the other takes the same path as a successful
 * onboarding. Pre-login access is toggled by checking the stored restricted access token and any
 * secondary login, then either asking for confirmation or launching onboarding. PDF download polls
 * the web service while the server is still generating the document.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidPreviousScreeningListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPdfInfo;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidPDFResponse;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusColors;
import com.brivitra.patientengagement.infectioncontrol.views.CovidStatusView;
import com.brivitra.patientengagement.infectioncontrol.webservice.CovidPdfWebServiceProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * @see CovidStatusFragment#newInstance(PatientContext, String)
 */
public class CovidStatusFragment extends Fragment
        implements Observer<CovidStatus>, CovidPreviousScreeningListener, IOnboardingListener,
                   IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener, IRemoteOrganizationSupport {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidStatusFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_TITLE = ".infectioncontrol.CovidStatusFragment.KEY_TITLE";

    /**
     * Local broadcast action that covidEnableReceiver listens for; receiving it is handled exactly
     * like a successful onboarding.
     */
    static String enableCovidAction = "CovidStatusFragment.ACTION_ENABLE_COVID_19";

    /**
     * True until the first onChanged call finishes, so a status that is already flagged on first
     * load is never shown as newly flagged.
     */
    private boolean initialLoad = true;
    private PatientContext patientContext;
    private String title;
    private CovidStatus covidStatus;
    private View loadingView;
    private FrameLayout loadingFrame;
    private View errorView;
    private ViewGroup detailsHolder;
    private CovidStatusView covidStatusView;
    private IComponentHost componentHost;
    /**
     * Number of delayed GeneratingDocument retries made for the current download; compared against
     * 10 in handlePdfInfo.
     */
    private int pdfRetryCount;
    private CovidStatusViewModel viewModel;
    /**
     * Recomputed in updateDetailsView whenever a status is shown, and read by showShareDialog to
     * decide which share buttons to offer.
     */
    private boolean walletExportAvailable;
    /**
     * Flag state of the last non-null status seen in onChanged; lets onChanged detect a change
     * from unflagged to flagged.
     */
    private boolean previouslyFlagged = false;
    /**
     * Passed to CovidStatusView.setup; true only for the update where the status first becomes
     * flagged after the initial load.
     */
    private boolean newlyFlagged = false;
    /**
     * Set to true by startPreloginWorkflow and to false by launchPreloginFragment;
     * onboardingDismissed(false) shows its toast only while it is true.
     */
    private boolean showDismissToast = true;


    /**
     * Fires when a questionnaire completes, since that can change the status; it drops the shown
     * status and asks the view model for a new one.
     */
    private final BroadcastReceiver questionnaireReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            clearCovidStatus();
        }
    };

    /**
     * Treats the enable broadcast as a finished onboarding, so it creates the restricted access
     * token and then reloads the status.
     */
    private final BroadcastReceiver covidEnableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onboardingDismissed(true);
        }
    };
    /**
     * Theme of the current organization, set in onViewCreated and used for the details background,
     * the status view and the download alerts.
     */
    private IPETheme theme;

    /**
     * Creates a new instance of CovidStatusFragment, which is a view for displaying the COVID patient's COVID-19 status and test results.
     *
     * @param pc The PatientContext of the patient whose COVID-19 data will be displayed.
     * @param title The title to be displayed in the activity header.
     * @return The CovidStatusFragment instance.
     */
    public static CovidStatusFragment newInstance(PatientContext pc, String title) {
        // Arguments go into a Bundle so they survive fragment recreation; onCreate reads them back
        // with the same keys.
        CovidStatusFragment fragment = new CovidStatusFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, pc);
        args.putString(KEY_TITLE, title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        // componentHost is set only when the host context implements IComponentHost; otherwise it
        // stays null. Every fragment launch and alert in this class goes through it.
        if (context instanceof IComponentHost) {
            this.componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The patient context and title are read only when the patient key is present; otherwise
        // both remain null.
        if (this.getArguments() != null &&
                this.getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            title = getArguments().getString(KEY_TITLE);

            // Starts the PDF poll counter at zero for this fragment instance.
            pdfRetryCount = 0;
        }

        //listen for questionnaire completion
        Optional.ofNullable(this.getContext()).ifPresent(context -> {
            BroadcastManager.registerLocalReceiver(context, questionnaireReceiver,
                    "com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE");
            // Both receivers live as long as the fragment, not its view, so a broadcast can arrive
            // while no view exists; clearCovidStatus null-checks the views for that reason.
            BroadcastManager.registerLocalReceiver(context, covidEnableReceiver, enableCovidAction);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (false); views are looked up in onViewCreated.
        return inflater.inflate(R.layout.covid_status_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Unregisters the two receivers from onCreate before the fragment is torn down, so later
        // broadcasts do not reach a destroyed fragment.
        Optional.ofNullable(this.getContext()).ifPresent(context -> {
            BroadcastManager.unregisterReceiver(context, questionnaireReceiver);
            BroadcastManager.unregisterReceiver(context, covidEnableReceiver);
        });
        super.onDestroy();
    }

    /**
     * Failure callback of createRestrictedAccessTokenListener. It shows the same toast as a
     * dismissed onboarding, filled with the organization's custom COVID activity title, and never
     * shows the error text itself.
     */
    @Override
    public void onError(String error) {
        Context context = this.getContext();
        ToastUtil.makeText(context, this.getString(R.string.wp_infection_control_prelogin_onboarding_dismissed_toast,
                        ContextProvider.get().getContext().getOrganization().getCustomString(this.getContext(),
                                IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE)),
                        Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Makes sure the support action bar is visible whenever this screen resumes inside an
        // AppCompatActivity.
        if (this.getContext() instanceof AppCompatActivity && this.getContext() != null) {
            AppCompatActivity activity = (AppCompatActivity) this.getContext();
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().show();
            }
        }
    }

    @Override
    public void onStart () {
        super.onStart();
        // When returning to a fragment that already holds a status, the detail view is rebuilt
        // from it without waiting for the view model.
        if (covidStatus != null) {
            updateDetailsView();
        }
    }

    @Override
    public void onSuccess() {
        // Success callback of token creation: confirms with a toast and switches the current
        // status view to its pre-login enabled state.
        ToastUtil.makeText(this.getContext(), this.getString(R.string.wp_infection_control_prelogin_covid_enabled), Toast.LENGTH_SHORT).show();
        covidStatusView.setPreloginEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //update the action bar TITLE
        if (getActivity() != null && !StringUtils.isNullOrWhiteSpace(title)) {
            getActivity().setTitle(title);
        }

        // Each of these views may be missing from the layout; later code null-checks them before
        // use.
        loadingView = view.findViewById(R.id.wp_covid_status_loadingview);
        loadingFrame = view.findViewById(R.id.wp_covid_status_loading_frame);
        errorView = view.findViewById(R.id.wp_covid_status_errortext);
        detailsHolder = view.findViewById(R.id.wp_covid_status_details_holder);

        // Starts in the loading state, with the spinner shown and details hidden, until the first
        // onChanged call fills them in.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (detailsHolder != null) {
            detailsHolder.setVisibility(View.GONE);
        }

        theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            detailsHolder.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The view model is scoped to the activity, so other fragments of the same activity share
        // it. Observing with the view lifecycle owner stops delivery once this view is destroyed;
        // each value arrives in onChanged.
        viewModel = new ViewModelProvider(getActivity()).get(CovidStatusViewModel.class);
        viewModel.getCovidStatus(patientContext, TokenType.Default).observe(getViewLifecycleOwner(), this);
    }

    /**
     * Always hides the spinner. A null status shows the error text and hides details. Otherwise
     * any earlier status view is discarded and a new one is built with this fragment as both
     * listeners, and wallet export availability is recomputed for the share dialog.
     */
    private void updateDetailsView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (covidStatus == null) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
            if (detailsHolder != null) {
                detailsHolder.setVisibility(View.GONE);
            }
        } else {
            if (detailsHolder != null) {
                // Removing old children first keeps repeated updates from stacking several status
                // views in the holder.
                detailsHolder.removeAllViews();
                covidStatusView = new CovidStatusView(getContext());
                covidStatusView.setup(covidStatus, patientContext, theme, false, this, newlyFlagged, this);

                detailsHolder.addView(covidStatusView);
                detailsHolder.setVisibility(View.VISIBLE);

                walletExportAvailable = CovidStatusColors.isWalletExportAvailable(covidStatus, patientContext);
            }
        }
    }

    /**
     * Starts the pre-login workflow. This opens the pre-login covid onboarding screen.
     */
    @Override
    public void startPreloginWorkflow() {
        // Unlike launchPreloginFragment, this path turns the dismiss toast on, so cancelling
        // onboarding started here tells the user. If newInstance returns null, nothing is
        // launched.
        showDismissToast = true;
        CovidOnboardingFragment fragment = CovidOnboardingFragment.newInstance(patientContext);
        if (fragment == null){
            return;
        }
        componentHost.launchComponentFragment(fragment, NavigationType.NEW_WORKFLOW);
    }

    /**
     * Opens the primary link of the current status.
     */
    @Override
    public void openPrimaryLink() {
        // Does nothing if the deep link component is unavailable, the fragment has no context, or
        // the status has no primary link URL.
        IDeepLinkComponentAPI deepLinkComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager,
                        IDeepLinkComponentAPI.class);
        Context context = this.getContext();
        if (deepLinkComponentAPI == null || context == null || StringUtils.isNullOrWhiteSpace(covidStatus.getPrimaryLinkUrl())) {
            return;
        }
        deepLinkComponentAPI.execute(context, covidStatus.getPrimaryLinkUrl());
    }

    /**
     * Opens the details fragment for the current status.
     */
    @Override
    public void openDetailsFragment() {
        // With no loaded status there is nothing to show, so the call is ignored.
        if (covidStatus == null) {
            return;
        }
        CovidBarcodeContentFragment fragment = CovidBarcodeContentFragment.newInstance(patientContext, covidStatus);
        componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
    }

    /**
     * Opens the secondary link of the current status.
     */
    @Override
    public void openSecondaryLink() {
        // Same guards as openPrimaryLink, but for the secondary link URL.
        IDeepLinkComponentAPI deepLinkComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager,
                        IDeepLinkComponentAPI.class);
        Context context = this.getContext();
        if (deepLinkComponentAPI == null || context == null || StringUtils.isNullOrWhiteSpace(covidStatus.getSecondaryLinkUrl())) {
            return;
        }
        deepLinkComponentAPI.execute(context, covidStatus.getSecondaryLinkUrl());
    }

    /**
     * Opens the organization's page for entering vaccines given elsewhere.
     */
    @Override
    public void onEnterVaccineDetails() {
        // Also returns early when no status is loaded yet, besides the usual deep link and context
        // checks.
        IDeepLinkComponentAPI deepLinkComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        Context context = this.getContext();
        if (deepLinkComponentAPI == null || context == null || covidStatus == null || StringUtils.isNullOrWhiteSpace(covidStatus.getEnterVaccineDetailsUrl())) {
            return;
        }
        deepLinkComponentAPI.execute(context, covidStatus.getEnterVaccineDetailsUrl());
    }

    /**
     * Clears covidStatus.
     */
    public void clearCovidStatus() {
        // Puts the screen back into the loading state and drops the held status, so onStart will
        // not redraw stale data. It then asks the view model to refresh; the new value comes back
        // through onChanged.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (detailsHolder != null) {
            detailsHolder.setVisibility(View.GONE);
        }
        covidStatus = null;
        viewModel.refreshCovidStatus(patientContext, TokenType.Default);
    }

    /**
     * Initiates the PDF download process when the download button is clicked.
     */
    private void downloadRecord() {
        // A document ID saved by an earlier successful poll (see handlePdfInfo) is opened
        // directly. Otherwise the retry counter is reset and a fresh request starts, so every
        // download gets its own limit.
        if (covidStatus.getPdfInfo() != null && !StringUtils.isNullOrWhiteSpace(covidStatus.getPdfInfo().getDcsId())) {
            openPdfAttachment(covidStatus.getPdfInfo().getDcsId());
        } else {
            pdfRetryCount = 0;
            requestPdf();
        }
    }

    /**
     * Launches the CovidWalletExportFragment when the wallet export button is clicked.
     */
    private void launchWalletExport() {
        // The status, foreground and background colors are derived from the current status, so the
        // export screen matches the status view.
        CovidWalletExportFragment fragment = CovidWalletExportFragment.newInstance(
                patientContext,
                CovidStatusColors.getStatusColor(covidStatus, patientContext),
                CovidStatusColors.getForegroundColor(covidStatus),
                CovidStatusColors.getBackgroundColor(covidStatus), covidStatus
        );

        componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
    }

    /**
     * Calls the MyChartRef component API to remove the secondary login when this patient has
     * another MyChart account enabled.
     */
    private void removeSecondaryLogin() {
        IMyChartRefComponentAPI myChartRefComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef,
                                                                    IMyChartRefComponentAPI.class);
        // If the component is unavailable, the secondary login is left as it is.
        if (myChartRefComponentAPI == null) {
            return;
        }
        myChartRefComponentAPI.removeSecondaryLogin(getContext(), null);
    }

    /**
     * Used by toggleRestrictedAccess. It turns the dismiss toast off, so dismissing this
     * onboarding reloads the status without a toast.
     */
    private void launchPreloginFragment() {
        showDismissToast = false;
        CovidOnboardingFragment fragment = CovidOnboardingFragment.newInstance(patientContext);
        if (fragment == null){
            return;
        }
        componentHost.launchComponentFragment(fragment, NavigationType.NEW_WORKFLOW);
    }

    /**
     * Hides the loading view, which is shown when the PDF is being downloaded.
     */
    private void hideLoading() {
        // Both the spinner and its frame must exist before either is changed.
        if (loadingView != null && loadingFrame != null) {
            loadingView.setVisibility(View.GONE);
            loadingFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading view when the PDF is being downloaded.
     */
    private void showLoading() {
        // Also announces the download through TalkBack. requestPdf calls this on every poll, so
        // each retry announces again.
        if (loadingView != null && loadingFrame != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingFrame.setVisibility(View.VISIBLE);
        }
        if (getContext() != null) {
            AccessibilityUtil.announceWithTalkBack(getContext(), R.string.wp_infection_control_download_record_in_progress);
        }
    }

    /**
     * Builds an attachment deep link from the document ID with a PDF extension. The document's
     * organization ID is added only when that organization is external. The patient identifier is
     * passed when known, and the link may switch person context.
     */
    private void openPdfAttachment(String dcsID) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        IDeepLinkComponentAPI deepLinkComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("dcsId", dcsID);
        params.put("dcsExt", "PDF");
        if (covidStatus.getDocumentOrganization() != null && covidStatus.getDocumentOrganization().isExternal()) {
            params.put("org", covidStatus.getDocumentOrganization().getOrganizationID());
        }

        String deeplink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT, params).getUrl();

        Map<DeepLinkParam, Serializable> serializableParams = new HashMap<>();
        if (patientContext.getPatient() != null) {
            serializableParams.put(DeepLinkParam.WprId, patientContext.getPatient().getIdentifier());
        }

        Set<DeepLinkOption> options = new HashSet<>();
        options.add(DeepLinkOption.SwitchPersonContext);
        deepLinkComponentAPI.execute(getContext(), deeplink, serializableParams, options);
    }

    /**
     * Updates the component interface based on the pdf info returned from the REST call.
     */
    private void handlePdfInfo(CovidPdfInfo pdfInfo) {
        // Runs asynchronously after the web request, so it stops if the fragment has lost its
        // context.
        if (getContext() == null) {
            return;
        }
        if (pdfInfo == null) {
            showDownloadError(getString(R.string.wp_infection_control_download_failed));
            return;
        }
        switch (pdfInfo.getStatus()) {
            // The document ID is stored on the status, so a later share-dialog download opens it
            // without polling again.
            case DocumentGenerated:
                if (!StringUtils.isNullOrWhiteSpace(pdfInfo.getDcsId())) {
                    covidStatus.setPdfInfo(pdfInfo);
                    openPdfAttachment(pdfInfo.getDcsId());
                    hideLoading();
                }  else {
                    showDownloadError(getString(R.string.wp_infection_control_download_failed));
                }
                break;
            case GeneratingDocument:
                // While the server is still generating the document, the request is retried once a
                // second, at most 10 times. pdfRetryCount is set to zero in onCreate and when a
                // new download starts in downloadRecord, so each download has its own limit.
                if (pdfRetryCount < 10) {
                    // Example: downloadRecord sets the count to 0 and sends request 1. Each
                    // GeneratingDocument reply posts another request after a second and raises the
                    // count, until the count reaches 10 after request 11. A further
                    // GeneratingDocument reply then shows the taking-long error. The no-argument
                    // Handler posts to the current thread's looper.
                    new Handler().postDelayed(() -> {
                        pdfRetryCount += 1;
                        requestPdf();
                    }, 1000);
                    break;
                } else {
                    showDownloadError(getString(R.string.wp_infection_control_download_taking_long));
                }
                break;
            // Any status other than the two above is treated as a failed download.
            default:
                showDownloadError(getString(R.string.wp_infection_control_download_failed));
                break;
        }
    }

    /**
     * Stops the loading icon and periodic requestPdf calls. Informs the user that the PDF cannot be acquired at this time.
     *
     * @param message Error message to be displayed in an alert
     */
    private void showDownloadError(String message) {
        // Hiding the spinner first means the alert never appears over a still-running loading
        // indicator.
        hideLoading();
        showAlert(message);
    }

    private void requestPdf() {
        // Without a document organization the request cannot be built, so the error is shown and
        // no request is sent.
        PEOrganizationInfo org = covidStatus.getDocumentOrganization();
        if (org == null) {
            showDownloadError(getString(R.string.wp_infection_control_download_failed));
            return;
        }

        WebService<GetCovidPDFResponse> pdfWebService = (WebService<GetCovidPDFResponse>) CovidPdfWebServiceProvider.getInstance()
                .getCovidPdf(patientContext, org.isExternal(), org.getOrganizationID());
        // Both listeners are attached before run, and showLoading runs just before the request
        // starts.
        pdfWebService.setCompleteListener(responseData -> {
            if (responseData != null) {
                handlePdfInfo(responseData.getPdfInfo());
            }
        });
        pdfWebService.setErrorListener(e -> showDownloadError(getString(R.string.wp_infection_control_download_failed)));
        showLoading();
        pdfWebService.run();
    }

    @Override
    public void toggleRestrictedAccess() {
        // Chooses among three outcomes: launch onboarding, offer to turn off the current patient's
        // token, or offer to replace another user's token or secondary login. It does nothing
        // unless both components and the patient's organization and user are available.
        IAuthenticationComponentAPI authenticationComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        IMyChartRefComponentAPI myChartRefComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IPEOrganization org = patientContext.getOrganization();
        IPEUser user = patientContext.getUser();

        if (authenticationComponentAPI == null || org == null || myChartRefComponentAPI == null || user == null) {
            return;
        }

        String orgID = org.getIdentifier();
        IAuthenticationComponentAPI.IRestrictedAccessToken token = authenticationComponentAPI.getRestrictedAccessToken(
                IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);

        // A token counts only if one is stored and it holds values.
        boolean tokenExists = token != null && token.hasValues();
        boolean secondaryLoginExists = myChartRefComponentAPI.isSecondaryLoginEnabledForOtherUser();

        // Example: a stored token with org A and user X, while the current patient is org A and
        // user Y. The username differs, so the replace prompt is shown. Confirming removes the
        // token from the device only and then launches onboarding.
        if (!tokenExists && !secondaryLoginExists) {
            // Open the pre-login onboarding flow
            launchPreloginFragment();
        } else if (tokenExists && StringUtils.isEqual(token.getOrgId(), orgID) &&
                StringUtils.isEqual(token.getUsername(), user.getUsername())) {
            // Token matches the current patient. Show alert for removing the token.
            AlertUtil.AlertDialogFragment dialogFragment = AlertUtil.makeAlertFragment(
                    (Context) componentHost, org.getTheme(),
                    getString(R.string.wp_infection_control_prelogincovid_toggle_off_alert_title),
                    getString(R.string.wp_infection_control_prelogincovid_toggle_off_alert_message), true);
            // Confirming removes the token from both device and server and turns off the pre-login
            // state on the status view.
            dialogFragment.addPositiveButton(getString(R.string.wp_core_generic_yes), (dialog, button) -> {
                updateRestrictedToken(org, true);
                covidStatusView.setPreloginEnabled(false);
            });
            dialogFragment.addNegativeButton(getString(R.string.wp_core_generic_no), null);
            dialogFragment.show(getParentFragmentManager(), null);
        } else {
            // Token doesn't match the current patient. Show prompt asking for confirmation to overwrite.
            String title = getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_title);
            String message;

            // With a secondary login present, the message names biometrics when the other account
            // can still set that up, and the passcode otherwise; both include the organization's
            // brand name.
            if (secondaryLoginExists) {
                List<IMyChartRefComponentAPI.SecondaryLoginMethod> availableMethods = myChartRefComponentAPI.getAvailableSecondaryLoginMethodsToSetUp(getContext());
                String mychartName = org.getMyChartBrandName();
                if (availableMethods.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC)) {
                    message = getString(R.string.wp_infection_control_prelogincovid_inuse_message_and_secondarylogin,
                            getString(R.string.wp_core_biometrics_label), mychartName);
                } else {
                    message = getString(R.string.wp_infection_control_prelogincovid_inuse_message_and_passcode, mychartName);
                }
            } else {
                message = getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_message);
            }

            String buttonText = getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_replace_button);
            String cancelText = getString(R.string.wp_generic_cancel);

            AlertUtil.AlertDialogFragment dialogFragment = AlertUtil.makeAlertFragment(
                    (Context) componentHost, org.getTheme(), title, message, true);
            // Order matters: the old token is dropped from the device, then any secondary login,
            // and only then does onboarding start for the current patient.
            dialogFragment.addPositiveButton(buttonText, (dialog, button) -> {
                updateRestrictedToken(org, false);
                if (secondaryLoginExists) {
                    removeSecondaryLogin();
                }
                launchPreloginFragment();
            });
            dialogFragment.addNegativeButton(cancelText, null);
            dialogFragment.show(getParentFragmentManager(), null);
        }
    }

    @Override
    public void onboardingDismissed(boolean success) {
        // On success, a restricted access token is requested for the patient's username, and this
        // fragment receives onSuccess or onError. On failure, a toast appears only if
        // showDismissToast allows it. Both paths then reload the status.
        if (success) {
            IAuthenticationComponentAPI authenticationComponentAPI =
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
            IPEUser user = patientContext.getUser();
            if (authenticationComponentAPI != null && user != null) {
                authenticationComponentAPI.createRestrictedAccessToken(
                        getContext(), patientContext, IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus,
                        user.getUsername(), this);
            }
        } else if (showDismissToast) {
            Context context = this.getContext();
            ToastUtil.makeText(context, this.getString(R.string.wp_infection_control_prelogin_onboarding_dismissed_toast,
                    ContextProvider.get().getContext().getOrganization().getCustomString(this.getContext(),
                            IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE)),
                       Toast.LENGTH_LONG).show();
        }
        this.clearCovidStatus();
    }

    @Override
    public void onStatusUpdate(CovidStatus status) {
        // A non-null status is handed to the view model. A null one clears the screen and triggers
        // a refresh instead.
        if (status != null) {
            viewModel.setCovidStatus(status);
        } else {
            clearCovidStatus();
        }
    }

    @Override
    public void onChanged(CovidStatus status) {
        // newlyFlagged is true only when this is not the first load, the previous status was
        // unflagged and this one is flagged. Example: unflagged then flagged gives true; a second
        // flagged update gives false. A null status leaves previouslyFlagged unchanged.
        this.covidStatus = status;

        newlyFlagged = false;
        if (status != null) {
            if (initialLoad || previouslyFlagged || !status.isFlagged()) {
                newlyFlagged = false;
            } else {
                newlyFlagged = true;
            }
            previouslyFlagged = covidStatus.isFlagged();
        }

        updateDetailsView();

        // After every change the home page feed is told it is out of date, if the component and
        // context exist.
        IHomePageComponentAPI homePageAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        Context context = this.getContext();
        if (context != null && homePageAPI != null) {
            homePageAPI.notifyFeedInvalidated(context);
        }

        // Cleared last, so the whole first update counts as the initial load.
        initialLoad = false;
    }

    private void updateRestrictedToken(IPEOrganization fromOrg, boolean removeFromServer) {
        IAuthenticationComponentAPI authenticationComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        if (authenticationComponentAPI == null) {
            return;
        }
        // Removing from the server needs a user context built from the token's organization and
        // the current user; the device-only path needs neither.
        if (removeFromServer) {
            IPEUser user = this.patientContext.getUser();
            UserContext context = ContextProvider.get().getContext(fromOrg, user);
            authenticationComponentAPI.removeRestrictedAccessTokenFromDeviceAndServer(
                    IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, context);
        } else {
            authenticationComponentAPI.removeRestrictedAccessTokenFromDevice(
                    IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
        }
    }

    @Override
    public void showShareDialog() {
        // Offers download and wallet export as dialog buttons only when each is available. The
        // cancel button is always present, so the dialog shows even when neither action is
        // offered.
        if (covidStatus == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.wp_infection_control_status_share_title))
                .setNeutralButton(getString(R.string.wp_infection_control_status_share_cancel), null);

        boolean downloadRecordAvailable = CovidStatusColors.isDownloadRecordAvailable(covidStatus, patientContext);

        if (downloadRecordAvailable && walletExportAvailable) {
            builder.setPositiveButton(getString(R.string.wp_infection_control_download_record_button_text), (dialog, which) -> downloadRecord())
                .setNegativeButton(getString(R.string.wp_infection_control_wallet_export_button), (dialog, which) -> launchWalletExport());
        } else if (downloadRecordAvailable) {
            builder.setPositiveButton(getString(R.string.wp_infection_control_download_record_button_text), (dialog, which) -> downloadRecord());
        } else if (walletExportAvailable) {
            builder.setPositiveButton(getString(R.string.wp_infection_control_wallet_export_button), (dialog, which) -> launchWalletExport());
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Buttons exist only after show(), so casing is changed afterwards. Positive and negative
        // buttons are null-checked because they are set only in some branches.
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setAllCaps(false);
        }
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setAllCaps(false);
        }
    }

    private void showAlert(String message) {
        // Blank messages are skipped. The alert has an empty title and is launched through the
        // host, so it needs both host and context.
        if (!StringUtils.isNullOrWhiteSpace(message)) {
            Context context = this.getContext();

            if (this.componentHost == null || context == null) {
                return;
            }
            AlertUtil.AlertDialogFragment dialog = AlertUtil.makeAlertFragment(context, theme, "", message, true);

            dialog.addOKButton(context, null);
            componentHost.launchComponentFragment(dialog, NavigationType.ALERT);
        }
    }

    @Override
    public void onTogglePrelogin() {
        Context context = this.getContext();
        // Turns pre-login access off for this patient, then shows the same toast as a dismissed
        // onboarding.
        CovidStatusColors.disablePrelogin(patientContext);

        ToastUtil.makeText(context, context.getString(R.string.wp_infection_control_prelogin_onboarding_dismissed_toast,
                        ContextProvider.get().getContext().getOrganization().getCustomString(this.getContext(),
                                IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE)),
                        Toast.LENGTH_LONG).show();
    }

    @Override
    public void openTestResult(CovidTestResult testResult) {
        IDeepLinkComponentAPI deepLinkComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager,
                                                                    IDeepLinkComponentAPI.class);
        PEOrganizationInfo org;
        // The test result's own organization takes precedence; the status's test result
        // organization is the fallback.
        if (testResult.getOrganization() != null) {
            org = testResult.getOrganization();
        } else {
            org = covidStatus.getTestResultOrganization();
        }

        ITestResultsComponentAPI testResultsComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults,
                                                                    ITestResultsComponentAPI.class);
        // A remote organization ID is set only for an external organization. It is then sent both
        // as a query parameter and as the RemoteOrgId deep-link parameter.
        String remoteOrgID = org.isExternal() ? org.getOrganizationID() : null;

        if (deepLinkComponentAPI == null || testResultsComponentAPI == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", testResult.getOrderId());
        params.put("isOrderIdEncrypted", "false");
        // For MO test results, extra query parameters are added, using names supplied by the test
        // results component.
        if (testResult.isMOTestResult()) {
            params.put(testResultsComponentAPI.getMOTestResultModeQSP(), "1");
            params.put(testResultsComponentAPI.getMOTestResultEOrderIDQSP(), testResult.getEOrderId());
        }

        Map<DeepLinkParam, Serializable> serializableParams = new HashMap<>();
        if (patientContext.getPatient() != null) {
            serializableParams.put(DeepLinkParam.WprId, patientContext.getPatient().getIdentifier());
        }

        if (!StringUtils.isNullOrWhiteSpace(remoteOrgID)) {
            params.put(testResultsComponentAPI.getMOTestResultOrgIdQSP(), remoteOrgID);
            serializableParams.put(DeepLinkParam.RemoteOrgId, remoteOrgID);
        }

        String deeplink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL2, params).getUrl();

        Set<DeepLinkOption> options = new HashSet<>();
        options.add(DeepLinkOption.SwitchPersonContext);

        deepLinkComponentAPI.execute(getContext(), deeplink, serializableParams, options);
    }

    @Override
    public void openPreviousScreening(CovidPreviousScreening previousScreening) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

        // Screenings without a deep link URL cannot be opened and are ignored.
        if (deepLinkComponentAPI == null || StringUtils.isNullOrWhiteSpace(previousScreening.getDeepLinkUrl())) {
            return;
        }

        Map<DeepLinkParam, Serializable> serializableParams = new HashMap<>();
        if (patientContext.getPatient() != null) {
            serializableParams.put(DeepLinkParam.WprId, patientContext.getPatient().getIdentifier());
        }

        Set<DeepLinkOption> options = new HashSet<>();
        options.add(DeepLinkOption.SwitchPersonContext);

        deepLinkComponentAPI.execute(getContext(), previousScreening.getDeepLinkUrl(), serializableParams, options);
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }

    @Override
    public boolean launchesH2GContextLocally() {
        return true;
    }
}
