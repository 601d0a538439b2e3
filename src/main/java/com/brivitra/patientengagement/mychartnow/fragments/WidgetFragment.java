/*
 * Hosts one feature's fragment inside a plain FrameLayout. The patient context, encounter context
 * and feature travel in the arguments. On first creation, onViewCreated asks the feature's type
 * for its launch fragment and places it in the holder through the child fragment manager, or hides
 * the holder when the type returns none.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;

/**
 * A widget of MyChartNow (a feature shown in place, such as the care team or the schedule): it
 * holds the feature's own fragment.
 */
public class WidgetFragment extends Fragment {

    private static final String KEY_PATIENT_CONTEXT = "WidgetFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = "WidgetFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_FEATURE = "WidgetFragment.KEY_FEATURE";

    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, Feature feature) {
        Fragment fragment = new WidgetFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelable(KEY_FEATURE, feature);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        // A fixed ID lets the child transaction target this holder, and lets a restored child find
        // it again.
        layout.setId(R.id.wp_now_widget_holder);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the child fragment manager restores the widget already placed, so it is
        // not built a second time.
        if (savedInstanceState != null || getArguments() == null) {
            return;
        }
        PatientContext patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        EncounterContext encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        Feature feature = getArguments().getParcelable(KEY_FEATURE);
        // The encounter context may be null and is passed on as it is. Only the patient context
        // and the feature are required.
        if (patientContext == null || feature == null) {
            return;
        }
        String name = feature.getDisplayName(requireContext(), patientContext);
        Fragment widget = feature.getType().getLaunchFragment(patientContext, encounterContext, requireContext(), name != null ? name : "");
        if (widget != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.wp_now_widget_holder, widget).commit();
        } else {
            // With no fragment to show, the holder is hidden rather than left empty.
            view.setVisibility(View.GONE);
        }
    }
}
