/*
 * Builds the full COVID status screen in setup, which clears and re-inflates the layout on each
 * call. The header takes the status color, the patient name and the vaccination summary. Four
 * action buttons and the prelogin switch show only outside a preview, when a listener is present
 * and the status or context allows them. Then a vaccination card, a screening card and one row for
 * each test result are added. The switch shows preloginEnabled: a click only forwards to
 * toggleRestrictedAccess, and the checked state changes through setPreloginEnabled.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidPreviousScreeningListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusColors;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusTextHelper;

/**
 * The whole COVID status of a patient: a header in the status color, the actions the status
 * offers (details and barcodes, share, status before login, the organization's links), then the
 * vaccination, screening and test cards.
 */
public class CovidStatusView extends LinearLayout {
    /**
     * Null until setup inflates the layout; setPreloginEnabled checks for this.
     */
    private SwitchCompat preloginSwitch;
    /**
     * The prelogin state the switch must show; a click puts the switch back to this value.
     */
    private boolean preloginEnabled;

    public CovidStatusView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * @param isPreview        true inside another screen: the cards only, no actions
     * @param newlyFlagged     whether the status became flagged since the screen last showed it
     * @param remoteOrgSupport whether results of linked organizations can be opened
     */
    public void setup(@NonNull CovidStatus status, @Nullable PatientContext patientContext, @Nullable IPETheme theme, boolean isPreview,
                      @Nullable CovidPreviousScreeningListener listener, boolean newlyFlagged, @Nullable IRemoteOrganizationSupport remoteOrgSupport) {
        // Clears the views of any earlier setup call, so calling setup again rebuilds the screen
        // rather than stacking a second copy.
        removeAllViews();
        View.inflate(getContext(), R.layout.covid_status_view, this);
        Context context = getContext();

        View header = findViewById(R.id.wp_covid_status_header);
        header.setBackgroundColor(CovidStatusColors.getStatusColor(status, patientContext));
        TextView nameText = findViewById(R.id.wp_covid_status_patient_name);
        nameText.setText(status.getPatientName());
        nameText.setTextColor(CovidStatusColors.getForegroundColor(status));
        TextView summaryText = findViewById(R.id.wp_covid_status_summary);
        // Uses the logged-in wording (isPrelogin false); a non-blank vaccination detail from the
        // organization replaces the standard text.
        String summary = CovidStatusTextHelper.getVaccineStatusText(context, status.getVaccinationStatus(), status.getVaccinationStatusDetail(), false);
        summaryText.setText(summary);
        summaryText.setTextColor(CovidStatusColors.getForegroundColor(status));
        findViewById(R.id.wp_covid_status_flagged_banner).setVisibility(newlyFlagged ? VISIBLE : GONE);

        // Every click handler below that uses listener sits on a view that stays hidden, or gets
        // no handler at all, when showActions is false, and showActions is false whenever listener
        // is null.
        boolean showActions = !isPreview && listener != null;
        // Details needs barcodes to be allowed; share needs either a record download or a wallet
        // export.
        bindAction(R.id.wp_covid_status_details_button, showActions && CovidStatusColors.canShowBarcodes(status, patientContext),
                v -> listener.openDetailsFragment());
        bindAction(R.id.wp_covid_status_share_button, showActions && (CovidStatusColors.isDownloadRecordAvailable(status, patientContext)
                || CovidStatusColors.isWalletExportAvailable(status, patientContext)), v -> listener.showShareDialog());
        bindAction(R.id.wp_covid_status_primary_link, showActions && !StringUtils.isNullOrWhiteSpace(status.getPrimaryLinkUrl()),
                v -> listener.openPrimaryLink());
        bindAction(R.id.wp_covid_status_secondary_link, showActions && !StringUtils.isNullOrWhiteSpace(status.getSecondaryLinkUrl()),
                v -> listener.openSecondaryLink());

        preloginSwitch = findViewById(R.id.wp_covid_status_prelogin_switch);
        preloginSwitch.setVisibility(showActions && CovidStatusColors.isPreloginAvailable(patientContext) ? VISIBLE : GONE);
        // Sets the switch from whether a matching prelogin token exists, replacing any value
        // passed to setPreloginEnabled before setup.
        setPreloginEnabled(hasPreloginToken(patientContext));
        // Example: preloginEnabled is false and the user taps, so the switch flips to checked;
        // this handler unchecks it again and asks the listener, and the switch becomes checked
        // only if the screen later calls setPreloginEnabled(true).
        preloginSwitch.setOnClickListener(v -> {
            // The switch follows the token, which the screen changes after asking the user.
            preloginSwitch.setChecked(preloginEnabled);
            listener.toggleRestrictedAccess();
        });

        LinearLayout cards = findViewById(R.id.wp_covid_status_cards);
        // Both cards get the same patient context, listener and preview flag as this view.
        CovidVaccinationStatusView vaccinationCard = new CovidVaccinationStatusView(context, patientContext, listener, isPreview);
        vaccinationCard.setStatus(status, theme, false);
        cards.addView(vaccinationCard);
        CovidScreeningStatusView screeningCard = new CovidScreeningStatusView(context, patientContext, listener, isPreview);
        screeningCard.showStatus(status, theme);
        cards.addView(screeningCard);
        // Each row shows the name, the result date (empty when missing) and the testing status
        // text, with hasSymptoms false.
        for (CovidTestResult testResult : status.getTestResults()) {
            TextView row = (TextView) View.inflate(context, R.layout.covid_test_result_row, null);
            String date = testResult.getResultDate() != null
                    ? DateUtil.getDateString(testResult.getResultDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR) : "";
            row.setText(context.getString(R.string.wp_infection_control_test_result_row, testResult.getName(), date,
                    CovidStatusTextHelper.getTestingStatusText(context, testResult.getStatus(), false)));
            // A result with no organization counts as local.
            boolean external = testResult.getOrganization() != null && testResult.getOrganization().isExternal();
            // Local results are clickable whenever actions show. External results are clickable
            // only when remoteOrgSupport is present and supportsH2GLaunchContext returns true;
            // with a null remoteOrgSupport an external row gets no click handler.
            if (showActions && (!external || (remoteOrgSupport != null && remoteOrgSupport.supportsH2GLaunchContext()))) {
                row.setOnClickListener(v -> listener.openTestResult(testResult));
            }
            cards.addView(row);
        }
    }

    /**
     * Stores the state and checks the switch if setup has already created it.
     */
    public void setPreloginEnabled(boolean enabled) {
        preloginEnabled = enabled;
        if (preloginSwitch != null) {
            preloginSwitch.setChecked(enabled);
        }
    }

    /**
     * The click listener is set even when the button is hidden.
     */
    private void bindAction(int id, boolean visible, OnClickListener onClick) {
        Button button = findViewById(id);
        button.setVisibility(visible ? VISIBLE : GONE);
        button.setOnClickListener(onClick);
    }

    /** Whether this patient's status is already shown before login on this device. */
    private static boolean hasPreloginToken(@Nullable PatientContext patientContext) {
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationComponentAPI == null || patientContext == null || patientContext.getOrganization() == null || patientContext.getUser() == null) {
            return false;
        }
        IAuthenticationComponentAPI.IRestrictedAccessToken token = authenticationComponentAPI.getRestrictedAccessToken(
                IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
        return token != null && token.hasValues() && StringUtils.isEqual(token.getOrgId(), patientContext.getOrganization().getIdentifier())
                && StringUtils.isEqual(token.getUsername(), patientContext.getUser().getUsername());
    }
}
