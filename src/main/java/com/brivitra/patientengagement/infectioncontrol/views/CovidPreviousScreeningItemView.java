/*
 * Renders one row of the screening history as a single padded TextView. setScreening formats the
 * screening date in medium month-date-year style, maps the screening status to an outcome string
 * id, and fills both into one row template.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;

/**
 * A row of the screening history: the day of the screening and its outcome.
 */
public class CovidPreviousScreeningItemView extends TextView {
    public CovidPreviousScreeningItemView(Context context) {
        super(context);
        // The same dimension is used for all four sides, so the row's text is inset evenly.
        int padding = getResources().getDimensionPixelSize(R.dimen.wp_covid_row_padding);
        setPadding(padding, padding, padding, padding);
    }

    public void setScreening(CovidPreviousScreening screening) {
        // A null date becomes an empty string, so the row template still gets both of its
        // arguments.
        String date = screening.getScreeningDate() != null
                ? DateUtil.getDateString(screening.getScreeningDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR) : "";
        int outcome;
        switch (screening.getScreeningStatus()) {
            case ScreenedLowRisk:
                outcome = R.string.wp_infection_control_covid_hx_screening_low_risk;
                break;
            case ScreenedMediumRisk:
                outcome = R.string.wp_infection_control_covid_hx_screening_medium_risk;
                break;
            case ScreenedHighRisk:
                outcome = R.string.wp_infection_control_covid_hx_screening_high_risk;
                break;
            case ScreenedPositiveTest:
                outcome = R.string.wp_infection_control_covid_screening_status_screened_positive_test;
                break;
            // Every status other than the three risk levels and the positive test, such as a plain
            // completed screening, shows the generic completed outcome.
            default:
                outcome = R.string.wp_infection_control_covid_hx_screening_completed;
        }
        // The template takes the date first and the outcome text second; the outcome is only a
        // string id until it is resolved here.
        setText(getContext().getString(R.string.wp_infection_control_covid_hx_screening_row, date, getContext().getString(outcome)));
    }
}
