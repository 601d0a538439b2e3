/*
 * Renders a patient's COVID vaccination status card and drives the follow-up actions that query an
 * immunization registry or sync external vaccines. setStatus chooses the title, dose subtitles,
 * icon and per-vaccine rows from the CovidStatus, then calls updateStatusActions to pick which
 * message and buttons appear under it. That choice depends on the organization's features and on
 * the status of the query or sync info. When H2G_COVID_VACCINE_SYNC is available, the
 * QueryAndSyncInfo path runs through syncExternalVaccines and onSyncInfoUpdated; otherwise the
 * QueryInfo path runs through queryImmunizationRegistry and onQueryInfoUpdated. Both paths re-poll
 * while the server reports InProgress and share one retry counter. Every action reads the
 * covidStatus field, so setStatus has to run before any of them.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidVaccineSyncLearnMoreSheet;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidPreviousScreeningListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidAdministeredVaccine;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncExternalCovidVaccinesResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncInfo;
import com.brivitra.patientengagement.infectioncontrol.models.QueryImmunizationRegistryResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryInfo;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusColors;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusTextHelper;
import com.brivitra.patientengagement.infectioncontrol.webservice.CovidPdfWebServiceProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Draws on the base view's shared fields (patientContext, listener, isPreview, statusText,
 * iconView, focusView) and its showMessage, showBanner and setStatusContent overloads; this class
 * only decides which of those to call and with what text.
 */
public class CovidVaccinationStatusView extends CovidStatusBaseView {

    /**
     * Starts as the plain syringe and is swapped for syringe_yield when reconciliation is needed,
     * or for the circle check when the status is up to date, before setStatusContent receives it.
     * Because it is a field, a value set by one setStatus call carries into the next call on the
     * same view unless that call sets it again.
     */
    private int iconResId = R.drawable.syringe;

    /**
     * Copied from the setStatus argument; when true, updateStatusActions shows the success-styled
     * submitted message right after the feature and info gates and skips every other branch.
     */
    private boolean vaccineRequestSubmitted = false;
    /**
     * The status from the last setStatus call; every action and callback reads it, and the two
     * polling handlers replace its query or sync info with each server response.
     */
    private CovidStatus covidStatus;
    /**
     * Only ever set to true, in addVaccineRows, when some vaccine is pending reconciliation
     * without being pending; while true, updateStatusActions returns before showing any query or
     * sync prompt.
     */
    private boolean hasPendingVaccine = false;

    /**
     * Shared by both polling loops and incremented once per scheduled re-poll; an InProgress
     * response arriving when it has reached 10 stops polling. Example: the first request plus 10
     * re-polls makes 11 requests, spaced 2 s apart on the query path and 3 s apart on the sync
     * path.
     */
    private int retryCount = 0;

    /**
     * isPreview is kept by the base class; when true, updateStatusActions returns at once, so a
     * preview card shows status and rows but no query or sync prompts.
     */
    public CovidVaccinationStatusView(Context context, PatientContext patientContext, CovidPreviousScreeningListener listener, boolean isPreview) {
        super(context, patientContext, listener, isPreview);
    }

