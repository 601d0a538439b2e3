package com.brivitra.patientengagement.infectioncontrol.utilities;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;

/**
 * The colors that tell a COVID status at a glance, and the rules for what a status offers (its
 * barcodes, the vaccine-record download and the wallet export).
 */
public final class CovidStatusColors {
    /** Red: a detected test or a risky screening. */
    public static final int alertColor = Color.rgb(0xC6, 0x28, 0x28);
    /** Green: a completed, up-to-date vaccination. */
    public static final int successColor = Color.rgb(0x2E, 0x7D, 0x32);
    public static final int COMPLETED_COLOR = successColor;
    /** Blue: a series in progress. */
    public static final int IN_PROGRESS_COLOR = Color.rgb(0x15, 0x65, 0xC0);
    /** Grey: nothing known yet. */
    public static final int UNKNOWN_COLOR = Color.rgb(0x61, 0x61, 0x61);

    private CovidStatusColors() {
    }

    /**
     * A flagged status or a detected test is shown in the alert color; otherwise the vaccination
     * decides: completed and up to date is green, in progress (or completed with a dose due) blue.
     */
    public static int getStatusColor(@Nullable CovidStatus status, @Nullable PatientContext patientContext) {
        if (status == null) {
            return UNKNOWN_COLOR;
        }
        if (status.isFlagged() || status.getTestingStatus() == CovidTestingStatus.Detected) {
            return alertColor;
        }
        switch (status.getVaccinationStatus()) {
            case Completed:
                return status.isUpToDate() ? COMPLETED_COLOR : IN_PROGRESS_COLOR;
            case InProgress:
                return IN_PROGRESS_COLOR;
            default:
                return UNKNOWN_COLOR;
        }
    }

    /** The text color on the status card: white on every status color. */
    public static int getForegroundColor(@Nullable CovidStatus status) {
        return Color.WHITE;
    }

    public static int getBackgroundColor(@Nullable CovidStatus status) {
        return getStatusColor(status, null);
    }

    /** Barcodes (the vaccine record to scan) are shown for a vaccinated patient who has them. */
    public static boolean canShowBarcodes(@Nullable CovidStatus status, @Nullable PatientContext patientContext) {
        return status != null && patientContext != null && !status.getBarcodes().isEmpty()
                && status.getVaccinationStatus() != CovidVaccineStatus.NotStarted
                && status.getVaccinationStatus() != CovidVaccineStatus.Unknown;
    }

    /** The record PDF can be downloaded when it names the organization that makes it. */
    public static boolean isDownloadRecordAvailable(@Nullable CovidStatus status, @Nullable PatientContext patientContext) {
        return status != null && patientContext != null && status.getDocumentOrganization() != null
                && !status.getAdministeredVaccines().isEmpty();
    }

    public static boolean isWalletExportAvailable(@Nullable CovidStatus status, @Nullable PatientContext patientContext) {
        return status != null && patientContext != null && !StringUtils.isNullOrWhiteSpace(status.getWalletExportUrl());
    }

    /**
     * Turns the status before login off for the patient's organization: the restricted-access
     * token is removed from the device and from the server.
     */
    public static void disablePrelogin(@Nullable PatientContext patientContext) {
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationComponentAPI == null || patientContext == null) {
            return;
        }
        authenticationComponentAPI.removeRestrictedAccessTokenFromDeviceAndServer(
                IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, patientContext);
    }

    /** Whether the organization lets patients show their status before login. */
    public static boolean isPreloginAvailable(@Nullable PatientContext patientContext) {
        IPEOrganization organization = patientContext != null ? patientContext.getOrganization() : null;
        return organization != null && organization.isFeatureAvailable(SupportedFeature.PRELOGIN_COVID_STATUS) && !patientContext.isPatientProxy();
    }
}
