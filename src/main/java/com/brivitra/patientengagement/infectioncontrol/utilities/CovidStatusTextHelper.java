package com.brivitra.patientengagement.infectioncontrol.utilities;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;

/**
 * The words for a COVID status.
 */
public final class CovidStatusTextHelper {
    private CovidStatusTextHelper() {
    }

    /**
     * @param detail    the organization's own wording, which wins when it has one
     * @param isPrelogin whether the text is for the widget on the login screen, which speaks of
     *                  "your" series
     * @return the vaccination status, or null for a status that has no text
     */
    @Nullable
    public static String getVaccineStatusText(Context context, CovidVaccineStatus status, @Nullable String detail, boolean isPrelogin) {
        if (!StringUtils.isNullOrWhiteSpace(detail)) {
            return detail;
        }
        switch (status) {
            case NotStarted:
                return context.getString(R.string.wp_infection_control_covid_vaccine_status_not_started);
            case InProgress:
                return context.getString(isPrelogin ? R.string.wp_infection_control_prelogin_covid_vaccine_in_progress : R.string.wp_infection_control_covid_vaccine_status_in_progress);
            case Completed:
                return context.getString(isPrelogin ? R.string.wp_infection_control_prelogin_covid_vaccine_completed : R.string.wp_infection_control_covid_vaccine_status_completed);
            case Unknown:
                return context.getString(R.string.wp_infection_control_covid_vaccine_status_unknown);
            default:
                return null;
        }
    }

    /** The title of the vaccination card. */
    @Nullable
    public static String getStatusTitle(Context context, CovidVaccineStatus status, @Nullable String detail, boolean isPrelogin) {
        return getVaccineStatusText(context, status, detail, isPrelogin);
    }

    /**
     * @param hasSymptoms whether the patient reported symptoms in the daily screening, which
     *                    changes the advice for a detected test
     */
    public static String getTestingStatusText(Context context, CovidTestingStatus status, boolean hasSymptoms) {
        switch (status) {
            case Pending:
                return context.getString(R.string.wp_infection_control_covid_testing_status_pending);
            case NotDetected:
                return context.getString(R.string.wp_infection_control_covid_testing_status_not_detected);
            case Detected:
                return context.getString(hasSymptoms ? R.string.wp_infection_control_covid_testing_status_detected_with_symptoms : R.string.wp_infection_control_covid_testing_status_detected);
            default:
                return context.getString(R.string.wp_infection_control_covid_testing_status_not_tested);
        }
    }
}
