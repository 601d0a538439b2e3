/*
 * Shows a preview card of the patient's vaccination status in caller-supplied colors, plus a
 * button that opens the status's wallet export URL with an ACTION_VIEW intent. newInstance stores
 * the status and the colors in the arguments, and onCreateView reads them back. When the status is
 * missing, the bare layout is returned with nothing filled in and the button not wired. When no
 * app can handle the URL, the button disables itself.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusTextHelper;

/**
 * Exports the vaccine record to a wallet app: the card as the wallet will show it, and a button
 * that hands the record's address to the wallet.
 */
public class CovidWalletExportFragment extends Fragment {
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String KEY_PATIENT_CONTEXT = "PATIENT_CONTEXT";
    private static final String KEY_STATUS = "COVID_STATUS";
    private static final String KEY_STATUS_COLOR = "STATUS_COLOR";
    private static final String KEY_FOREGROUND_COLOR = "FOREGROUND_COLOR";
    private static final String KEY_BACKGROUND_COLOR = "BACKGROUND_COLOR";

    /**
     * Colors are ARGB ints as android.graphics.Color uses them: the foreground colors the name and
     * status text, and the background colors the card.
     */
    public static CovidWalletExportFragment newInstance(PatientContext patientContext, int statusColor, int foregroundColor, int backgroundColor, CovidStatus covidStatus) {
        CovidWalletExportFragment fragment = new CovidWalletExportFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putSerializable(KEY_STATUS, covidStatus);
        args.putInt(KEY_STATUS_COLOR, statusColor);
        args.putInt(KEY_FOREGROUND_COLOR, foregroundColor);
        args.putInt(KEY_BACKGROUND_COLOR, backgroundColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.covid_wallet_export_fragment, container, false);
        Bundle args = requireArguments();
        CovidStatus status = (CovidStatus) args.getSerializable(KEY_STATUS);
        // Without a status, the card keeps its layout defaults and the add button gets no click
        // listener.
        if (status == null) {
            return view;
        }
        View card = view.findViewById(R.id.wp_covid_wallet_card);
        card.setBackgroundColor(args.getInt(KEY_BACKGROUND_COLOR));
        TextView name = view.findViewById(R.id.wp_covid_wallet_patient_name);
        name.setText(status.getPatientName());
        name.setTextColor(args.getInt(KEY_FOREGROUND_COLOR));
        TextView statusText = view.findViewById(R.id.wp_covid_wallet_status);
        // The status line is built by CovidStatusTextHelper from the vaccination status and the
        // organization's own detail wording.
        statusText.setText(CovidStatusTextHelper.getVaccineStatusText(requireContext(), status.getVaccinationStatus(), status.getVaccinationStatusDetail(), false));
        statusText.setTextColor(args.getInt(KEY_FOREGROUND_COLOR));
        // The lambda captures the status read when the view was made, so a tap always uses that
        // status, not a newer one.
        view.findViewById(R.id.wp_covid_wallet_add_button).setOnClickListener(v -> {
            try {
                // startActivity throws ActivityNotFoundException when no installed app handles
                // ACTION_VIEW for this URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(status.getWalletExportUrl())));
            } catch (ActivityNotFoundException e) {
                // Once disabled, the button stays off until the view is created again.
                v.setEnabled(false);
            }
        });
        return view;
    }
}
