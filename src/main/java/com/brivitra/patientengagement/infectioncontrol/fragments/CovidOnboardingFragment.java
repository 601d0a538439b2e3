/*
 * Exists only when newInstance finds that the patient's organization offers the status before
 * login, so callers must handle a null fragment. The view fills a message with the organization's
 * name and offers two buttons. Both end in close, but only the enable button first sends the local
 * broadcast. close hands control back to the component host when the context is one, and otherwise
 * pops this fragment from its parent's back stack.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusColors;

/**
 * Offers to show the patient's COVID status on the login screen of this device. Turning it on is
 * announced with {@link CovidStatusFragment#enableCovidAction}, which the status screen answers by
 * creating the restricted-access token.
 */
public class CovidOnboardingFragment extends Fragment {
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidOnboardingFragment.KEY_PATIENT_CONTEXT";

    /**
     * @return null when the patient's organization does not offer the status before login
     */
    @Nullable
    public static CovidOnboardingFragment newInstance(@Nullable PatientContext patientContext) {
        if (!CovidStatusColors.isPreloginAvailable(patientContext)) {
            return null;
        }
        CovidOnboardingFragment fragment = new CovidOnboardingFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.covid_onboarding_fragment, container, false);
        PatientContext patientContext = requireArguments().getParcelable(KEY_PATIENT_CONTEXT);
        TextView message = view.findViewById(R.id.wp_covid_onboarding_message);
        // A missing patient context or organization puts an empty name in the message.
        String orgName = patientContext != null && patientContext.getOrganization() != null ? patientContext.getOrganization().getOrganizationName() : "";
        message.setText(getString(R.string.wp_infection_control_prelogin_onboarding_message, orgName));
        view.findViewById(R.id.wp_covid_onboarding_enable_button).setOnClickListener(v -> {
            // Sent before close, so requireContext runs while this fragment is still attached.
            BroadcastManager.sendLocalBroadcast(requireContext(), CovidStatusFragment.enableCovidAction);
            close();
        });
        view.findViewById(R.id.wp_covid_onboarding_skip_button).setOnClickListener(v -> close());
        return view;
    }

    private void close() {
        Context context = getContext();
        // When the fragment's context implements IComponentHost, the host's own close is used;
        // otherwise the fragment is handled as an ordinary back-stack entry.
        if (context instanceof IComponentHost) {
            ((IComponentHost) context).closeComponentFragment(0);
        } else {
            getParentFragmentManager().popBackStack();
        }
    }
}
