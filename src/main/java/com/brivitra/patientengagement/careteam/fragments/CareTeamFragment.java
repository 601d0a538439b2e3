/*
 * Builds its view in code: a vertical LinearLayout inside a ScrollView, filled by load with one
 * inflated row per provider returned by getCareTeam. Tapping a row shows
 * OutpatientProviderDetailFragment as a dialog with this fragment as its target. That dialog
 * reports back through onSuccess, which reloads the whole list, or onError, which shows a toast.
 * The patient context and title live in the arguments bundle, so each load reads the context again
 * from there.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.CareTeamApiProvider;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The patient's care team (the careteam link): a row for each provider, which opens the provider's
 * actions ({@link OutpatientProviderDetailFragment}: details, scheduling, a message, hiding the
 * provider from the team or showing it again). The team loads again once a change is saved.
 */
public class CareTeamFragment extends Fragment implements OutpatientProviderDetailFragment.CareTeamActionListener {
    /**
     * Keys are prefixed with the full class name so they cannot clash with other entries in the
     * arguments bundle.
     */
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.CareTeamFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.careteam.fragments.CareTeamFragment.KEY_ACTIVITY_TITLE";

    /**
     * Set in onCreateView before load runs; the response listener writes rows into it, so load
     * must not be called before the view has been created.
     */
    private LinearLayout list;

    public static CareTeamFragment newInstance(@NonNull PatientContext patientContext, String activityTitle) {
        CareTeamFragment fragment = new CareTeamFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set only when the fragment is hosted by an IComponentHost; otherwise it is
        // ignored.
        if (getContext() instanceof IComponentHost) {
            ((IComponentHost) getContext()).setComponentTitle(requireArguments().getString(KEY_ACTIVITY_TITLE));
        }
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // The request starts before the list is attached to the scroll view; rows are added only
        // when the response arrives, so the order does not matter.
        load();
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(list);
        return scroll;
    }

    private void load() {
        PatientContext patientContext = requireArguments().getParcelable(KEY_PATIENT_CONTEXT);
        IComponentHost host = getContext() instanceof IComponentHost ? (IComponentHost) getContext() : null;
        CareTeamApiProvider.getInstance().getCareTeam(patientContext).setCompleteListener(response -> {
            // Clearing first makes a reload after a saved change replace the rows rather than
            // append a second copy; an empty provider array leaves the list blank.
            list.removeAllViews();
            for (OutpatientProvider provider : response.getProviders()) {
                View row = LayoutInflater.from(list.getContext()).inflate(R.layout.wp_careteam_widget_encounter_provider_item, list, false);
                // INVISIBLE rather than GONE keeps the icon's space, so names line up the same way
                // as in the treatment team rows that share this layout.
                row.findViewById(R.id.wp_careteam_widget_encounter_provider_item_icon).setVisibility(View.INVISIBLE);
                ((TextView) row.findViewById(R.id.wp_careteam_widget_encounter_provider_item_name)).setText(provider.getName());
                ((TextView) row.findViewById(R.id.wp_careteam_widget_encounter_provider_item_role)).setText(provider.getRoleLabel(row.getContext()));
                row.setOnClickListener(v -> {
                    // The host is passed on only when there is one; both variants get the same
                    // patient context, provider and true flag.
                    OutpatientProviderDetailFragment actions = host != null
                            ? OutpatientProviderDetailFragment.newInstance(patientContext, provider, true, host)
                            : OutpatientProviderDetailFragment.newInstance(patientContext, provider, true);
                    // The target fragment is how the dialog reaches this fragment's onSuccess and
                    // onError once a change is saved or fails.
                    actions.setTargetFragment(this, 0);
                    actions.show(getParentFragmentManager(), null);
                });
                list.addView(row);
            }
        }).setErrorListener(error -> {
            // Without a host, a failed load is dropped and whatever rows were already shown stay
            // in place.
            if (host != null) {
                host.handleWebServiceTaskFailed(error);
            }
        }).run();
    }

    @Override
    public void onSuccess() {
        // A callback that arrives after the fragment has been detached has no context, so it
        // neither reloads nor shows a toast.
        if (getContext() != null) {
            load();
        }
    }

    @Override
    public void onError() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
        }
    }
}
