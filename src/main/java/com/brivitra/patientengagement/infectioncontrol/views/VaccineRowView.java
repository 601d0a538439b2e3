/*
 * Shows one administered vaccine as a name line in the caller's status color, and a detail line
 * with the date, the organization when it is known, and a pending wrapper when the dose is pending
 * or awaiting reconciliation.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidPreviousScreeningListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidAdministeredVaccine;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;

/**
 * One dose on the vaccination card: the vaccine, when and where it was given, and whether it is
 * still pending.
 */
public class VaccineRowView extends LinearLayout {
    private final TextView nameView;
    private final TextView detailView;

    /**
     * Inflates the row layout into this view and caches the name and detail text views that
     * setVaccine fills.
     */
    public VaccineRowView(Context context, @Nullable PatientContext patientContext, @Nullable CovidStatus covidStatus,
                          @Nullable CovidPreviousScreeningListener listener) {
        super(context);
        View.inflate(context, R.layout.covid_vaccine_row, this);
        nameView = findViewById(R.id.wp_covid_vaccine_row_name);
        detailView = findViewById(R.id.wp_covid_vaccine_row_detail);
    }

    public void setVaccine(CovidAdministeredVaccine vaccine, int statusColor, @Nullable IPETheme theme, boolean isPreview) {
        nameView.setText(vaccine.getName());
        nameView.setTextColor(statusColor);
        // A null date becomes an empty string, so the templates below still get a value.
        String date = vaccine.getAdministeredDate() != null
                ? DateUtil.getDateString(vaccine.getAdministeredDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR) : "";
        // With an organization name, the detail combines the date and the organization in one
        // template; without one, the detail is the date alone.
        String detail = vaccine.getOrganizationName() != null
                ? getContext().getString(R.string.wp_infection_control_vaccine_row_date_and_org, date, vaccine.getOrganizationName()) : date;
        // Pending wraps the whole detail built above, so for a pending dose with an organization
        // the date and organization both appear inside the pending template.
        if (vaccine.isPending() || vaccine.isPendingReconciliation()) {
            detail = getContext().getString(R.string.wp_infection_control_vaccine_row_pending, detail);
        }
        detailView.setText(detail);
    }
}
