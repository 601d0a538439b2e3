/*
 * Shows a COVID barcode in a bottom-sheet dialog and hosts the barcode itself in a child content
 * fragment. newInstance stores the status and patient context as fragment arguments, and onCreate
 * reads them back into fields. onCreateView then inflates the sheet, wires the hide button,
 * applies the organization theme when one exists, and makes the sheet open fully expanded.
 * onViewCreated passes the same two fields to the child fragment, so they must be restored before
 * the view is created.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CovidBarcodeBottomSheet extends BottomSheetDialogFragment {

    private PatientContext patientContext;
    private IPETheme theme;
    private CovidStatus covidStatus;

    /**
     * Storing the values as arguments rather than fields lets them survive fragment recreation,
     * because onCreate reloads them from the same bundle keys.
     */
    public static CovidBarcodeBottomSheet newInstance(CovidStatus covidStatus, PatientContext patientContext){
        CovidBarcodeBottomSheet fragment = new CovidBarcodeBottomSheet();
        Bundle args = new Bundle();
        args.putSerializable("COVID_STATUS", covidStatus);
        args.putParcelable("PATIENT_CONTEXT", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values load only when the patient-context key is present. Otherwise both fields
        // stay null, and null is handed to the content fragment.
        if(getArguments() != null && getArguments().containsKey("PATIENT_CONTEXT")){
            patientContext = getArguments().getParcelable("PATIENT_CONTEXT");
            covidStatus = (CovidStatus) getArguments().getSerializable("COVID_STATUS");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.covid_barcode_bottom_sheet_fragment, null);
        final CoreButton btnHide = view.findViewById(R.id.wp_covid_barcode_bottom_sheet_hide_button);

        btnHide.setOnClickListener(v -> dismiss());

        //get the theme from the organization
        if(patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            theme = patientContext.getOrganization().getTheme();
        }

        if(theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            btnHide.setThemeOverride(theme);
        }

        // The sheet is expanded when the dialog is shown, after its views exist, so it opens at
        // full height instead of the partial peek state.
        getDialog().setOnShowListener(dialogInterface -> expandBottomSheet((BottomSheetDialog) dialogInterface));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final FragmentManager fm = getChildFragmentManager();
        // A restored child fragment is found here after recreation, and this check stops a second
        // copy from being stacked into the same container.
        if(fm.findFragmentById(R.id.wp_covid_barcode_bottom_sheet_content) == null) {
            final CovidBarcodeContentFragment barcodeFragment = CovidBarcodeContentFragment.newInstance(patientContext, covidStatus);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.wp_covid_barcode_bottom_sheet_content, barcodeFragment);
            fragmentTransaction.commit();
        }
    }

    private void expandBottomSheet(BottomSheetDialog dialog) {
        // The id belongs to the Material library's bottom-sheet container and is reached through
        // this module's generated R class.
        final FrameLayout bottomSheet = dialog.findViewById(com.brivitra.patientengagement.infectioncontrol.R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
