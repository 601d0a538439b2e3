/*
 * Lets the patient choose how to receive a two-factor code. It shows one button per delivery
 * method the user has and, when the consent strings ask for it, an SMS consent block with optional
 * terms and privacy links. Everything it shows comes from the arguments bundle written by
 * newInstance: the user context, the workflow and the TwoFactorInformation. Choosing a method, or
 * tapping the onboarding button, pushes a new fragment through the component host with DRILLDOWN
 * navigation and passes those values along. Package-private getters and the overlay methods let
 * code in this package read the listener, user context and exemption button and block touches on
 * the screen.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.TwoFactorExemptionButton;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorFlowListener;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.util.ArrayList;

public class TwoFactorDeliverySelectionFragment extends Fragment {

    private CoreButton onboardingButton;
    private MyChartTextView titleTextView, instructionsTextView;
    private MyChartTextView promptTextView;
    private CoreButton sendEmailCodeButton, sendSmsCodeButton, getTotpCodeButton;
    private View smsConsentContainer;
    private MyChartTextView smsTextView;
    private CoreButton termsAndConditionsButton, privacyPolicyButton;
    private TwoFactorExemptionButton exemptionButton;
    /**
     * Null unless the attaching context implements IComponentHost; openSendCode and openOnboarding
     * do nothing without it.
     */
    private IComponentHost componentHost;
    /**
     * The touch-blocking view added by addOverlay; non-null only while one has been added and not
     * yet removed.
     */
    private View overlayView;
    private TwoFactorFlowListener listener;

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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_delivery_selection_fragment, container, false);

        SystemBarsUtils.applyEdgeToEdgePaddingAll(view);
        titleTextView = (MyChartTextView) view.findViewById(R.id.wp_title_text_view);
        instructionsTextView = (MyChartTextView) view.findViewById(R.id.wp_instructions_text_view);
        onboardingButton = (CoreButton) view.findViewById(R.id.wp_two_factor_onboarding_button);
        promptTextView = (MyChartTextView) view.findViewById(R.id.wp_prompt_text_view);
        sendEmailCodeButton = (CoreButton) view.findViewById(R.id.wp_send_code_email_button);
        sendSmsCodeButton = (CoreButton) view.findViewById(R.id.wp_send_code_sms_button);
        getTotpCodeButton = (CoreButton) view.findViewById(R.id.wp_get_code_totp_button);
        smsConsentContainer = view.findViewById(R.id.wp_two_factor_sms_consent_container);
        smsTextView = (MyChartTextView) view.findViewById(R.id.wp_two_factor_sms_text_view);
        termsAndConditionsButton = (CoreButton) view.findViewById(R.id.wp_two_factor_sms_terms_and_conditions_button);
        privacyPolicyButton = (CoreButton) view.findViewById(R.id.wp_two_factor_sms_privacy_policy_button);
        exemptionButton = (TwoFactorExemptionButton) view.findViewById(R.id.wp_two_factor_exemption_button);

        // Text setup, listeners and theming run before the early return below, so they apply even
        // when no TwoFactorInformation was passed.
        updateText();
        setupClickListeners();
        applyThemeBackground(view);

        // Post-login flows hide the title and the onboarding entry; onStart then announces the
        // instructions instead of the hidden title.
        if (getWorkflow().isPostLoginWorkflow()) {
            titleTextView.setVisibility(View.GONE);
            onboardingButton.setVisibility(View.GONE);
        }

        TwoFactorInformation information = getTwoFactorInformation();
        // Without information, the method buttons and the consent block keep the visibility the
        // layout gives them.
        if (information == null) {
            return view;
        }

        ArrayList<TwoFactorDeliveryMethod> methods = information.getUserDeliveryMethods();

        // Each method button is shown only if its method is in the user's list; for example,
        // [Email, TOTP] shows the email and TOTP buttons and hides SMS. A null list leaves all
        // three as laid out.
        if (methods != null) {
            sendEmailCodeButton.setVisibility(methods.contains(TwoFactorDeliveryMethod.Email) ? View.VISIBLE : View.GONE);
            sendSmsCodeButton.setVisibility(methods.contains(TwoFactorDeliveryMethod.SMS) ? View.VISIBLE : View.GONE);
            getTotpCodeButton.setVisibility(methods.contains(TwoFactorDeliveryMethod.TOTP) ? View.VISIBLE : View.GONE);
        }

        TwoFactorInformation.ConsentStrings consentStrings = information.getConsentStrings();
        // The consent block is hidden unless consent strings exist and ask to be shown. Inside it,
        // each link button appears only when its URL has non-whitespace text, so a URL of "   "
        // hides its button.
        if (consentStrings == null || !consentStrings.shouldShowConsent()) {
            smsConsentContainer.setVisibility(View.GONE);
        } else {
            boolean hasTermsAndConditionsUrl = !StringUtils.isNullOrWhiteSpace(consentStrings.getTermsAndConditionsUrl());
            termsAndConditionsButton.setVisibility(hasTermsAndConditionsUrl ? View.VISIBLE : View.GONE);
            boolean hasPrivacyPolicyUrl = !StringUtils.isNullOrWhiteSpace(consentStrings.getPrivacyPolicyUrl());
            privacyPolicyButton.setVisibility(hasPrivacyPolicyUrl ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Matches the title hiding in onCreateView: post-login screens have no visible title, so
        // focus goes to the instructions.
        if (getWorkflow().isPostLoginWorkflow()) {
            announceDelayed(instructionsTextView);
        } else {
            announceDelayed(titleTextView);
        }
    }

    /**
     * UNKNOWN is returned when arguments, the key or the stored value are missing, so
     * isPostLoginWorkflow can always be called on the result.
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

    private void updateText() {
        titleTextView.setText(R.string.wp_two_factor_delivery_selection_title);
        if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_delivery_selection_title));
        }
        // Opt-in and opt-out share the opt-in instructions; every other workflow, including
        // UNKNOWN, gets the login wording.
        if (getWorkflow() == TwoFactorWorkflow.OPT_IN || getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            instructionsTextView.setText(R.string.wp_two_factor_delivery_selection_instructions_opt_in);
        } else {
            instructionsTextView.setText(R.string.wp_two_factor_delivery_selection_instructions_login);
        }
        onboardingButton.setText(R.string.wp_two_factor_onboarding_button);
        promptTextView.setText(R.string.wp_two_factor_delivery_selection_prompt);
        sendEmailCodeButton.setText(R.string.wp_two_factor_send_code_email_button);
        sendSmsCodeButton.setText(R.string.wp_two_factor_send_code_sms_button);
        getTotpCodeButton.setText(R.string.wp_two_factor_get_code_totp_button);

        // The SMS text comes from the consent strings' call to action; without consent strings it
        // keeps whatever text the layout gives it.
        if (getTwoFactorInformation() != null && getTwoFactorInformation().getConsentStrings() != null) {
            smsTextView.setText(getTwoFactorInformation().getConsentStrings().getCallToAction());
        }

        termsAndConditionsButton.setText(R.string.wp_two_factor_sms_terms_and_conditions_button);
        privacyPolicyButton.setText(R.string.wp_two_factor_sms_privacy_policy_button);
    }

    private void setupClickListeners() {
        onboardingButton.setOnClickListener(view -> openOnboarding());
        sendEmailCodeButton.setOnClickListener(view -> openSendCode(TwoFactorDeliveryMethod.Email));
        sendSmsCodeButton.setOnClickListener(view -> openSendCode(TwoFactorDeliveryMethod.SMS));
        getTotpCodeButton.setOnClickListener(view -> openSendCode(TwoFactorDeliveryMethod.TOTP));
        termsAndConditionsButton.setOnClickListener(view -> openTermsAndConditions());
        privacyPolicyButton.setOnClickListener(view -> openPrivacyPolicy());
        // Called after the views are found, so getExemptionButton returns the inflated button when
        // this fragment is handed over.
        TwoFactorExemptionBinder.bindExemptionButton(this, requireContext());
    }

    /**
     * Builds the code screen with the chosen method plus this screen's user context, workflow and
     * information, and pushes it with DRILLDOWN navigation; with no host, the tap is ignored.
     */
    private void openSendCode(TwoFactorDeliveryMethod deliveryMethod) {
        if (componentHost == null) {
            return;
        }

        Fragment fragment = TwoFactorAuthenticationFragment.newInstance(
            getUserContext(),
            deliveryMethod,
            getWorkflow(),
            getTwoFactorInformation());
        componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
    }

    private void openTermsAndConditions() {
        // Returns quietly when detached or when consent strings are absent; a blank URL opens
        // nothing, matching the button being hidden in that case.
        if (getContext() == null || getTwoFactorInformation() == null || getTwoFactorInformation().getConsentStrings() == null) {
            return;
        }

        String url = getTwoFactorInformation().getConsentStrings().getTermsAndConditionsUrl();

        if (!StringUtils.isNullOrWhiteSpace(url)) {
            WebUtil.launchInternalBrowser(getContext(), url, null);
        }
    }

    /**
     * Same guards as openTermsAndConditions, reading the privacy policy URL instead.
     */
    private void openPrivacyPolicy() {
        if (getContext() == null || getTwoFactorInformation() == null || getTwoFactorInformation().getConsentStrings() == null) {
            return;
        }

        String url = getTwoFactorInformation().getConsentStrings().getPrivacyPolicyUrl();

        if (!StringUtils.isNullOrWhiteSpace(url)) {
            WebUtil.launchInternalBrowser(getContext(), url, null);
        }
    }

    /**
     * Pushes the onboarding explanation with this screen's values; if the information is null, the
     * onboarding screen's newInstance leaves its key out and that screen fetches it itself.
     */
    private void openOnboarding() {
        if (componentHost == null) {
            return;
        }

        Fragment fragment = TwoFactorOnboardingFragment.newInstance(getUserContext(), getWorkflow(), getTwoFactorInformation());
        componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
    }

    /**
     * Unlike the other two factories in this package, this one always writes the information key,
     * even when the information is null. The key names must match the getters below.
     */
    public static TwoFactorDeliverySelectionFragment newInstance(UserContext userContext, TwoFactorWorkflow workflow, TwoFactorInformation information) {
        TwoFactorDeliverySelectionFragment fragment = new TwoFactorDeliverySelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("userContext", userContext);
        arguments.putSerializable("twoFactorWorkflow", workflow);
        arguments.putSerializable("twoFactorInformation", information);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Posts a focus accessibility event for the given view after 500 ms on the root view; skipped
     * when no root view exists.
     */
    private void announceDelayed(final View view) {
        if (getView() == null) return;
        getView().postDelayed(() -> {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }, 500);
    }

    TwoFactorInformation getTwoFactorInformation() {
        if (getArguments() != null && getArguments().containsKey("twoFactorWorkflow")) {
            return (TwoFactorInformation) getArguments().getSerializable("twoFactorInformation");
        }

        return null;
    }

    UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return (UserContext) getArguments().getParcelable("userContext");
        }

        return null;
    }

    TwoFactorFlowListener getListener() {
        return listener;
    }

    /**
     * Adds a clickable, full-size blank view on top of the root so it takes every tap before the
     * buttons below. At most one overlay exists at a time, and nothing happens before the view is
     * created. The root is cast to ViewGroup, so the layout's root must be one.
     */
    void addOverlay() {
        if (overlayView == null && getView() != null) {
            overlayView = new View(getContext());
            overlayView.setClickable(true);
            // MATCH_PARENT in both directions makes the overlay cover the whole root.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) getView()).addView(overlayView, params);
        }
    }

    /**
     * Removes the overlay and clears the field so a later addOverlay can add a new one; a no-op
     * when none is showing or the view is gone.
     */
    void removeOverlay() {
        if (overlayView != null && getView() != null) {
            ((ViewGroup) getView()).removeView(overlayView);
            overlayView = null;
        }
    }

    TwoFactorExemptionButton getExemptionButton() {
        return exemptionButton;
    }

    /**
     * Only post-login workflows get the branded background; a missing user context, organization
     * or theme leaves the layout's background.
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
