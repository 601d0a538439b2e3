/*
 * Offers two ways in. show starts MyChartNowWelcomePopupActivity for a result, passing the patient
 * context and encounter info. newInstance packs the same two values into arguments for
 * onCreateView to read. The greeting and header text come from the context ID of the encounter
 * info, and the close button reaches the host only through its activity.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.activities.MyChartNowWelcomePopupActivity;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

/**
 * The welcome of MyChartNow the first time it shows an encounter: a greeting and what the hub
 * offers. Closing it (with its button) tells the hosting screen, which remembers it was seen.
 */
public class WelcomeFragment extends Fragment {

    /**
     * Told when the user closes the welcome.
     */
    public interface Listener {
        void onPopupClosed();
    }

    private static final String KEY_PATIENT_CONTEXT = "WelcomeFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_NOW_INFO = "WelcomeFragment.KEY_NOW_INFO";

    /**
     * Shows the welcome over the given fragment; its result comes back with the request code.
     */
    public static void show(Fragment parent, @Nullable PatientContext patientContext, NowInfo nowInfo, int requestCode) {
        Context context = parent.getContext();
        // Does nothing when the parent has no context or there is no patient context. In that case
        // no activity starts, so no result comes back.
        if (context == null || patientContext == null) {
            return;
        }
        // The request code lets the parent tell this result apart from others in its
        // onActivityResult.
        parent.startActivityForResult(MyChartNowWelcomePopupActivity.createIntent(context, patientContext, nowInfo), requestCode);
    }

    public static Fragment newInstance(@Nullable PatientContext patientContext, @Nullable NowInfo nowInfo) {
        Fragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_NOW_INFO, nowInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_mychart_now_welcome_fragment, container, false);
        // Arguments may be absent, and each value then falls back to null.
        PatientContext patientContext = getArguments() != null ? getArguments().getParcelable(KEY_PATIENT_CONTEXT) : null;
        NowInfo nowInfo = getArguments() != null ? getArguments().getParcelable(KEY_NOW_INFO) : null;
        NowEncounter encounter = nowInfo != null ? nowInfo.getEncounter() : null;
        // Reads the context ID from the encounter info itself, and falls back to None when the
        // info or its ID is missing.
        NowContextID contextID = nowInfo != null && nowInfo.getContextID() != null ? nowInfo.getContextID() : NowContextID.None;
        // Without a patient context, the greeting and header keep the layout's own text.
        if (patientContext != null) {
            ((TextView) view.findViewById(R.id.wp_now_welcome_greeting)).setText(contextID.getWelcomeGreeting(requireContext(), patientContext, encounter));
            ((TextView) view.findViewById(R.id.wp_now_welcome_header)).setText(contextID.getWelcomeHeader(requireContext(), patientContext, encounter));
        }
        view.findViewById(R.id.wp_now_welcome_close).setOnClickListener(button -> {
            // Only an activity that implements Listener hears the close. In any other host the
            // button does nothing.
            if (getActivity() instanceof Listener) {
                ((Listener) getActivity()).onPopupClosed();
            }
        });
        return view;
    }
}
