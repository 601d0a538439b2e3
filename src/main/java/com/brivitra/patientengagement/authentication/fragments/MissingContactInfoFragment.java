/*
 * Shows a notice that the patient lacks the contact info needed to receive a code, built from the
 * arguments bundle that newInstance fills. onAttach captures the host and flow listener from the
 * attaching context. onCreateView inflates the layout, fills the title and two instruction
 * paragraphs, applies the theme and binds the exemption button, and onStart schedules an
 * accessibility focus on the title. The workflow stored in the arguments picks the second
 * paragraph and decides whether the title is hidden and whether the branded background is applied.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.TwoFactorExemptionButton;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorFlowListener;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to inform the patient that we're missing contact info we need in order to send them a code.
 */
public class MissingContactInfoFragment extends Fragment {

    private MyChartTextView titleTextView, instructionsTextView;
    private TwoFactorExemptionButton exemptionButton;
    /**
     * Set in onAttach only when the attaching context implements IComponentHost; it stays null
     * otherwise, so its one use checks it first.
     */
    private IComponentHost componentHost;
    /**
     * Null unless the attaching context implements TwoFactorFlowListener; getListener returns it
     * without a check.
     */
    private TwoFactorFlowListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_missing_contact_info_fragment, container, false);

        titleTextView = (MyChartTextView) view.findViewById(R.id.wp_title_text_view);
        instructionsTextView = (MyChartTextView) view.findViewById(R.id.wp_instructions_text_view);
        exemptionButton = (TwoFactorExemptionButton) view.findViewById(R.id.wp_two_factor_exemption_button);

        // Relies on onAttach having already run, which the fragment lifecycle ensures before
        // onCreateView, so componentHost is set if the host implements the interface.
        showMissingContactInfo();
        applyThemeBackground(view);

        // Runs after exemptionButton is assigned above, so getExemptionButton returns the inflated
        // button by the time this fragment is passed in.
        TwoFactorExemptionBinder.bindExemptionButton(this, requireContext());

        // Post-login workflows hide the in-screen title; the host title set in
        // showMissingContactInfo is still set.
        if (getWorkflow().isPostLoginWorkflow()){
            titleTextView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onCreateView, so getView is normally non-null and the delayed
        // announcement gets posted.
        announceDelayed(titleTextView);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
        if (context instanceof TwoFactorFlowListener) {
            listener = (TwoFactorFlowListener) context;
        }
    }

    private void showMissingContactInfo() {
        titleTextView.setText(R.string.wp_two_factor_missing_contact_info_title);
        if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_authentication_title));
        }
        List<String> instructions = new ArrayList<>();
        instructions.add(getString(R.string.wp_two_factor_missing_contact_info_instructions_p1));
        instructions.add(getWorkflow().isPostLoginWorkflow() ? getString(R.string.wp_two_factor_missing_contact_info_instructions_p2_postlogin) : getString(R.string.wp_two_factor_missing_contact_info_instructions_p2_prelogin));
        // Paragraphs are joined with a blank line between them; for example, strings "A" and "B"
        // become "A\n\nB".
        String instructionsString = TextUtils.join("\n\n", instructions);
        instructionsTextView.setText(instructionsString);
    }

    /**
     * The key strings here must match the ones read by getWorkflow, getTwoFactorInformation and
     * getUserContext. A null twoFactorInformation leaves its key absent, so
     * getTwoFactorInformation later returns null.
     */
    public static MissingContactInfoFragment newInstance(UserContext userContext, TwoFactorWorkflow workflow, TwoFactorInformation twoFactorInformation) {
        MissingContactInfoFragment fragment = new MissingContactInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("userContext", userContext);
        arguments.putSerializable("twoFactorWorkflow", workflow);
        if (twoFactorInformation != null) {
            arguments.putSerializable("twoFactorInformation", twoFactorInformation);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Posts a TYPE_VIEW_FOCUSED event for the given view 500 ms later on the root view's queue so
     * accessibility services move focus to it; does nothing when the root view has not been
     * created.
     */
    private void announceDelayed(final View view) {
        if (getView() == null) return;
        final Runnable sendEvent = new Runnable() {
            @Override
            public void run() {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        };
        getView().postDelayed(sendEvent, 500);
    }

    /**
     * Falls back to UNKNOWN when arguments are missing, the key is absent or the stored value is
     * null, so callers can call isPostLoginWorkflow without a null check.
     */
    private TwoFactorWorkflow getWorkflow() {
        if (getArguments() != null && getArguments().containsKey("twoFactorWorkflow")) {
            TwoFactorWorkflow workflow = (TwoFactorWorkflow) getArguments().getSerializable("twoFactorWorkflow");
            if (workflow != null) {
                return workflow;
            }
        }

        return TwoFactorWorkflow.UNKNOWN;
    }

    public TwoFactorInformation getTwoFactorInformation() {
        if (getArguments() != null && getArguments().containsKey("twoFactorInformation")) {
            return (TwoFactorInformation) getArguments().getSerializable("twoFactorInformation");
        }
        return null;
    }

    public UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return (UserContext) getArguments().getParcelable("userContext");
        }
        return null;
    }

    public TwoFactorExemptionButton getExemptionButton() {
        return exemptionButton;
    }

    public TwoFactorFlowListener getListener() {
        return listener;
    }

    /**
     * Applies the organization's branded background only in post-login workflows; with no user
     * context, organization or theme, the layout's own background is kept.
     */
    private void applyThemeBackground(View view){
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }
        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }
        if (getWorkflow().isPostLoginWorkflow()) {
            int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            view.setBackgroundColor(backgroundColor);
        }
    }
}