    /**
     * The theme is applied first, and both arguments are stored in fields before the switch,
     * because addVaccineRows and updateStatusActions read the fields rather than the parameters.
     * Only NotStarted, InProgress and Completed reach updateStatusActions. Unknown shows a warning
     * banner instead, and any other status hides the view and returns before any content is set.
     */
    public void setStatus(CovidStatus covidStatus, IPETheme theme, boolean vaccineRequestSubmitted) {
        super.setTheme(theme);

        String statusTitle = null;
        String statusSubtext = null;
        String nextDoseSubtitle = null;
        String lastDoseSubtitle = null;

        // addVaccineRows and updateStatusActions read the fields set here, not the method's
        // parameters.
        this.covidStatus = covidStatus;
        this.vaccineRequestSubmitted = vaccineRequestSubmitted;

        Context context = getContext();

        switch (covidStatus.getVaccinationStatus()) {
            case NotStarted:
                // With administered vaccines present, the rows take the place of the subtext, so
                // statusSubtext stays null; with none, the subtext names the organization.
                statusTitle = getStatusTitle(context, covidStatus);
                if (this.covidStatus.getAdministeredVaccines().size() > 0) {
                    addVaccineRows(this.covidStatus.getAdministeredVaccines(), theme);
                } else {
                    statusSubtext = getContext().getString(R.string.wp_infection_control_covid_vaccine_status_not_started_subtext_with_org, covidStatus.getOrganizationName());
                }
                // Called after addVaccineRows so that hasPendingVaccine already reflects the rows
                // just built when deciding whether to show prompts.
                updateStatusActions();
                break;
            case InProgress:
                statusTitle = getStatusTitle(context, covidStatus);
                // The next-dose line appears only when a date exists, worded for a booster or for
                // a regular dose depending on isNextDoseBooster.
                if (covidStatus.getNextDoseDate() != null) {
                    if (covidStatus.isNextDoseBooster()) {
                        nextDoseSubtitle = getNextBoosterSubtitle(covidStatus.getNextDoseDate());
                    } else {
                        nextDoseSubtitle = getNextDoseSubtitle(covidStatus.getNextDoseDate());
                    }
                }
                if (covidStatus.getLastDoseDate() != null) {
                    lastDoseSubtitle = getLastDoseSubtitle(covidStatus.getLastDoseDate());
                }
                addVaccineRows(covidStatus.getAdministeredVaccines(), theme);
                PatientContext patientContext = super.patientContext;
                // The warning icon and its spoken description apply only when the organization has
                // reconciliation enabled and this status needs reconciliation; both conditions
                // must hold.
                if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) && this.covidStatus.needsReconciliation()) {
                    iconResId = R.drawable.syringe_yield;
                    iconView.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
                }
                updateStatusActions();
                break;
            case Completed:
                statusTitle = getStatusTitle(context, covidStatus);
                addVaccineRows(covidStatus.getAdministeredVaccines(), theme);
                PatientContext patientContext2 = super.patientContext;
                if (patientContext2 != null && patientContext2.getOrganization() != null && patientContext2.getOrganization().isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) && this.covidStatus.needsReconciliation()) {
                    iconResId = R.drawable.syringe_yield;
                    iconView.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
                }
                // Runs after the reconciliation check, so an up-to-date status always ends with
                // the check icon and a cleared description. Example: Completed, needs
                // reconciliation and up to date ends with wp_icon_circle_check, not syringe_yield.
                if (covidStatus.isUpToDate()) {
                    statusText.setTextColor(CovidStatusColors.COMPLETED_COLOR);
                    iconResId = R.drawable.wp_icon_circle_check;
                    iconView.setContentDescription(null);
                }
                if (covidStatus.getNextDoseDate() != null) {
                    if (covidStatus.isNextDoseBooster()) {
                        nextDoseSubtitle = getNextBoosterSubtitle(covidStatus.getNextDoseDate());
                    } else {
                        nextDoseSubtitle = getNextDoseSubtitle(covidStatus.getNextDoseDate());
                    }
                }
                if (covidStatus.getLastDoseDate() != null) {
                    lastDoseSubtitle = getLastDoseSubtitle(covidStatus.getLastDoseDate());
                }
                updateStatusActions();
                break;
            case Unknown:
                // Unknown adds no vaccine rows and calls no updateStatusActions, so no query or
                // sync prompt appears beside the warning banner.
                statusTitle = getStatusTitle(context, covidStatus);
                statusSubtext = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_unknown_subtext);
                super.showBanner(getResources().getString(R.string.wp_infection_control_covid_vaccine_status_incomplete_banner_text), Style.WARNING);
                break;
            default:
                // Do not show this view
                setVisibility(GONE);
                return;
        }

        // Any subtitle or subtext left null above is passed through as null, so that line is left
        // for the base view to handle as unset.
        super.setStatusContent(statusTitle, nextDoseSubtitle, lastDoseSubtitle, statusSubtext, iconResId, null);
        super.setOrg(covidStatus.getOrganization());
    }

    /**
     * Returns without changing the message area when any gate fails, in this order: preview,
     * missing patient context, organization missing or lacking COVID_REGISTRY_QUERY, missing
     * status. The H2G sync feature then decides whether QueryAndSyncInfo or QueryInfo drives the
     * rest.
     */
    private void updateStatusActions() {
        if (super.isPreview)
            return;

        PatientContext patientContext = super.patientContext;
        if (patientContext == null)
            return;

        IPEOrganization org = patientContext.getOrganization();
        if (org == null || !org.isFeatureAvailable(SupportedFeature.COVID_REGISTRY_QUERY) || covidStatus == null)
            return;

        boolean isExternalSyncEnabled = org.isFeatureAvailable(SupportedFeature.H2G_COVID_VACCINE_SYNC);

        QueryInfo queryInfo = covidStatus.getQueryInfo();
        QueryAndSyncInfo syncInfo = covidStatus.getQueryAndSyncInfo();

        // Only the info object of the active path must exist and be enabled; the other one is
        // never checked.
        if (isExternalSyncEnabled) {
            if (syncInfo == null || !syncInfo.isEnabled())
                return;
        } else {
            if (queryInfo == null || !queryInfo.isEnabled()) {
                return;
            }
        }

        // Precedence: a request submitted in this session, then a request recorded on the status,
        // then any pending vaccine. Pending vaccines leave the message area as it already was.
        if (vaccineRequestSubmitted) {
            showVaccineRequestSubmitted();
            return;
        }

        if (covidStatus.hasSubmittedVaccineRequest()) {
            showRequestSubmitted();
            return;
        } else if (covidStatus.hasPendingVaccines() || hasPendingVaccine) {
            return;
        }

        // InProgress resumes polling and shows the loading message; the Complete states show their
        // final results. On the sync path NotStarted goes through handleSyncInfo, while on the
        // query path it falls to the default prompt.
        if (isExternalSyncEnabled) {
            switch (syncInfo.getStatus()) {
                case InProgress:
                    syncExternalVaccines(true);
                    break;
                case CompleteNewData:
                    showSuccess(true);
                    break;
                case CompleteNoData:
                    showSyncResult();
                    break;
                case Disabled:
                    showReconEnterDetails();
                    break;
                case NotStarted:
                default:
                    handleSyncInfo(syncInfo);
            }
        } else {
            // getQueryInfo is non-null here because the non-sync branch above returned when it was
            // null.
            switch (covidStatus.getQueryInfo().getStatus()) {
                case InProgress:
                    queryImmunizationRegistry(true);
                    break;
                case CompleteNewData:
                    showSuccess(false);
                    break;
                case CompleteNoData:
                    showFailedQuery();
                    break;
                case Disabled:
                    showReconEnterDetails();
                    break;
                default:
                    showQueryOrSyncPrompt();
                    break;
            }
        }
    }

    /**
     * Called with shouldShowLoading true from user actions and updateStatusActions, and false from
     * polling, so the loading message is not re-posted on each retry; the same flag is also passed
     * to the service. The allowed flags, the vaccines to sync and the reconciliation-requested
     * flag all come from the current covidStatus, while the second argument is false here and true
     * in performSync.
     */
    private void syncExternalVaccines(boolean shouldShowLoading) {
        if (getContext() == null || patientContext == null || patientContext.getUser() == null)
            return;

        if (covidStatus == null || covidStatus.getQueryAndSyncInfo() == null)
            return;

        if (shouldShowLoading)
            showLoadingQuery();

        QueryAndSyncInfo syncInfo = covidStatus.getQueryAndSyncInfo();
        WebService<QueryAndSyncExternalCovidVaccinesResponse> syncExternalCovidVaccinesWebService = (WebService<QueryAndSyncExternalCovidVaccinesResponse>) CovidPdfWebServiceProvider.getInstance().queryAndSyncExternalCovidVaccines(patientContext, false, syncInfo.isSyncAllowed(), syncInfo.isQueryAllowed(), shouldShowLoading, covidStatus.getExternalVaccinesToSync(), covidStatus.isReconciliationRequested());
        syncExternalCovidVaccinesWebService.setCompleteListener(syncInfoResponse -> {
            // A response carrying sync info continues the polling state machine; an empty
            // response, like an error, goes straight to the result message while a status is still
            // present.
            if (syncInfoResponse != null && syncInfoResponse.getQueryAndSyncInfo() != null) {
                onSyncInfoUpdated(syncInfoResponse.getQueryAndSyncInfo());
            } else if (covidStatus != null) {
                showSyncResult();
            }
        });
        syncExternalCovidVaccinesWebService.setErrorListener(exception -> {
            if (covidStatus != null) {
                this.showSyncResult();
            }
        });
        syncExternalCovidVaccinesWebService.run();
    }

    /**
     * Unlike the sync call, this needs no covidStatus to start; an empty response and an error
     * both end on the failed-query message.
     */
    private void queryImmunizationRegistry(boolean shouldShowLoading) {
        if (getContext() == null || patientContext == null || patientContext.getUser() == null)
            return;

        if (shouldShowLoading)
            showLoadingQuery();

        WebService<QueryImmunizationRegistryResponse> queryImmunizationRegistryWebService = (WebService<QueryImmunizationRegistryResponse>) CovidPdfWebServiceProvider.getInstance().queryImmunizationRegistry(patientContext, false);
        queryImmunizationRegistryWebService.setCompleteListener(queryInfoResponse -> {
            if (queryInfoResponse != null && queryInfoResponse.getQueryInfo() != null) {
                onQueryInfoUpdated(queryInfoResponse.getQueryInfo());
            } else {
                this.showFailedQuery();
            }
        });
        queryImmunizationRegistryWebService.setErrorListener(exception -> {
            this.showFailedQuery();
        });
        queryImmunizationRegistryWebService.run();
    }

    /**
     * Bound to the secondary button of both prompts. It does nothing unless QueryInfo exists, even
     * on the H2G sync path. On success, both branches refresh the whole status through the base
     * class and move accessibility focus to the status text. On error, the sync path rebuilds its
     * prompt from the current sync info and the query path re-shows the query-or-sync prompt.
     */
    private void performSync() {
        // Orgs with H2G vaccine sync use the query-and-sync service, others the registry query service
        if (patientContext != null && patientContext.getOrganization() != null && covidStatus != null && covidStatus.getQueryInfo() != null) {
            if (patientContext.getOrganization().isFeatureAvailable(SupportedFeature.H2G_COVID_VACCINE_SYNC)) {
                // Here the second argument is true and the allowed flags, loading flag, vaccine
                // list and reconciliation flag are all false or empty, unlike the polling call in
                // syncExternalVaccines.
                WebService<QueryAndSyncExternalCovidVaccinesResponse> uploadVaccinesToEpicWebService = (WebService<QueryAndSyncExternalCovidVaccinesResponse>) CovidPdfWebServiceProvider.getInstance().queryAndSyncExternalCovidVaccines(patientContext, true, false, false, false,
                        new ArrayList<>(), false);
                uploadVaccinesToEpicWebService.setCompleteListener(uploadVaccinesToEpicResponse -> {
                    super.refreshStatus();
                    statusText.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
                });
                uploadVaccinesToEpicWebService.setErrorListener(exception -> {
                    if (covidStatus != null) {
                        handleSyncInfo(covidStatus.getQueryAndSyncInfo());
                    }
                });
                uploadVaccinesToEpicWebService.run();
            } else {
                WebService<QueryImmunizationRegistryResponse> uploadVaccinesToH2GWebService = (WebService<QueryImmunizationRegistryResponse>) CovidPdfWebServiceProvider.getInstance().queryImmunizationRegistry(patientContext, true);
                uploadVaccinesToH2GWebService.setCompleteListener(uploadVaccinesToH2GResponse -> {
                    super.refreshStatus();
                    statusText.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
                });
                uploadVaccinesToH2GWebService.setErrorListener(exception -> {
                    showQueryOrSyncPrompt();
                });
                uploadVaccinesToH2GWebService.run();
            }
        }
    }

    /**
     * Static so it can run with only a context; the trailing false is passed unchanged to
     * CovidStatusTextHelper.
     */
    private static String getStatusTitle(Context context, CovidStatus covidStatus) {
        return CovidStatusTextHelper.getStatusTitle(context, covidStatus.getVaccinationStatus(), covidStatus.getVaccinationStatusDetail(), false);
    }

    /**
     * Each of the three subtitle helpers formats the date in MEDIUM_MONTH_DATE_YEAR style and
     * inserts it into its own string resource.
     */
    private String getLastDoseSubtitle(Date date) {
        return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_last_dose_subtitle,
                DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
    }

    private String getNextDoseSubtitle(Date date) {
        return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_next_dose_subtitle,
                DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
    }

    private String getNextBoosterSubtitle(Date date) {
        return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_next_booster_subtitle,
                DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
    }

    /**
     * Does nothing when the list is null or empty or when the patient context, status or theme is
     * missing. Otherwise it builds a vertical LinearLayout with one VaccineRowView per vaccine,
     * all colored by the overall status, and installs it as the custom subtext. The accessory is
     * hidden when any vaccine is pending or pending reconciliation, or when the organization's
     * reconciliation applies.
     */
    private void addVaccineRows(List<CovidAdministeredVaccine> vaccines, IPETheme theme) {
        if (vaccines != null && !vaccines.isEmpty() && patientContext != null && covidStatus != null && theme != null) {
            IPEOrganization org = patientContext.getOrganization();
            LinearLayout vaccineRowsLayout = new LinearLayout(getContext());
            vaccineRowsLayout.setOrientation(LinearLayout.VERTICAL);
            boolean hasPending = false;
            for (CovidAdministeredVaccine vaccine : vaccines) {
                VaccineRowView vaccineRowView = new VaccineRowView(getContext(), super.patientContext, covidStatus, listener);
                vaccineRowView.setVaccine(vaccine, CovidStatusColors.getStatusColor(covidStatus, patientContext), theme, isPreview);
                vaccineRowsLayout.addView(vaccineRowView);
                // Example: vaccine A pending and vaccine B pending reconciliation only sets both
                // flags. If only A is pending, just hasPending is set, so the accessory hides but
                // updateStatusActions still suppresses prompts through hasPendingVaccines on the
                // status.
                if (vaccine.isPending() || vaccine.isPendingReconciliation()) {
                    hasPending = true;
                    if (!vaccine.isPending() && vaccine.isPendingReconciliation()) {
                        this.hasPendingVaccine = true;
                    }
                }
            }
            super.setCustomSubtext(vaccineRowsLayout);
            boolean isReconciliationEnabled = org != null && org.isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) && covidStatus.needsReconciliation();
            if (hasPending || isReconciliationEnabled) {
                super.setAccessoryVisible(false);
            }
        }
    }

    /**
     * The old status is read before setQueryInfo overwrites it, so statusChanged compares the
     * previous response with this one. Example: updateStatusActions started polling because the
     * status was InProgress, and each InProgress reply then has statusChanged false, so focus is
     * not re-announced on every poll. CompleteNewData hands control to the listener with a null
     * status and returns without focusing.
     */
    private void onQueryInfoUpdated(final QueryInfo queryInfo) {
        if (queryInfo != null) {
            boolean statusChanged = covidStatus.getQueryInfo().getStatus() != queryInfo.getStatus();
            // Focus when the status changed, or when polling gave up
            boolean shouldFocus = true;
            covidStatus.setQueryInfo(queryInfo);

            switch (queryInfo.getStatus()) {
                case InProgress:
                    if (retryCount < 10) {
                        // A Handler built with no argument posts to the Looper of the thread
                        // running this callback; the counter is incremented only when the delayed
                        // task runs.
                        new Handler().postDelayed(() -> {
                            retryCount++;
                            queryImmunizationRegistry(false);
                        }, 2000);
                        shouldFocus = statusChanged;
                    } else {
                        // Polling gave up, so shouldFocus keeps its initial true and the failure
                        // message receives focus.
                        showFailedQuery();
                    }
                    break;
                case CompleteNewData:
                    if (listener != null) {
                        this.listener.onCovidStatusUpdated((CovidStatus) null);
                    }
                    return;
                case CompleteNoData:
                    showFailedQuery();
                    shouldFocus = statusChanged;
                    break;
                case NotStarted:
                    showFailedQuery();
                    shouldFocus = statusChanged;
                    break;
                default:
                    showQueryOrSyncPrompt();
                    shouldFocus = statusChanged;
            }

            if (shouldFocus) {
                focusView.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
            }
        }
    }

    /**
     * Mirrors onQueryInfoUpdated for the sync path: 3000 ms between polls instead of 2000,
     * showSyncResult in place of showFailedQuery, and any status not listed falls back to
     * rebuilding the prompt through handleSyncInfo.
     */
    private void onSyncInfoUpdated(final QueryAndSyncInfo syncInfo) {
        if (syncInfo != null) {
            boolean statusChanged = covidStatus.getQueryAndSyncInfo().getStatus() != syncInfo.getStatus();
            // Focus when the status changed, or when polling gave up
            boolean shouldFocus = true;
            covidStatus.setQueryAndSyncInfo(syncInfo);

            switch (syncInfo.getStatus()) {
                case InProgress:
                    if (retryCount < 10) {
                        new Handler().postDelayed(() -> {
                            retryCount++;
                            syncExternalVaccines(false);
                        }, 3000);
                        shouldFocus = statusChanged;
                    } else {
                        // Reached when retryCount is already 10; the result message is shown and
                        // focused because shouldFocus stays true.
                        showSyncResult();
                    }
                    break;
                case CompleteNewData:
                    if (listener != null) {
                        this.listener.onCovidStatusUpdated((CovidStatus) null);
                    }
                    return;
                case CompleteNoData:
                    showSyncResult();
                    shouldFocus = statusChanged;
                    break;
                case NotStarted:
                    showSyncResult();
                    shouldFocus = statusChanged;
                    break;
                default:
                    handleSyncInfo(syncInfo);
                    shouldFocus = statusChanged;
            }

            if (shouldFocus) {
                focusView.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
            }
        }
    }

    /**
     * Informational message with no buttons; the trailing true selects the six-argument
     * showMessage overload of the base class.
     */
    private void showLoadingQuery() {
        super.showMessage(
                getContext().getString(R.string.wp_infection_control_loading_query_title),
                getContext().getString(R.string.wp_infection_control_loading_query_message),
                null,
                null,
                Style.INFORMATIONAL,
                true);
    }

    /**
     * The primary button depends on the H2G sync feature, and the isQueryAllowed check runs at
     * click time, so it sees whatever info the status holds then, not what it held when the prompt
     * was drawn. The secondary button always runs performSync.
     */
    private void showQueryOrSyncPrompt() {
        Context context = getContext();

        if (context == null) {
            return;
        }

        //Make primary button check query/sync info
        IPEOrganization org = patientContext.getOrganization();
        View.OnClickListener primaryOnClickListener = null;
        if (org != null && org.isFeatureAvailable(SupportedFeature.H2G_COVID_VACCINE_SYNC)) {
            primaryOnClickListener = v -> {
                if (covidStatus.getQueryAndSyncInfo() != null && covidStatus.getQueryAndSyncInfo().isQueryAllowed()) {
                    syncExternalVaccines(true);
                } else {
                    showSyncResult();
                }
            };
        } else {
            primaryOnClickListener = v -> {
                if (covidStatus.getQueryInfo() != null && covidStatus.getQueryInfo().isQueryAllowed()) {
                    queryImmunizationRegistry(true);
                } else {
                    showFailedQuery();
                }
            };
        }

        super.showMessage(
                context.getString(R.string.wp_infection_control_default_query_title),
                context.getString(R.string.wp_infection_control_default_query_message),
                context.getString(R.string.wp_infection_control_query_primary_button_text),
                primaryOnClickListener,
                context.getString(R.string.wp_infection_control_query_secondary_button_text),
                v -> performSync(),
                Style.INFORMATIONAL);
    }

    /**
     * shouldShowQuery only switches the body between the query-and-sync text and the sync-only
     * text; the buttons are the same either way. The primary button checks isReadyToSync at click
     * time and otherwise shows the sync result.
     */
    private void showQueryPrompt(boolean shouldShowQuery) {
        Context context = getContext();

        if (context == null) {
            return;
        }

        super.showMessage(
                context.getString(R.string.wp_infection_control_default_query_title),
                shouldShowQuery ? context.getString(R.string.wp_infection_control_default_query_and_sync_message) : context.getString(R.string.wp_infection_control_default_sync_message),
                context.getString(R.string.wp_infection_control_query_primary_button_text),
                v -> {
                    // Sync only when the query/sync info allows it
                    if (getContext() == null || patientContext == null || covidStatus == null || covidStatus.getQueryAndSyncInfo() == null || !covidStatus.getQueryAndSyncInfo().isReadyToSync()) {
                        showSyncResult();
                    } else {
                        syncExternalVaccines(true);
                    }
                },
                context.getString(R.string.wp_infection_control_query_secondary_button_text),
                v -> performSync(),
                Style.INFORMATIONAL);
    }

    /**
     * The enter-details button appears only when the status has a non-blank details URL. The
     * button itself only calls listener.onEnterVaccineDetails and does not use the URL here.
     */
    private void showFailedQuery() {
        if (!StringUtils.isNullOrWhiteSpace(covidStatus.getEnterVaccineDetailsUrl())) {
            super.showMessage(
                    getContext().getString(R.string.wp_infection_control_failed_query_title),
                    getContext().getString(R.string.wp_infection_control_failed_query_try_again_or_enter_details),
                    getContext().getString(R.string.wp_infection_control_enter_vaccine_details_button_text),
                    v -> listener.onEnterVaccineDetails(),
                    Style.INFORMATIONAL);
        } else {
            super.showMessage(
                    getContext().getString(R.string.wp_infection_control_failed_query_title),
                    getContext().getString(R.string.wp_infection_control_failed_query_message),
                    null,
                    null,
                    Style.INFORMATIONAL);
        }
    }

    /**
     * Shows nothing when the details URL is blank, whatever the external vaccines are. With a URL,
     * a learn-more button is added only when the sync info lists external vaccines; it opens the
     * sheet with attemptedSync false and existingData true.
     */
    private void showReconEnterDetails() {
        Context context = getContext();
        if (covidStatus != null && context != null) {
            QueryAndSyncInfo syncInfo = covidStatus.getQueryAndSyncInfo();
            List<?> vaccines = syncInfo != null ? syncInfo.getExternalVaccines() : null;
            if (vaccines == null || vaccines.size() <= 0) {
                if (!StringUtils.isNullOrWhiteSpace(covidStatus.getEnterVaccineDetailsUrl())) {
                    super.showMessage(
                            context.getString(R.string.wp_infection_control_default_query_title),
                            context.getString(R.string.wp_infection_control_recon_enter_details),
                            context.getString(R.string.wp_infection_control_enter_vaccine_details_button_text),
                            v -> listener.onEnterVaccineDetails(),
                            Style.INFORMATIONAL);
                }
            } else {
                if (!StringUtils.isNullOrWhiteSpace(covidStatus.getEnterVaccineDetailsUrl())) {
                    super.showMessage(
                            context.getString(R.string.wp_infection_control_default_query_title),
                            context.getString(R.string.wp_infection_control_recon_enter_details),
                            context.getString(R.string.wp_infection_control_enter_vaccine_details_button_text),
                            v -> listener.onEnterVaccineDetails(),
                            getContext().getString(R.string.wp_infection_control_learn_more_button),
                            v -> showLearnMore(false, true),
                            Style.INFORMATIONAL);
                }
            }
        }
    }

    /**
     * Used when the status already records a submitted request: informational style and no forced
     * focus, unlike showVaccineRequestSubmitted below.
     */
    private void showRequestSubmitted() {
        super.showMessage(
                getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_title),
                getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_message),
                null,
                null,
                Style.INFORMATIONAL);
    }

    /**
     * Used when setStatus was told a request was just submitted: success style, then accessibility
     * focus is requested 500 ms later on the view's message queue rather than right away.
     */
    private void showVaccineRequestSubmitted() {
        super.showMessage(
                getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_title),
                getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_message),
                null,
                null,
                Style.SUCCESS);

        focusView.postDelayed(() -> {
            focusView.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
        }, 500);
    }

    /**
     * withExternal is true only from the sync path; there, a learn-more button opening the sheet
     * with attemptedSync true and existingData false is added when the sync info lists external
     * vaccines. The query path always gets the plain success message. Focus follows after the same
     * 500 ms delay as a new submission.
     */
    private void showSuccess(boolean withExternal) {
        if (withExternal) {
            QueryAndSyncInfo syncInfo = covidStatus.getQueryAndSyncInfo();
            List<?> vaccines = syncInfo != null ? syncInfo.getExternalVaccines() : null;
            if (vaccines == null || vaccines.size() <= 0) {
                super.showMessage(
                        getContext().getString(R.string.wp_infection_control_success_query_title),
                        getContext().getString(R.string.wp_infection_control_success_query_message),
                        null,
                        null,
                        Style.SUCCESS);
            } else {
                super.showMessage(
                        getContext().getString(R.string.wp_infection_control_success_query_title),
                        getContext().getString(R.string.wp_infection_control_success_query_message),
                        null,
                        null,
                        getContext().getString(R.string.wp_infection_control_learn_more_button),
                        v -> showLearnMore(true, false),
                        Style.SUCCESS);
            }
        } else {
            super.showMessage(
                    getContext().getString(R.string.wp_infection_control_success_query_title),
                    getContext().getString(R.string.wp_infection_control_success_query_message),
                    null,
                    null,
                    Style.SUCCESS);
        }

        focusView.postDelayed(() -> {
            focusView.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
        }, 500);
    }

    /**
     * Chooses among eight messages by three tests: whether sync failed, whether external vaccines
     * exist, and whether a details URL is set. External vaccines pick the sync wording for the
     * title and add a learn-more button, whose existingData flag matches whether enter-details is
     * offered. Example: sync did not fail, external vaccines exist and the URL is blank, giving
     * the no-data sync title, the contact-provider text and only learn-more with (false, false).
     * Nothing is shown when the sync info is null.
     */
    private void showSyncResult() {
        Context context = getContext();
        if (covidStatus != null && context != null) {
            QueryAndSyncInfo syncInfo = covidStatus.getQueryAndSyncInfo();
            if (syncInfo != null) {
                boolean isDetailsStringWhiteSpace = StringUtils.isNullOrWhiteSpace(covidStatus.getEnterVaccineDetailsUrl());
                String enterDetailsString = context.getString(R.string.wp_infection_control_enter_vaccine_details_button_text);

                boolean hasExternalVaccines = false;
                List<?> vaccines = syncInfo.getExternalVaccines();
                if (vaccines != null && vaccines.size() > 0) {
                    hasExternalVaccines = true;
                }
                String learnMoreButtonText = context.getString(R.string.wp_infection_control_learn_more_button);

                if (syncInfo.didSyncFail()) {
                    if (hasExternalVaccines) {
                        if (!isDetailsStringWhiteSpace) {
                            super.showMessage(
                                    context.getString(R.string.wp_infection_control_failed_sync_title),
                                    context.getString(R.string.wp_infection_control_failed_sync_try_again_or_enter_details),
                                    enterDetailsString,
                                    v -> listener.onEnterVaccineDetails(),
                                    learnMoreButtonText,
                                    view -> showLearnMore(false, true),
                                    Style.INFORMATIONAL);
                        } else {
                            super.showMessage(
                                    context.getString(R.string.wp_infection_control_failed_sync_title),
                                    context.getString(R.string.wp_infection_control_failed_query_message),
                                    null,
                                    null,
                                    learnMoreButtonText,
                                    view -> showLearnMore(false, false),
                                    Style.INFORMATIONAL);
                        }
                    } else {
                        if (!isDetailsStringWhiteSpace) {
                            super.showMessage(
                                    context.getString(R.string.wp_infection_control_failed_query_title),
                                    context.getString(R.string.wp_infection_control_failed_sync_try_again_or_enter_details),
                                    enterDetailsString,
                                    v -> listener.onEnterVaccineDetails(),
                                    null,
                                    null,
                                    Style.INFORMATIONAL);
                        } else {
                            super.showMessage(
                                    context.getString(R.string.wp_infection_control_failed_query_title),
                                    context.getString(R.string.wp_infection_control_failed_query_message),
                                    null,
                                    null,
                                    null,
                                    null,
                                    Style.INFORMATIONAL);
                        }
                    }
                } else {
                    if (hasExternalVaccines) {
                        if (!isDetailsStringWhiteSpace) {
                            super.showMessage(
                                    context.getString(R.string.wp_infection_control_no_data_sync_title),
                                    context.getString(R.string.wp_infection_control_no_data_sync_enter_details),
                                    enterDetailsString,
                                    v -> listener.onEnterVaccineDetails(),
                                    learnMoreButtonText,
                                    v -> showLearnMore(false, true),
                                    Style.INFORMATIONAL);
                        } else {
                            super.showMessage(
                                    context.getString(R.string.wp_infection_control_no_data_sync_title),
                                    context.getString(R.string.wp_infection_control_no_data_sync_contact_provider),
                                    null,
                                    null,
                                    learnMoreButtonText,
                                    v -> showLearnMore(false, false),
                                    Style.INFORMATIONAL);
                        }
                    } else {
                        if (!isDetailsStringWhiteSpace) {
                            super.showMessage(
                                    context.getString(R.string.wp_infection_control_no_data_query_title),
                                    context.getString(R.string.wp_infection_control_no_data_sync_enter_details),
                                    enterDetailsString,
                                    v -> listener.onEnterVaccineDetails(),
                                    null,
                                    null,
                                    Style.INFORMATIONAL);
                        } else {
                            super.showMessage(
                                    context.getString(R.string.wp_infection_control_no_data_query_title),
                                    context.getString(R.string.wp_infection_control_no_data_sync_contact_provider),
                                    null,
                                    null,
                                    null,
                                    null,
                                    Style.INFORMATIONAL);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on enabled sync info. With both query and sync allowed it shows the query-and-sync
     * prompt. Without query permission, or for an external organization, it shows the sync-only
     * prompt. With query allowed but sync refused for a non-external organization, it shows the
     * query-or-sync prompt. The external test reads the status's organization, not the patient
     * context's.
     */
    private void handleSyncInfo(QueryAndSyncInfo syncInfo) {
        if (covidStatus != null && syncInfo != null && syncInfo.isEnabled()) {
            if (!syncInfo.isQueryAllowed() || !syncInfo.isSyncAllowed()) {
                if (!syncInfo.isQueryAllowed() || covidStatus.getOrganization().isExternal()) {
                    showQueryPrompt(false);
                } else {
                    showQueryOrSyncPrompt();
                }
            } else {
                showQueryPrompt(true);
            }
        }
    }

    /**
     * Fields are copied into locals so the checks and the sheet use the same values. The sheet
     * opens only when the context is a FragmentActivity; any other context quietly does nothing.
     * Closing it removes the sheet with a new fragment transaction on the same manager that showed
     * it under the fixed tag.
     */
    private void showLearnMore(boolean attemptedSync, boolean existingData) {
        CovidStatus covidStatus = this.covidStatus;
        Context context = this.getContext();
        PatientContext patientContext = this.patientContext;
        if (covidStatus != null && context instanceof FragmentActivity && patientContext != null) {
            FragmentActivity activity = (FragmentActivity) context;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            CovidVaccineSyncLearnMoreSheet learnMoreSheet = CovidVaccineSyncLearnMoreSheet.newInstance(patientContext, covidStatus, attemptedSync, existingData);
            learnMoreSheet.setOnCloseListener(v -> {
                fragmentManager.beginTransaction().remove(learnMoreSheet).commit();
            });
            learnMoreSheet.show(fragmentManager, "covidVaccineSyncLearnMoreBottomSheet");
        }
    }

}
