/*
 * Shows a patient's COVID status before login, switching between a loading group, a content group
 * and an error text. The host calls initialize, which stores the dependencies, registers a resume
 * observer, inflates the layout, and then reuses or creates a PreloginCovidStatusModel. Each
 * status change from that model calls updateLoadingState, which picks the visible group. On
 * success, bindStatus picks a vaccine headline or a testing headline. The details and barcode
 * buttons open bottom sheets, but after a session timeout they instead reset the session and set a
 * flag, so the sheet opens after the next successful load. On resume, a loaded status triggers a
 * session reset unless a restricted-access session exists.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidBarcodeBottomSheet;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidDetailsBottomSheetFragment;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.models.PreloginCovidStatusModel;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusColors;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusTextHelper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Optional;

/**
 * Prelogin view showing the patient's COVID-19 status.
 */
public class PreloginCovidStatusView extends FrameLayout implements LiveModel.ILiveModelHolder{

    /**
     * Set only by initialize; if it is null, registerResumeObserver adds nothing.
     */
    private LifecycleOwner lifecycleOwner;
    private CovidStatusViewModel covidStatusSource;
    private IPEPhonebookEntry phonebookEntry;
    private IPETheme theme;
    /**
     * May be supplied by the host. If so, it is reused and only its listener is replaced.
     */
    private PreloginCovidStatusModel viewModel;
    /**
     * Pending-open flags set when a tap arrives after a session timeout. showStatusContent
     * consumes them, and details takes priority over barcodes.
     */
    private boolean openDetailsOnLoad;
    private boolean openBarcodesOnLoad;

    /**
     * Because the layout is inflated with this view as its parent, this ends up referring to this
     * same FrameLayout.
     */
    private ViewGroup rootView;

    // loading group
    private View loadingView;
    private MyChartTextView loadingMessageText;

    // content group
    private ViewGroup contentView;
    private ImageView statusIcon;
    private MyChartTextView statusText;
    /**
     * Captured right after inflation so bindStatus can restore the layout color before each
     * binding, since some outcomes recolor the text.
     */
    private ColorStateList defaultStatusTextColors;
    private MyChartTextView nameText;
    private CoreButton detailsButton;
    private CoreButton barcodesButton;

    // error group
    private MyChartTextView errorText;

    /**
     * Only the superclass is set up here; all view and model fields stay null until initialize
     * runs.
     */
    public PreloginCovidStatusView(@NonNull Context context) {
        super(context);
    }

    /**
     * An existing model gets the listener and an immediate updateLoadingState, so the UI matches
     * whatever state the model is already in. Otherwise the loading group is shown and a new model
     * is built.
     */
    private void initViewModel() {
        PreloginCovidStatusModel.StatusChangeListener listener = PreloginCovidStatusView.this::updateLoadingState;
        if (viewModel != null) {
            viewModel.setListener(listener);
            updateLoadingState();
            return;
        }

        showLoading();

        // An IllegalStateException is thrown when the application component API is missing or its
        // getApplication returns null, because Optional.map turns a null result into an empty
        // Optional.
        Application application = Optional
                .ofNullable((IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class))
                .map(IApplicationComponentAPI::getApplication)
                .orElseThrow(() -> new IllegalStateException("Application is null!"));
        // The model receives the same listener, and through it drives updateLoadingState.
        this.viewModel = new PreloginCovidStatusModel(application, lifecycleOwner, covidStatusSource, phonebookEntry, theme, listener);
    }

