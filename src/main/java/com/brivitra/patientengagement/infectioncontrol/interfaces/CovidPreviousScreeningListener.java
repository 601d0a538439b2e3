package com.brivitra.patientengagement.infectioncontrol.interfaces;

import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;

/**
 * What the COVID status views ask of the screen that shows them.
 */
public interface CovidPreviousScreeningListener {
    void startPreloginWorkflow();

    void openPrimaryLink();

    void openSecondaryLink();

    void openDetailsFragment();

    void showShareDialog();

    void toggleRestrictedAccess();

    void onTogglePrelogin();

    void openTestResult(CovidTestResult testResult);

    void openPreviousScreening(CovidPreviousScreening previousScreening);

    /**
     * @param status the changed status, or null to load it again
     */
    void onStatusUpdate(CovidStatus status);

    /** Opens the organization's page for entering vaccines given elsewhere. */
    void onEnterVaccineDetails();

    default void onPreviousScreeningClicked(CovidPreviousScreening previousScreening) {
        openPreviousScreening(previousScreening);
    }

    default void onCovidStatusUpdated(CovidStatus status) {
        onStatusUpdate(status);
    }
}
