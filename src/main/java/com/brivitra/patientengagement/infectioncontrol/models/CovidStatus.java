/*
 * Holds the whole COVID status payload parsed by Gson, grouped into organization, vaccination,
 * registry query and sync, testing, screening, and links and documents. Enum getters fall back to
 * a neutral value, and list getters return an empty new list when the field is absent, so callers
 * can switch and iterate without null checks. Object and string getters return null as parsed.
 * Only the query info, the query-and-sync info and the PDF info can be replaced after parsing,
 * which lets the answer to a later request be folded in without reloading the whole status.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A patient's COVID status as the server reports it: vaccination, testing and screening, the
 * registry query and sync, the vaccine record and the links the organization offers.
 */
public class CovidStatus implements Serializable {
    @SerializedName("PatientName")
    private String _patientName;
    @SerializedName("Organization")
    private PEOrganizationInfo _organization;
    @SerializedName("DocumentOrganization")
    private PEOrganizationInfo _documentOrganization;
    @SerializedName("TestResultOrganization")
    private PEOrganizationInfo _testResultOrganization;
    /**
     * When true, CovidStatusColors.getStatusColor returns the alert color whatever the vaccination
     * state.
     */
    @SerializedName("IsFlagged")
    private boolean _isFlagged;

    @SerializedName("VaccinationStatus")
    private CovidVaccineStatus _vaccinationStatus;
    @SerializedName("VaccinationStatusDetail")
    private String _vaccinationStatusDetail;
    /**
     * With a Completed status, false gives the in-progress color in getStatusColor; only true
     * gives the completed color.
     */
    @SerializedName("IsUpToDate")
    private boolean _isUpToDate;
    @SerializedName("HasCompletedVaccineSeries")
    private boolean _hasCompletedVaccineSeries;
    @SerializedName("NextDoseDate")
    private Date _nextDoseDate;
    @SerializedName("IsNextDoseBooster")
    private boolean _isNextDoseBooster;
    @SerializedName("LastDoseDate")
    private Date _lastDoseDate;
    @SerializedName("AdministeredVaccines")
    private ArrayList<CovidAdministeredVaccine> _administeredVaccines;
    @SerializedName("NeedsReconciliation")
    private boolean _needsReconciliation;
    @SerializedName("IsReconciliationRequested")
    private boolean _isReconciliationRequested;
    @SerializedName("HasSubmittedVaccineRequest")
    private boolean _hasSubmittedVaccineRequest;
    @SerializedName("HasPendingVaccines")
    private boolean _hasPendingVaccines;
    @SerializedName("ExternalVaccinesToSync")
    private ArrayList<CovidAdministeredVaccine> _externalVaccinesToSync;
    @SerializedName("QueryInfo")
    private QueryInfo _queryInfo;
    @SerializedName("QueryAndSyncInfo")
    private QueryAndSyncInfo _queryAndSyncInfo;
    @SerializedName("EnterVaccineDetailsUrl")
    private String _enterVaccineDetailsUrl;

    @SerializedName("TestingStatus")
    private CovidTestingStatus _testingStatus;
    @SerializedName("TestResults")
    private ArrayList<CovidTestResult> _testResults;

    @SerializedName("ScreeningStatus")
    private CovidQuestionnaireScreenStatus _screeningStatus;
    @SerializedName("NoScoreStatus")
    private CovidQuestionnaireScreenStatusNoScore _noScoreStatus;
    @SerializedName("HoursSinceScreening")
    private int _hoursSinceScreening;
    @SerializedName("ScreeningSubtext")
    private String _screeningSubtext;
    @SerializedName("EmergencyPhoneNumber")
    private String _emergencyPhoneNumber;
    @SerializedName("PreviousScreenings")
    private ArrayList<CovidPreviousScreening> _previousScreenings;
    @SerializedName("HasDailyScreening")
    private boolean _hasDailyScreening;
    @SerializedName("DailyScreeningSymptomCount")
    private int _dailyScreeningSymptomCount;

    @SerializedName("PrimaryLinkUrl")
    private String _primaryLinkUrl;
    @SerializedName("SecondaryLinkUrl")
    private String _secondaryLinkUrl;
    @SerializedName("Barcodes")
    private ArrayList<String> _barcodes;
    @SerializedName("WalletExportUrl")
    private String _walletExportUrl;
    @SerializedName("PdfInfo")
    private CovidPdfInfo _pdfInfo;

    public String getPatientName() {
        return _patientName;
    }

    public PEOrganizationInfo getOrganization() {
        return _organization;
    }

    public String getOrganizationName() {
        // Returns an empty string rather than null when no organization came back, so the result
        // can go straight into text.
        return _organization != null ? _organization.getOrganizationName() : "";
    }

    public PEOrganizationInfo getDocumentOrganization() {
        return _documentOrganization;
    }

    public PEOrganizationInfo getTestResultOrganization() {
        return _testResultOrganization;
    }

    public boolean isFlagged() {
        return _isFlagged;
    }

    public CovidVaccineStatus getVaccinationStatus() {
        // Unknown covers both a missing value and a value Gson could not map.
        return _vaccinationStatus != null ? _vaccinationStatus : CovidVaccineStatus.Unknown;
    }

