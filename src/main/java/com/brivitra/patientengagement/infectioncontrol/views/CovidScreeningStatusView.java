/*
 * Shows the patient's daily COVID screening result as a headline, a subtext, an icon and an
 * optional alert color. showStatus picks the strings for each screening status, appending an
 * hours-ago phrase to every screened result, and hands no-score results to showNoScoreStatus. The
 * two paths end the same way: setScreeningSubtext builds a CovidScreeningSubtextView from the
 * previous screenings, and then the base class's showStatusText renders the text. The theme,
 * listener and hideScreeningLink fields used here are inherited from CovidStatusBaseView, and
 * setScreeningSubtext builds nothing while the theme field is null.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidPreviousScreeningListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.models.CovidQuestionnaireScreenStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidQuestionnaireScreenStatusNoScore;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusColors;

import java.util.List;

/**
 * View showing the patient's COVID screening status
 */
public class CovidScreeningStatusView extends CovidStatusBaseView {
    /**
     * The plain clipboard is used only by the NotScreened/default branch; every other result,
     * including all no-score results, keeps the checked clipboard.
     */
    private int clipboardIcon = R.drawable.clipboard;
    private int checkedClipboardIcon = R.drawable.clipboard_with_check;

    /**
     * Does nothing beyond forwarding to the base view, so the listener and the hide-link flag are
     * stored there.
     */
    public CovidScreeningStatusView(@NonNull Context context,
                                    @Nullable PatientContext patientContext,
                                    CovidPreviousScreeningListener listener,
                                    boolean hideScreeningLink) {
        super(context, patientContext, listener, hideScreeningLink);
    }

