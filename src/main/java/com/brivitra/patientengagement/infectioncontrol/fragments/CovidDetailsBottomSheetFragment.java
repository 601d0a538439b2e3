/*
 * Shows a CovidStatusView inside a bottom sheet, built from the status and patient context that
 * newInstance stores in the arguments, along with the login-screen flag. onCreateView wires the
 * hide button, works out the organization's theme when there is one and adds a status view set up
 * from these values to the sheet's holder.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.views.CovidStatusView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The whole status in a sheet over the login screen (or another screen), without its actions.
 */
public class CovidDetailsBottomSheetFragment extends BottomSheetDialogFragment {
    private static final String KEY_PATIENT_CONTEXT = "PATIENT_CONTEXT";
    private static final String KEY_STATUS = "COVID_STATUS";
    private static final String KEY_PRELOGIN = "IS_PRELOGIN";

    /**
     * @param isPrelogin whether the sheet opens from the login screen's widget
     */
    public static CovidDetailsBottomSheetFragment newInstance(@Nullable CovidStatus covidStatus, @Nullable PatientContext patientContext, boolean isPrelogin) {
        CovidDetailsBottomSheetFragment fragment = new CovidDetailsBottomSheetFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_STATUS, covidStatus);
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putBoolean(KEY_PRELOGIN, isPrelogin);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.covid_details_bottom_sheet_fragment, container, false);
        // Wired before the status check so the sheet can be hidden even when it has no status to
        // show.
        view.findViewById(R.id.wp_covid_details_hide_button).setOnClickListener(v -> dismiss());
        PatientContext patientContext = requireArguments().getParcelable(KEY_PATIENT_CONTEXT);
        CovidStatus status = (CovidStatus) requireArguments().getSerializable(KEY_STATUS);
        // Null when there is no patient context or it has no organization; setup receives it as it
        // is.
        IPETheme theme = patientContext != null && patientContext.getOrganization() != null ? patientContext.getOrganization().getTheme() : null;
        // Without a status the holder stays empty, and the sheet shows only its own layout and
        // hide button.
        if (status != null) {
            CovidStatusView statusView = new CovidStatusView(requireContext());
            statusView.setup(status, patientContext, theme, true, null, false, null);
            FrameLayout holder = view.findViewById(R.id.wp_covid_details_holder);
            holder.addView(statusView);
        }
        return view;
    }
}