    /** The vaccination status, as the prelogin widget names it. */
    public CovidVaccineStatus getVaccineStatus() {
        // Same value and same Unknown fallback as getVaccinationStatus.
        return getVaccinationStatus();
    }

    /** The organization's own wording of the vaccination status, if it has one. */
    public String getVaccinationStatusDetail() {
        return _vaccinationStatusDetail;
    }

    /**
     * Alias; it returns null whenever getVaccinationStatusDetail does.
     */
    public String getVaccineStatusDetail() {
        return getVaccinationStatusDetail();
    }

    public boolean isUpToDate() {
        return _isUpToDate;
    }

    public boolean hasCompletedVaccineSeries() {
        return _hasCompletedVaccineSeries;
    }

    public Date getNextDoseDate() {
        return _nextDoseDate;
    }

    public boolean isNextDoseBooster() {
        return _isNextDoseBooster;
    }

    public Date getLastDoseDate() {
        return _lastDoseDate;
    }

    public List<CovidAdministeredVaccine> getAdministeredVaccines() {
        // The fallback is a new list on each call and is not stored, so changes made to it are
        // lost. A parsed list is returned itself, so changes to that one stick.
        return _administeredVaccines != null ? _administeredVaccines : new ArrayList<>();
    }

    public boolean needsReconciliation() {
        return _needsReconciliation;
    }

    /**
     * Alias of needsReconciliation.
     */
    public boolean needsVaccineReconciliation() {
        return needsReconciliation();
    }

    public boolean isReconciliationRequested() {
        return _isReconciliationRequested;
    }

    public boolean hasSubmittedVaccineRequest() {
        return _hasSubmittedVaccineRequest;
    }

    public boolean hasPendingVaccines() {
        return _hasPendingVaccines;
    }

    public List<CovidAdministeredVaccine> getExternalVaccinesToSync() {
        // Same empty-list rule as getAdministeredVaccines. QueryAndSyncInfo.getExternalVaccines,
        // by contrast, can return null.
        return _externalVaccinesToSync != null ? _externalVaccinesToSync : new ArrayList<>();
    }

    public QueryInfo getQueryInfo() {
        return _queryInfo;
    }

    /**
     * Replaces only the query info; nothing else in the status changes. Passing null makes
     * getQueryInfo return null.
     */
    public void setQueryInfo(QueryInfo queryInfo) {
        _queryInfo = queryInfo;
    }

    public QueryAndSyncInfo getQueryAndSyncInfo() {
        return _queryAndSyncInfo;
    }

    /**
     * Replaces only the query-and-sync info. Passing null makes the learn-more sheet list no
     * vaccines.
     */
    public void setQueryAndSyncInfo(QueryAndSyncInfo queryAndSyncInfo) {
        _queryAndSyncInfo = queryAndSyncInfo;
    }

    public String getEnterVaccineDetailsUrl() {
        return _enterVaccineDetailsUrl;
    }

    public CovidTestingStatus getTestingStatus() {
        // NotTested when the field is absent or unmapped; getStatusColor treats that like any
        // non-Detected value.
        return _testingStatus != null ? _testingStatus : CovidTestingStatus.NotTested;
    }

    public List<CovidTestResult> getTestResults() {
        return _testResults != null ? _testResults : new ArrayList<>();
    }

    public CovidQuestionnaireScreenStatus getScreeningStatus() {
        return _screeningStatus != null ? _screeningStatus : CovidQuestionnaireScreenStatus.NotScreened;
    }

    public CovidQuestionnaireScreenStatusNoScore getNoScoreStatus() {
        // When the field is missing, ScreenedNoRiskQuestions is returned, so the status reads as
        // that outcome rather than null.
        return _noScoreStatus != null ? _noScoreStatus : CovidQuestionnaireScreenStatusNoScore.ScreenedNoRiskQuestions;
    }

    public int getHoursSinceScreening() {
        // Zero both when the server sends zero and when it omits the field.
        return _hoursSinceScreening;
    }

    public String getScreeningSubtext() {
        return _screeningSubtext;
    }

    public String getEmergencyPhoneNumber() {
        return _emergencyPhoneNumber;
    }

    public List<CovidPreviousScreening> getPreviousScreenings() {
        // Nothing here sorts; the list keeps the order it was parsed in.
        return _previousScreenings != null ? _previousScreenings : new ArrayList<>();
    }

    public boolean hasDailyScreening() {
        return _hasDailyScreening;
    }

    public int getDailyScreeningSymptomCount() {
        return _dailyScreeningSymptomCount;
    }

    public String getPrimaryLinkUrl() {
        return _primaryLinkUrl;
    }

    public String getSecondaryLinkUrl() {
        return _secondaryLinkUrl;
    }

    public List<String> getBarcodes() {
        // Empty when absent, which makes CovidStatusColors.canShowBarcodes return false.
        return _barcodes != null ? _barcodes : new ArrayList<>();
    }

    public String getWalletExportUrl() {
        return _walletExportUrl;
    }

    public CovidPdfInfo getPdfInfo() {
        // Unlike the enum getters, this returns null when the server sent no PDF info;
        // CovidPdfInfo itself falls back to NotRequested.
        return _pdfInfo;
    }

    /**
     * Replaces only the PDF info, leaving the rest of the status as parsed.
     */
    public void setPdfInfo(CovidPdfInfo pdfInfo) {
        _pdfInfo = pdfInfo;
    }
}
