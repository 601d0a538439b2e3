/*
 * Builds the screen from two arguments that newInstance packs into a Bundle. The patient context
 * and the status together pick the header color, and the CovidStatus supplies the name, the
 * vaccine status text and the codes. onCreateView reads both back each time the view is made, so
 * they outlive a recreated fragment. Without a status, the inflated layout is returned with
 * nothing filled in.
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
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusColors;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusTextHelper;

/**
 * The patient's vaccine record to show at a door: the name and status in the status color, and the
 * record's codes to scan.
 */
public class CovidBarcodeContentFragment extends Fragment {
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidBarcodeContentFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_STATUS = ".infectioncontrol.CovidBarcodeContentFragment.KEY_STATUS";

    public static CovidBarcodeContentFragment newInstance(@Nullable PatientContext patientContext, @Nullable CovidStatus covidStatus) {
        CovidBarcodeContentFragment fragment = new CovidBarcodeContentFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        // Either value may be null; a null status leads to an unfilled view.
        args.putSerializable(KEY_STATUS, covidStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.covid_barcode_content_fragment, container, false);
        PatientContext patientContext = requireArguments().getParcelable(KEY_PATIENT_CONTEXT);
        CovidStatus status = (CovidStatus) requireArguments().getSerializable(KEY_STATUS);
        // Returns before any lookup that needs the status, leaving the header, name, status and
        // code views unset.
        if (status == null) {
            return view;
        }
        view.findViewById(R.id.wp_covid_barcode_header).setBackgroundColor(CovidStatusColors.getStatusColor(status, patientContext));
        TextView name = view.findViewById(R.id.wp_covid_barcode_patient_name);
        name.setText(status.getPatientName());
        TextView statusText = view.findViewById(R.id.wp_covid_barcode_status);
        statusText.setText(CovidStatusTextHelper.getVaccineStatusText(requireContext(), status.getVaccinationStatus(), status.getVaccinationStatusDetail(), false));
        LinearLayout codes = view.findViewById(R.id.wp_covid_barcode_codes);
        for (String code : status.getBarcodes()) {
            // Inflated against the codes container so the row gets its layout parameters, then
            // added by addView, one TextView per code in the status's order.
            TextView codeView = (TextView) inflater.inflate(R.layout.covid_barcode_code, codes, false);
            codeView.setText(code);
            codes.addView(codeView);
        }
        return view;
    }
}
