/*
 * Fills the hub's header from two sources. The patient context comes from the fragment arguments,
 * while the encounter info and "+" features arrive later through setNowInfo. Those live only in
 * fields, so they are not kept when the fragment is recreated. bind runs from both onViewCreated
 * and setNowInfo and does nothing until the view, patient context, encounter and context all
 * exist, so the two calls may come in either order. Each feature button launches through the
 * parent fragment when that parent is an IComponentHost.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;

/**
 * The top of MyChartNow: the patient's picture, what the encounter is and where, the expected
 * discharge, the problems the patient is there for, and a button for each "+" feature (the
 * problem list).
 */
public class HeaderFragment extends Fragment {

    private static final String KEY_PATIENT_CONTEXT = "HeaderFragment.KEY_PATIENT_CONTEXT";

    @Nullable
    private NowInfo nowInfo;
    private ArrayList<Feature> buttonPlusFeatures = new ArrayList<>();

    public static Fragment newInstance(@Nullable PatientContext patientContext) {
        Fragment fragment = new HeaderFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    private PatientContext getPatientContext() {
        // Returns null when no arguments were set, for example when the fragment was created
        // without newInstance.
        return getArguments() != null ? getArguments().getParcelable(KEY_PATIENT_CONTEXT) : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_mychart_now_header_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PatientContext patientContext = getPatientContext();
        if (patientContext != null) {
            // The picture is set only here, sized by the header's dimension resource. bind does
            // not redo it.
            int size = getResources().getDimensionPixelSize(R.dimen.now_header_profile_image_size);
            ((PersonImageView) view.findViewById(R.id.wp_now_header_profile_image)).setPerson(patientContext.getPatient(), size);
        }
        bind();
    }

    /**
     * Shows the encounter and the "+" features.
     */
    public void setNowInfo(NowInfo nowInfo, ArrayList<Feature> buttonPlusFeatures) {
        this.nowInfo = nowInfo;
        this.buttonPlusFeatures = buttonPlusFeatures;
        bind();
    }

    @Nullable
    public View getProfileImageView() {
        // Returns null before the view exists and after it is destroyed.
        return getView() != null ? getView().findViewById(R.id.wp_now_header_profile_image) : null;
    }

    private void bind() {
        View view = getView();
        PatientContext patientContext = getPatientContext();
        NowEncounter encounter = nowInfo != null ? nowInfo.getEncounter() : null;
        if (view == null || patientContext == null || encounter == null || getContext() == null) {
            return;
        }
        // A missing context ID falls back to None, which then supplies the description, the
        // discharge text, the problem text and the button title.
        NowContextID contextID = encounter.getContextID() != null ? encounter.getContextID() : NowContextID.None;
        ((TextView) view.findViewById(R.id.wp_now_header_description)).setText(contextID.getShortDescription(getContext(), patientContext));
        ((TextView) view.findViewById(R.id.wp_now_header_department)).setText(encounter.getDepartment());
        TextView discharge = view.findViewById(R.id.wp_now_header_discharge);
        // The discharge line shows only when there is an expected discharge date. In the same way,
        // the problem line below shows only when the problem list is non-empty.
        discharge.setText(encounter.getExpectedDischargeDate() != null ? contextID.getEndDateString(getContext(), encounter.getExpectedDischargeDate()) : null);
        discharge.setVisibility(encounter.getExpectedDischargeDate() != null ? View.VISIBLE : View.GONE);
        TextView problems = view.findViewById(R.id.wp_now_header_problems);
        problems.setText(encounter.getProblems().isEmpty() ? null : contextID.getPrimaryProblemText(encounter.getProblems(), getContext(), patientContext));
        problems.setVisibility(encounter.getProblems().isEmpty() ? View.GONE : View.VISIBLE);

        LinearLayout buttons = view.findViewById(R.id.wp_now_header_buttons);
        // Clearing first keeps repeated binds from stacking duplicate buttons.
        buttons.removeAllViews();
        // Builds one encounter context from the patient context's organization, user and patient
        // plus this encounter. The security check and every button's click share it.
        EncounterContext encounterContext = ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), encounter);
        for (Feature feature : buttonPlusFeatures) {
            // A feature without security for this encounter gets no button.
            if (!feature.getType().hasSecurityForEncounter(encounterContext)) {
                continue;
            }
            Button button = new Button(getContext());
            String name = feature.getDisplayName(getContext(), patientContext);
            // Every button shows the same title, taken from the context ID. The feature's name
            // goes only into the content description and into the launched fragment.
            button.setText(getString(contextID.getProblemButtonTitle()));
            button.setContentDescription(name);
            button.setOnClickListener(clicked -> {
                // The fragment is built at click time. It is launched only if one is returned and
                // the parent fragment is an IComponentHost; otherwise the click does nothing.
                Fragment fragment = feature.getType().getLaunchFragment(patientContext, encounterContext, requireContext(), name);
                if (fragment != null && getParentFragment() instanceof IComponentHost) {
                    ((IComponentHost) getParentFragment()).launchComponentFragment(fragment, feature.getType().getNavigationType());
                }
            });
            buttons.addView(button);
        }
    }
}