    private void findViews() {
        // Passing this view as the root attaches the layout to it.
        rootView = (ViewGroup)View.inflate(getContext(), R.layout.prelogin_covid_fragment, this);

        // loading group
        loadingView = rootView.findViewById(R.id.wp_covid_status_loadingview);
        loadingMessageText = loadingView.findViewById(R.id.wp_loading_message);


        // content group
        contentView = rootView.findViewById(R.id.wp_prelogin_covid_status_content);
        statusIcon = rootView.findViewById(R.id.wp_prelogin_covid_status_icon);
        statusText = rootView.findViewById(R.id.wp_prelogin_covid_status_text);
        // Read before any binding changes the text color.
        defaultStatusTextColors = statusText.getTextColors();
        nameText = rootView.findViewById(R.id.wp_prelogin_covid_name_text);
        detailsButton = rootView.findViewById(R.id.wp_prelogin_covid_show_details_button);
        barcodesButton = rootView.findViewById(R.id.wp_prelogin_covid_show_barcodes_button);

        // error group
        errorText = rootView.findViewById(R.id.wp_prelogin_covid_status_errortext);

        // pre-initialize view
        showLoading();

        // The details listener is attached unconditionally, while the barcode listener is attached
        // only in showStatusContent when barcodes are allowed.
        detailsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails();
            }
        });

        // Needs theme to be assigned already, which is why initialize stores the fields before
        // calling findViews.
        detailsButton.setThemeOverride(theme);
        barcodesButton.setThemeOverride(theme);
    }

    private void bindBarcodesButton() {
        barcodesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarcodes();
            }
        });
    }

    /**
     * Does nothing until a model with a patient context exists. After a timeout it sets the flag,
     * shows loading and resets the session, and the sheet opens from showStatusContent once the
     * reload succeeds.
     */
    private void showBarcodes() {
        if (viewModel == null || viewModel.getPatientContext() == null) {
            return;
        }
        if (viewModel.isSessionTimedOut()) {
            openBarcodesOnLoad = true;
            showLoading();
            viewModel.resetSession();
            return;
        }

        BottomSheetDialogFragment covidBarcodeBottomSheetFragment = CovidBarcodeBottomSheet.newInstance(viewModel.getCovidStatus(), viewModel.getPatientContext());
        FragmentManager fragmentManager = null;
        // A sheet can only be shown when the context is a FragmentActivity; otherwise the tap has
        // no visible effect.
        if (getContext() instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity)getContext()).getSupportFragmentManager();
        }

        if (fragmentManager != null) {
            covidBarcodeBottomSheetFragment.show(fragmentManager, "covidBarcodeBottomSheet");
        }
    }

    private void showDetails() {
        if (viewModel == null || viewModel.getPatientContext() == null) {
            return;
        }
        if (viewModel.isSessionTimedOut()) {
            openDetailsOnLoad = true;
            showLoading();
            viewModel.resetSession();
            return;
        }

        // Same flow as showBarcodes, with its own pending flag and fragment tag.
        BottomSheetDialogFragment covidDetailsBottomSheetFragment = CovidDetailsBottomSheetFragment.newInstance(viewModel.getCovidStatus(), viewModel.getPatientContext(), true);
        FragmentManager fragmentManager = null;
        if (getContext() instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity)getContext()).getSupportFragmentManager();
        }

        if (fragmentManager != null) {
            covidDetailsBottomSheetFragment.show(fragmentManager, "covidBottomSheet");
        }
    }

    /**
     * Handles a change to the status of the Covid status model
     */
    private void updateLoadingState() {
        // Callbacks arriving before a model exists are ignored.
        if (viewModel == null) {
            return;
        }

        // LOADING and UNSPECIFIED both keep the spinner. FAILURE prefers the model's own message
        // and falls back to the generic error, and any other value also shows the generic error.
        switch (viewModel.getLoadingStatus()) {
            case LOADING:
            case UNSPECIFIED:
                showLoading();
                break;
            case FAILURE:
                if (!StringUtils.isNullOrEmpty(viewModel.getErrorMessage())) {
                    showErrorText(viewModel.getErrorMessage());
                } else {
                    showLoadingError();
                }

                break;
            case SUCCESS:
                showStatusContent();
                break;
            default:
                showLoadingError();
        }
    }

    /**
     * The loading and error groups are hidden first. A success that still has no status is shown
     * as the generic loading error.
     */
    private void showStatusContent() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }

        if (errorText != null) {
            errorText.setVisibility(GONE);
        }

        if (viewModel == null || viewModel.getCovidStatus() == null) {
            showLoadingError();
            return;
        }

        CovidStatus status = viewModel.getCovidStatus();

        // Hidden on every success, so a status that no longer allows barcodes does not keep a
        // button made visible by an earlier load.
        barcodesButton.setVisibility(GONE);
        if (viewModel.getPatientContext() != null && CovidStatusColors.canShowBarcodes(status, viewModel.getPatientContext())){
            bindBarcodesButton();
            barcodesButton.setVisibility(VISIBLE);
        }
        contentView.setVisibility(VISIBLE);
        bindStatus(status, viewModel.getPatientContext());

        // Only one pending sheet is opened per success. If both flags are set, the barcodes flag
        // waits for a later success, and either show method may set its flag again if the session
        // has timed out again.
        if(openDetailsOnLoad) {
            openDetailsOnLoad = false;
            showDetails();
        } else if(openBarcodesOnLoad) {
            openBarcodesOnLoad = false;
            showBarcodes();
        }
    }

    /**
     * Registers an observer with the hosting component so we can reload the status if necessary
     */
    public void registerResumeObserver() {
        // Each call adds another observer, and the callback reads the viewModel field at resume
        // time rather than capturing it.
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
                // Runs on every resume, but acts only once a status has loaded, so the first
                // resume before loading does nothing.
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void reloadCovidStatusIfNecessary() {
                    // if the status has loaded and there is no restricted access session, reset the session
                    if (viewModel != null && viewModel.getCovidStatus() != null) {
                        // When the authentication component API is missing, the session is left
                        // alone.
                        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
                        if (authenticationComponentAPI != null && !authenticationComponentAPI.hasCurrentRestrictedAccessSession()) {
                            viewModel.resetSession();
                        }
                    }
                }
            });
        }
    }

    @Override
    public LiveModel getLiveModel() {
        // Returns null until initialize has run, or if no model was supplied or created.
        return viewModel;
    }

    /**
     * Unlike showLoading, this assumes the views are already inflated.
     */
    private void showErrorText(String message) {
        errorText.setText(message);
        loadingView.setVisibility(GONE);
        contentView.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
    }

    private void showLoadingError() {
        showErrorText(getContext().getString(R.string.wp_infection_control_prelogin_covid_general_loading_error));
    }

    /**
     * The null checks allow a call before findViews has inflated the layout.
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
            loadingMessageText.setText(getContext().getString(R.string.wp_infection_control_prelogin_covid_loading_text));
        }
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
        if (errorText != null) {
            errorText.setVisibility(GONE);
        }
    }

    /**
     * The testing headline is used only when the vaccine status is neither Completed nor
     * InProgress and the testing status is Pending, NotDetected or Detected. For example, vaccine
     * InProgress with testing Detected still shows the vaccine text.
     */
    private void bindStatus(CovidStatus status, PatientContext context) {
        nameText.setText(getResources().getString(R.string.wp_infection_control_prelogin_covid_primary_text, status.getPatientName()));
        // Clears any alert or success color left by an earlier binding.
        statusText.setTextColor(defaultStatusTextColors);
        boolean hasVaccinesScheduled =  false;
        boolean hasTestingScheduled = false;
        switch (status.getVaccineStatus()) {
            case Completed:
            case InProgress:
                hasVaccinesScheduled = true;
                break;
            default:
                break;
        }
        switch (status.getTestingStatus()) {
            case Pending:
            case NotDetected:
            case Detected:
                hasTestingScheduled= true;
                break;
            default:
                break;
        }
        boolean showTestingStatus = !hasVaccinesScheduled && hasTestingScheduled;

        if (showTestingStatus) {
            // A symptom count above zero counts only when a daily screening exists.
            boolean hasDailyScreeningSymptoms = status.hasDailyScreening() && status.getDailyScreeningSymptomCount() > 0;
            // Detected with no reported symptoms gets the critical beaker and the alert color.
            // Detected with symptoms gets the plain beaker and the default color.
            if(status.getTestingStatus() == CovidTestingStatus.Detected && !hasDailyScreeningSymptoms){
                //Set alert icon and text color
                statusIcon.setImageResource(R.drawable.beakerwithcritical_emblem);
                // Text color is changed only here and for a completed series. Other outcomes use
                // the layout's default color, restored at the start of bindStatus.
                statusText.setTextColor(CovidStatusColors.alertColor);
            }else{
                statusIcon.setImageResource(R.drawable.beaker_emblem);
            }

            // The helper receives the symptom flag, so the testing text can differ for the same
            // testing status.
            String testingStatusText = CovidStatusTextHelper.getTestingStatusText(getContext(), status.getTestingStatus(), hasDailyScreeningSymptoms);
            statusText.setText(testingStatusText);
        } else {
            IPEOrganization organization = context.getOrganization();
            // Sets the reconciliation icon and its content description. If neither this nor the
            // completed-series check below applies, the icon is not touched and keeps its current
            // image.
            if(organization != null && organization.isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) && status.needsVaccineReconciliation()) {
                statusIcon.setImageResource(R.drawable.syringe_emblem_yield);
                statusIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
            }
            // Runs after the reconciliation check, so a completed series replaces that icon,
            // though the content description set above stays.
            if(status.getVaccineStatus() == CovidVaccineStatus.Completed && status.hasCompletedVaccineSeries()){
                statusIcon.setImageResource(R.drawable.wp_icon_circle_check);
                statusText.setTextColor(CovidStatusColors.successColor);
            }

            String vaccineStatusText = CovidStatusTextHelper.getVaccineStatusText(getContext(), status.getVaccineStatus(), status.getVaccineStatusDetail(), true);
            // A null vaccine text replaces the already visible content with the generic loading
            // error.
            if(vaccineStatusText == null){
                showLoadingError();
            } else {
                statusText.setText(vaccineStatusText);
            }

        }
    }

    /**
     * Expected to be called once, after construction and before the view is used.
     */
    public void initialize(@NonNull LifecycleOwner lifecycleOwner,
                           @NonNull CovidStatusViewModel covidStatusSource,
                           @NonNull IPEPhonebookEntry phonebookEntry,
                           @NonNull IPETheme theme,
                           @Nullable PreloginCovidStatusModel viewModel) {
        this.lifecycleOwner = lifecycleOwner;
        this.covidStatusSource = covidStatusSource;
        this.phonebookEntry = phonebookEntry;
        this.theme = theme;
        this.viewModel = viewModel;

        // register for resume events so we know when we need to reset the session
        registerResumeObserver();

        //Initializing view
        findViews();
        // Runs last because the model constructor needs the stored fields, and updateLoadingState
        // needs the inflated views.
        initViewModel();
    }
}
