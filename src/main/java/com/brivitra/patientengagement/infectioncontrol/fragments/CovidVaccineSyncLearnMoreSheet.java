/*
 * Shows a bottom sheet that explains the external vaccine sync and lists each vaccine found at
 * linked organizations. newInstance puts the patient context, the status and two flags into the
 * fragment arguments, so a recreated sheet shows the same content. onCreateView reads those
 * arguments back, picks one of three messages and adds one row per external vaccine. The close
 * button calls the listener passed to setOnCloseListener. That listener lives only in a field, so
 * a sheet rebuilt from its arguments alone falls back to dismiss().
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidAdministeredVaccine;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncInfo;
import com.brivitra.patientengagement.infectioncontrol.views.VaccineRowView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

/**
 * Explains the sync of vaccines given at linked organizations, with the vaccines found there.
 */
public class CovidVaccineSyncLearnMoreSheet extends BottomSheetDialogFragment {
    /**
     * Keys for the arguments bundle, written by newInstance and read by onCreateView through the
     * same constants.
     */
    private static final String KEY_PATIENT_CONTEXT = "PATIENT_CONTEXT";
    private static final String KEY_STATUS = "COVID_STATUS";
    private static final String KEY_ATTEMPTED_SYNC = "ATTEMPTED_SYNC";
    private static final String KEY_EXISTING_DATA = "EXISTING_DATA";

    /**
     * Null until setOnCloseListener is called; while it is null, the close button dismisses the
     * sheet itself.
     */
    private View.OnClickListener onCloseListener;

    /**
     * @param attemptedSync whether the vaccines were synced (rather than only found)
     * @param existingData  whether the patient can still enter details for vaccines not found
     */
    public static CovidVaccineSyncLearnMoreSheet newInstance(PatientContext patientContext, CovidStatus covidStatus, boolean attemptedSync, boolean existingData) {
        // Everything the view needs goes into the arguments rather than fields, so the framework
        // can rebuild the sheet with the same content.
        CovidVaccineSyncLearnMoreSheet sheet = new CovidVaccineSyncLearnMoreSheet();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putSerializable(KEY_STATUS, covidStatus);
        args.putBoolean(KEY_ATTEMPTED_SYNC, attemptedSync);
        args.putBoolean(KEY_EXISTING_DATA, existingData);
        sheet.setArguments(args);
        return sheet;
    }

    /**
     * When set, this replaces the default dismiss on close, and the caller then becomes
     * responsible for closing the sheet.
     */
    public void setOnCloseListener(View.OnClickListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.covid_vaccine_sync_learn_more_sheet, container, false);
        // requireArguments throws if the sheet was created without arguments, for example without
        // going through newInstance.
        Bundle args = requireArguments();
        PatientContext patientContext = args.getParcelable(KEY_PATIENT_CONTEXT);
        CovidStatus status = (CovidStatus) args.getSerializable(KEY_STATUS);
        TextView message = view.findViewById(R.id.wp_covid_learn_more_message);
        // attemptedSync takes priority over existingData. For example, true/true shows the synced
        // message, false/true the enter-details message and false/false the found message.
        message.setText(args.getBoolean(KEY_ATTEMPTED_SYNC) ? R.string.wp_infection_control_learn_more_synced_message
                : args.getBoolean(KEY_EXISTING_DATA) ? R.string.wp_infection_control_learn_more_enter_details_message
                : R.string.wp_infection_control_learn_more_found_message);
        LinearLayout vaccines = view.findViewById(R.id.wp_covid_learn_more_vaccines);
        // A missing status, sync info or external list leaves the vaccine container empty instead
        // of failing.
        QueryAndSyncInfo syncInfo = status != null ? status.getQueryAndSyncInfo() : null;
        List<CovidAdministeredVaccine> external = syncInfo != null ? syncInfo.getExternalVaccines() : null;
        if (external != null) {
            for (CovidAdministeredVaccine vaccine : external) {
                VaccineRowView row = new VaccineRowView(requireContext(), patientContext, status, null);
                // Rows take the message's current text color, so the vaccine list matches the text
                // above it.
                row.setVaccine(vaccine, message.getCurrentTextColor(), null, true);
                vaccines.addView(row);
            }
        }
        view.findViewById(R.id.wp_covid_learn_more_close_button).setOnClickListener(v -> {
            if (onCloseListener != null) {
                onCloseListener.onClick(v);
            } else {
                dismiss();
            }
        });
        return view;
    }
}
