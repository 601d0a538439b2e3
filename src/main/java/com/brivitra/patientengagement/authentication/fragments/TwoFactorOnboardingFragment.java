/*
 * Explains the three steps of setting up two-factor authentication, with the wording of the first
 * step chosen from the delivery methods the system has configured. When no TwoFactorInformation
 * arrives in the arguments, onCreateView fetches it through the authentication web service and
 * shows a loading container meanwhile. It then stores the result back into the arguments and fills
 * the content; on error, or when the fetch is skipped, the content appears with the all-methods
 * wording. onStart schedules an accessibility focus, and onDetach asks the onboarding component,
 * if one is registered, to hide its loading indicator.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.AuthenticationWebServiceFactory;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.Optional;

public class TwoFactorOnboardingFragment extends Fragment {

    private MyChartTextView titleTextView, explanationTextView;
    private TextView stepOneBadge, stepTwoBadge, stepThreeBadge;
    private MyChartTextView stepOneTextView, stepTwoTextView, stepThreeTextView;
    private LinearLayout contentView, loadingContainer;
    /**
     * Set only when the attaching context implements IComponentHost; showOnboardingContent checks
     * it before setting the host title.
     */
    private IComponentHost componentHost;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_onboarding_fragment, container, false);
        SystemBarsUtils.applyEdgeToEdgePaddingAll(view);

        titleTextView = (MyChartTextView) view.findViewById(R.id.wp_title_text_view);
        explanationTextView = (MyChartTextView) view.findViewById(R.id.wp_explanation_text_view);
        stepOneBadge = (TextView) view.findViewById(R.id.wp_step_one_badge);
        stepOneTextView = (MyChartTextView) view.findViewById(R.id.wp_step_one_text_view);
        stepTwoBadge = (TextView) view.findViewById(R.id.wp_step_two_badge);
        stepTwoTextView = (MyChartTextView) view.findViewById(R.id.wp_step_two_text_view);
        stepThreeBadge = (TextView) view.findViewById(R.id.wp_step_three_badge);
        stepThreeTextView = (MyChartTextView) view.findViewById(R.id.wp_step_three_text_view);
        contentView = (LinearLayout) view.findViewById(R.id.wp_content_view);
        loadingContainer = (LinearLayout) view.findViewById(R.id.Loading_Container);

        // Fetch the two-factor information when it wasn't passed in the arguments.
        TwoFactorInformation info = getTwoFactorInformation();
        // Either path ends in showOnboardingContent, either at once or when the fetch completes or
        // fails.
        if (info == null) {
            loadOptInData();
        } else {
            showOnboardingContent();
        }
        // Theming runs right after loading starts, while the content may still be hidden; it
        // touches only the badges and the root, which exist either way.
        applyThemeBackground(view);

        if (getWorkflow().isPostLoginWorkflow()) {
            titleTextView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        TwoFactorWorkflow workflow = getWorkflow();
        // Opt-in and opt-out screens announce the explanation text; every other workflow announces
        // the title.
        if (workflow == TwoFactorWorkflow.OPT_IN || workflow == TwoFactorWorkflow.OPT_OUT) {
            announceDelayed(explanationTextView);
        } else {
            announceDelayed(titleTextView);
        }
    }

    @Override
    public void onDetach() {
        // Looks up the onboarding component API and hides its loading indicator only if the API is
        // registered; requireContext is called before super.onDetach, while the fragment is still
        // attached.
        Optional.ofNullable((IOnboardingComponentAPI) ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class)).ifPresent(
                component -> {
                    component.hideOnboardingLoadingIndicator(requireContext());
                }
        );
        super.onDetach();
    }

    /**
     * A null information leaves its key absent, which makes onCreateView fetch it.
     */
    public static TwoFactorOnboardingFragment newInstance(UserContext userContext, TwoFactorWorkflow workflow,
                                                          TwoFactorInformation information){
        TwoFactorOnboardingFragment fragment = new TwoFactorOnboardingFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("userContext", userContext);
        arguments.putSerializable("twoFactorWorkflow", workflow);
        if (information != null) {
            arguments.putSerializable("twoFactorInformation", information);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    private void loadOptInData() {
        // Without a user context there is nothing to fetch with, so the default content shows at
        // once.
        if (getUserContext() == null) {
            showOnboardingContent();
            return;
        }
        IAuthenticationComponentAPI authenticationComponentAPI = (IAuthenticationComponentAPI)
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        // Skips the fetch when the authentication component is not registered or reports no opt-in
        // support for this user.
        if (authenticationComponentAPI == null || !authenticationComponentAPI.supportsTwoFactorOptIn(getUserContext())) {
            showOnboardingContent();
            return;
        }

        // Hides the content and shows the loading container until one of the listeners below calls
        // showOnboardingContent.
        contentView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        IWebService twoFactorOptInInformationService = AuthenticationWebServiceFactory.getInstance()
                .createTwoFactorInformationService(getUserContext(), true, getWorkflow());

        twoFactorOptInInformationService.setCompleteListener((OnWebServiceCompleteListener<TwoFactorInformation>) result -> {
            // Saving first matters: getStepOneTextResId reads the information from the arguments,
            // so the fetched methods shape the text of the first step.
            saveInformation(result);
            showOnboardingContent();
        });

        // On failure the content still appears, with no information stored, so step one uses the
        // all-methods wording.
        twoFactorOptInInformationService.setErrorListener(exception -> showOnboardingContent());

        twoFactorOptInInformationService.run();
    }

    private void showOnboardingContent() {
        // A fetch that ends after the user left the screen has no screen to fill.
        if (!isAdded()) return;
        // Swaps the loading view for the content; when no fetch ran, this just makes sure the
        // loading container stays hidden.
        contentView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);

        titleTextView.setText(R.string.wp_two_factor_onboarding_title);

        if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_onboarding_title));
        }

        explanationTextView.setText(R.string.wp_two_factor_onboarding_explanation);

        stepOneBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_one_accessibility_label));
        stepOneTextView.setText(getStepOneTextResId());

        stepTwoBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_two_accessibility_label));
        stepTwoTextView.setText(R.string.wp_two_factor_onboarding_step_two);

        stepThreeBadge.setContentDescription(getString(R.string.wp_two_factor_onboarding_step_three_accessibility_label));
        stepThreeTextView.setText(R.string.wp_two_factor_onboarding_step_three);
    }

    /**
     * Returns the value passed to newInstance or, after a fetch, the one saveInformation stored.
     */
    private TwoFactorInformation getTwoFactorInformation() {
        if (getArguments() != null && getArguments().containsKey("twoFactorInformation")) {
            return (TwoFactorInformation) getArguments().getSerializable("twoFactorInformation");
        }
        return null;
    }

    /**
     * UNKNOWN is returned when arguments, the key or the stored value are missing, so
     * isPostLoginWorkflow can be called without a null check.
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

    /**
     * Writes the fetched result into the arguments bundle, which the fragment keeps, so later
     * reads and a recreated fragment find it without fetching again.
     */
    private void saveInformation(TwoFactorInformation info) {
        if (getArguments() != null) {
            getArguments().putSerializable("twoFactorInformation", info);
        }
    }

    /**
     * Posts a focus event for the view 500 ms later on the root; nothing happens before the root
     * view exists.
     */
    private void announceDelayed(final View view) {
        if (getView() == null) return;
        getView().postDelayed(() -> view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED), 500);
    }

    /**
     * Chooses the step-one string from the number of system delivery methods. With two methods,
     * SMS not configured gives the email-and-TOTP text, SMS without email gives SMS-and-TOTP, and
     * both give SMS-and-email. One method picks SMS-only when SMS is configured, otherwise
     * email-only. Zero, three or more methods, or no information, all fall to the all-methods
     * text.
     */
    private int getStepOneTextResId() {
        if (getTwoFactorInformation() != null && getTwoFactorInformation().getSystemDeliveryMethods() != null) {
            int methodCount = getTwoFactorInformation().getSystemDeliveryMethods().size();
            switch (methodCount) {
                case 1:
                    return getTwoFactorInformation().isSMSDeliveryConfigured() ? R.string.wp_two_factor_onboarding_step_one_sms_only : R.string.wp_two_factor_onboarding_step_one_email_only;
                case 2:
                    if (!getTwoFactorInformation().isSMSDeliveryConfigured()) {
                        return R.string.wp_two_factor_onboarding_step_one_email_totp;
                    } else if (!getTwoFactorInformation().isEmailDeliveryConfigured()) {
                        return R.string.wp_two_factor_onboarding_step_one_sms_totp;
                    } else {
                        return R.string.wp_two_factor_onboarding_step_one_sms_email;
                    }
                default:
                    return R.string.wp_two_factor_onboarding_step_one_all_methods;
            }
        }
        return R.string.wp_two_factor_onboarding_step_one_all_methods;
    }

    private void applyThemeBackground(View view) {
        if (getUserContext() == null || getUserContext().getOrganization() == null) return;
        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) return;

        // SRC_IN recolors each badge background with the branded tint while keeping its shape's
        // alpha, so the badges are tinted in every workflow.
        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        stepOneBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        stepTwoBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        stepThreeBadge.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        // Only post-login workflows also get the branded background color on the root.
        if (getWorkflow().isPostLoginWorkflow()) {
                view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Null when arguments or the key are missing, which loadOptInData and applyThemeBackground
     * treat as nothing to do.
     */
    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return (UserContext) getArguments().getParcelable("userContext");
        }
        return null;
    }
}