    /**
     * Applies the theme first; the subtext step further down returns without building anything
     * when the inherited theme field is null.
     */
    public void showStatus(@NonNull CovidStatus status, @NonNull IPETheme theme) {
        super.setTheme(theme);
        String statusText;
        String statusSubtext;
        // These defaults mean "screened" and "no color override"; a null overrideColor leaves the
        // base view's normal color in place.
        int statusIcon = checkedClipboardIcon;
        Integer overrideColor = null;

        // determine text contents based on screening status
        switch (status.getScreeningStatus()) {
            case ScreenedLowRisk:
                // The organization's custom low-risk label and the formatHoursAgo phrase are
                // joined with one space, for example label + " " + the plural phrase for 3 hours.
                statusText = TextUtils.join(" ", new String[] { ContextProvider.get().getContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_LOW_RISK), formatHoursAgo(status.getHoursSinceScreening())});
                statusSubtext = status.getScreeningSubtext();
                break;
            case ScreenedMediumRisk:
                statusText = TextUtils.join(" ", new String[] { ContextProvider.get().getContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_MEDIUM_RISK), formatHoursAgo(status.getHoursSinceScreening())});
                statusSubtext = status.getScreeningSubtext();
                // Medium risk, high risk and a positive test all use the alert color, while low
                // risk keeps the default.
                overrideColor = CovidStatusColors.alertColor;
                break;
            case ScreenedHighRisk:
                statusText = TextUtils.join(" ", new String[] { ContextProvider.get().getContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_HIGH_RISK), formatHoursAgo(status.getHoursSinceScreening())});
                statusSubtext = status.getScreeningSubtext();
                overrideColor = CovidStatusColors.alertColor;
                break;
            // A positive test uses app string resources instead of organization strings, and a
            // fixed subtext that ignores status.getScreeningSubtext().
            case ScreenedPositiveTest:
                statusText = TextUtils.join(" ", new String[] {
                    getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_positive_test),
                    formatHoursAgo(status.getHoursSinceScreening())
                });
                statusSubtext = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_positive_test_subtext);
                overrideColor = CovidStatusColors.alertColor;
                break;
            case ScreenedNoScore:
                // The return skips the subtext and showStatusText calls below, because
                // showNoScoreStatus makes both calls itself.
                showNoScoreStatus(status.getNoScoreStatus(), status.getHoursSinceScreening(), status.getEmergencyPhoneNumber(), status.getPreviousScreenings(), hideScreeningLink);
                return;

            // Any status not listed above also lands here, and its subtext is formatted with the
            // organization name from the status.
            case NotScreened:
            default:
                statusText = getContext().getString(R.string.wp_infection_control_covid_screening_status_not_screened);
                statusSubtext = getContext().getString(R.string.wp_infection_control_covid_screening_status_not_screened_subtext_with_org, status.getOrganizationName());
                statusIcon = clipboardIcon;
        }

        // This is false only for NotScreened, so an unlisted status that fell into the default
        // branch still counts as having a valid screening.
        boolean hasValidPreviousScreening = status.getScreeningStatus() != CovidQuestionnaireScreenStatus.NotScreened;
        // The hideScreeningLink flag travels through the parameter named needsIdentityVerification
        // and ends up as bindScreenings' hideScreeningLink argument.
        setScreeningSubtext(status.getPreviousScreenings(), statusSubtext, hasValidPreviousScreening, hideScreeningLink);

        // The custom subtext view is handed to the base view before the status text is shown.
        super.showStatusText(statusText, statusSubtext, statusIcon, overrideColor);
    }

    /**
     * Display the previous screenings and subtext of the previous screening
     * This will not display if there is no previous screening
     */
    private void setScreeningSubtext(List<CovidPreviousScreening> previousScreenings, String previousScreeningSubtext, boolean hasValidScreening, boolean needsIdentityVerification) {
        // we do not show anything if there is no screening value
        if (theme == null || (!hasValidScreening && previousScreenings.isEmpty())) {
            // Nothing is built when there is no theme, or when there is no latest screening and no
            // history. When hasValidScreening is true, the list is not examined here at all.
            return;
        }

        // A new subtext view is created on every call, so nothing from an earlier binding is
        // reused.
        CovidScreeningSubtextView subtextWithHistory = new CovidScreeningSubtextView(getContext(), listener);
        // With a valid latest screening and 3 entries in the list, bindScreenings treats the first
        // entry as the latest and lists the other 2 as history.
        subtextWithHistory.bindScreenings(previousScreenings, previousScreeningSubtext, hasValidScreening, theme, needsIdentityVerification);
        super.setCustomSubtext(subtextWithHistory);
    }

    /**
     * Zero hours gets its own string. Any other value goes through getQuantityString, which uses
     * the count both to pick the plural form and as the format argument: 5 picks the "other" form
     * and formats it with 5.
     */
    private String formatHoursAgo(int numberOfHoursAgo) {
        if(numberOfHoursAgo == 0) {
            return getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_zero_hours_ago);
        }

        // Retrieve the number of hours since the questionnaire was taken
        return getResources().getQuantityString(
            R.plurals.wp_infection_control_covid_screening_status_screened_hours_ago,
                numberOfHoursAgo,
                numberOfHoursAgo
        );
    }

    /**
     * emergencyPhoneNumber is reassigned below when the organization supplies its own number.
     */
    private void showNoScoreStatus(final CovidQuestionnaireScreenStatusNoScore noScoreStatus, final int hoursAgo, String emergencyPhoneNumber, List<CovidPreviousScreening> previousScreenings, boolean needsIdentityVerification) {
        String statusText;
        String statusSubtext;
        // The icon is always the checked clipboard on this path, and only ScreenedError sets an
        // override color.
        int statusIcon = checkedClipboardIcon;
        Integer overrideColor = null;

        // use the organization's emergency phone number if it defines one
        String orgDefinedEmergencyPhoneNumber = ContextProvider.get().getContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.EMERGENCY_PHONE_NUMBER);
        // A null, empty or whitespace-only organization value is ignored, so the number from the
        // status is kept.
        if (!StringUtils.isNullOrWhiteSpace(orgDefinedEmergencyPhoneNumber)) {
            emergencyPhoneNumber = orgDefinedEmergencyPhoneNumber;
        }

        switch (noScoreStatus) {
            case ScreenedError:
                statusText = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_no_score);
                statusSubtext = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_no_score_subtext);
                overrideColor = CovidStatusColors.alertColor;
                break;
            case ScreenedNoSymptomsOrExposure:
                statusText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_nothing_reported);
                statusSubtext = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_nothing_reported_subtext);
                break;
            // The three reported-symptoms or reported-exposure subtexts insert the chosen
            // emergency number through the StringUtils resource helper.
            case ScreenedSymptoms:
                statusText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_reported);
                statusSubtext = StringUtils.getBidiStringFromResources(
                    getContext(),
                    R.string.wp_infection_control_covid_screening_non_scored_symptoms_reported_subtext,
                        emergencyPhoneNumber
                );
                break;
            case ScreenedExposure:
                statusText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_exposure_reported);
                statusSubtext = StringUtils.getBidiStringFromResources(
                    getContext(),
                    R.string.wp_infection_control_covid_screening_non_scored_exposure_reported_subtext,
                        emergencyPhoneNumber
                );
                break;
            case ScreenedSymptomsAndExposure:
                statusText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported);
                statusSubtext = StringUtils.getBidiStringFromResources(
                    getContext(),
                    R.string.wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported_subtext,
                        emergencyPhoneNumber
                );
                break;
            // Any other no-score status shows the no-risk-questions text, whose subtext embeds the
            // links-header string.
            default:
                statusText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_no_risk_questions);
                statusSubtext = getResources().getString(
                    R.string.wp_infection_control_covid_screening_non_scored_no_risk_questions_subtext,
                        getResources().getString(R.string.wp_infection_control_covid_links_header)
                );
                break;
        }

        // The hours-ago phrase is appended to every no-score headline, including the error case.
        statusText = TextUtils.join(" ", new String[] {
            statusText,
            formatHoursAgo(hoursAgo)
        });

        // hasValidScreening is passed as true unconditionally, so the first previous screening is
        // treated as the latest, and the subtext view is built whenever a theme is set, even for
        // an empty list.
        setScreeningSubtext(previousScreenings, statusSubtext, true, needsIdentityVerification);
        super.showStatusText(statusText, statusSubtext, statusIcon, overrideColor);
    }
}
