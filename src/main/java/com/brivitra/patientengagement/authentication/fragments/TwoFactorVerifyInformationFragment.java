/*
 * Collects the user's password and, when allowed, an email address and phone number, verifies them
 * through the web service, then reloads the two-factor information and drills into the next
 * workflow screen. The arguments from newInstance hold the user context, the information and the
 * workflow, and the information entry is replaced after a reload so later reads see fresh data.
 * Which fields show, and which must be filled, depend on the workflow and on
 * canUpdateDemographics. A continue press runs submitContactInfo, then fetchTwoFactorInformation,
 * onInformationLoaded and launchNextWorkflow. A failure at any step clears the password and shows
 * either a toast or an alert that ends the workflow. A loading view covers the form during
 * requests and swallows touches.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.AuthenticationWebServiceFactory;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.models.VerifyTwoFactorContactInfoResponse;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorHelper;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.Optional;

/**
 * Allows verification of the user's information before continuing a two-factor workflow.
 */
public class TwoFactorVerifyInformationFragment extends Fragment {

    /**
     * Argument key for the user context.
     */
    private static final String USER_CONTEXT = "userContext";

    /**
     * Argument key for the two-factor information.
     */
    private static final String TWO_FACTOR_INFORMATION = "twoFactorInformation";

    /**
     * Argument key for the type of workflow.
     */
    private static final String TWO_FACTOR_WORKFLOW = "twoFactorWorkflow";

    /**
     * Set only when the attaching context implements IComponentHost. Without it, the title, alerts
     * and next-screen launches are all skipped.
     */
    private IComponentHost host;

    private MyChartTextView titleTextView;
    private MyChartTextView instructionsTextView;
    private CoreButton onboardingButton;
    private MyChartTextView promptTextView;
    private MyChartEditTextView emailEditText;
    private MyChartEditTextView phoneEditText;
    private MyChartEditTextView passwordEditText;
    private CoreButton continueButton;
    /**
     * Shown before each request and hidden when it completes or fails. While shown it takes all
     * touches, so the form cannot be edited or submitted again.
     */
    private View loadingView;

    /**
     * Allows creation of a new instance using the provided user context, information and workflow
     */
    public static TwoFactorVerifyInformationFragment newInstance(UserContext userContext, TwoFactorInformation twoFactorInformation, TwoFactorWorkflow twoFactorWorkflow) {
        TwoFactorVerifyInformationFragment fragment = new TwoFactorVerifyInformationFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_CONTEXT, userContext);
        // This entry may be null. onInformationLoaded overwrites it under the same key after a
        // successful reload.
        bundle.putSerializable(TWO_FACTOR_INFORMATION, twoFactorInformation);
        bundle.putSerializable(TWO_FACTOR_WORKFLOW, twoFactorWorkflow);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * @return The user context from the bundle
     */
    private UserContext getUserContext() {
        UserContext userContext = null;
        if (getArguments() != null && getArguments().containsKey(USER_CONTEXT)) {
            userContext = getArguments().getParcelable(USER_CONTEXT);
        }
        return userContext;
    }

    /**
     * @return The two-factor info from the bundle
     */
    private TwoFactorInformation getTwoFactorInformation() {
        TwoFactorInformation twoFactorInformation = null;
        if (getArguments() != null && getArguments().containsKey(TWO_FACTOR_INFORMATION)) {
            // Reads the arguments on every call rather than caching, so a reload stored by
            // onInformationLoaded is seen at once.
            twoFactorInformation = (TwoFactorInformation) getArguments().getSerializable(TWO_FACTOR_INFORMATION);
        }

        return twoFactorInformation;
    }

    /**
     * @return The selected two-factor workflow
     */
    private TwoFactorWorkflow getWorkflow() {
        if (getArguments() != null && getArguments().containsKey(TWO_FACTOR_WORKFLOW)) {
            // Returns UNKNOWN when the arguments, the key or the stored value are missing.
            TwoFactorWorkflow workflow = (TwoFactorWorkflow) getArguments().getSerializable(TWO_FACTOR_WORKFLOW);
            if (workflow != null) {
                return workflow;
            }
        }
        return TwoFactorWorkflow.UNKNOWN;
    }

    /**
     * Shows the unknown error message and resets the form
     */
    private void showUnknownError() {
        // Clearing the password and recomputing the button undoes the disable done on the continue
        // press. In workflows that need a password, the button stays disabled until one is typed
        // again.
        clearPasswordField();
        updateContinueButtonState();
        loadingView.setVisibility(View.GONE);

        String unknownErrorMessage = getString(R.string.wp_two_factor_error_unknown);
        ToastUtil.makeText(getContext(), unknownErrorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows an error message based on the response. If the error dictates a logout will occur, shows
     * an alert with an OK button that finishes the workflow.
     */
    private void showErrorMessage(VerifyTwoFactorContactInfoResponse response) {
        // A null response gives an empty title and the generic unknown-error message, and it
        // always ends in a toast, never an alert.
        String title = (response != null) ? response.getTitleForErrorMessage(getContext()) : "";
        String message = (response != null) ? response.getErrorMessage(getContext(), getWorkflow()) : getString(R.string.wp_two_factor_error_unknown);

        // When the response requires a logout, the message is shown in an alert. Its OK button
        // sets the activity result to 10001 and finishes the activity.
        if (response != null && response.mustLogout()) {
            // Show the response to the user in an alert and then close the workflow
            AlertUtil.AlertDialogFragment fragment = AlertUtil.makeAlertFragment(requireContext(), getUserContext(), title, message, Boolean.FALSE);

            fragment.addOKButton(requireContext(), (dialog, which) -> {
                if (getActivity() != null) {
                    getActivity().setResult(10001);
                    getActivity().finish();
                }
            });
            // Without a host the alert is never shown, so the logout path neither displays the
            // message nor finishes the activity.
            if (host != null) {
                host.launchComponentFragment(fragment, NavigationType.ALERT);
            }
        }
        else {
            ToastUtil.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When data is successfully loaded, store it, hide the loading view and move on.
     */
    private void onInformationLoaded(TwoFactorInformation twoFactorInformation) {
        // The loading view is hidden before launching, so it is gone even if launchNextWorkflow
        // returns early.
        loadingView.setVisibility(View.GONE);
        if (getArguments() != null) {
            // Stores the new information in the arguments so that launchNextWorkflow and any
            // rebuilt view read the reloaded values.
            getArguments().putSerializable(TWO_FACTOR_INFORMATION, twoFactorInformation);
        }
        launchNextWorkflow();
    }

    /**
     * Fetches the two-factor information.
     */
    private void fetchTwoFactorInformation() {

        UserContext userContext = getUserContext();
        // Requests the information for the current workflow; the boolean flag is passed as given.
        IWebService service = AuthenticationWebServiceFactory.getInstance().getTwoFactorInformation(
            userContext,
            true,
            getWorkflow()
        );

        // A null result is handled as an unknown error, and any other result continues the flow.
        service.setCompleteListener((OnWebServiceCompleteListener<TwoFactorInformation>) twoFactorInformation -> {
            if (twoFactorInformation == null) {
                showUnknownError();
                return;
            }

            onInformationLoaded(twoFactorInformation);
        });

        // A service error goes through the same path as a failed verification with no response,
        // giving the generic toast and a haptic pulse.
        service.setErrorListener(errorBundle -> {
            onVerificationFailed(null);
        });

        // The loading view is shown before the request starts, so touches are blocked for the
        // whole call.
        loadingView.setVisibility(View.VISIBLE);
        service.run();
    }

    /**
     * Populates the fields based on the two-factor info.
     */
    private void populateFields() {
        if (host != null) {
            host.setComponentTitle(getString(R.string.wp_two_factor_verify_info_title));
        }

        // Null information counts as not able to update demographics, which gives the
        // password-only text below.
        boolean demographicsEndpointAvailable = getTwoFactorInformation() != null && getTwoFactorInformation().canUpdateDemographics(getUserContext());

        // For example, OPT_IN with demographics available gets the full instructions, while
        // OPT_OUT always gets the password-only text.
        if (getWorkflow() == TwoFactorWorkflow.OPT_OUT || !demographicsEndpointAvailable) {
            // Only the current password is needed to proceed
            instructionsTextView.setText(R.string.wp_two_factor_verify_info_instructions_password_only);
            promptTextView.setText(R.string.wp_two_factor_verify_info_prompt_password_only);
        }
        else {
            // In all other scenarios, this prompt may be used
            instructionsTextView.setText(R.string.wp_two_factor_verify_info_instructions);
            promptTextView.setText(R.string.wp_two_factor_verify_info_prompt);
        }

        // use the default string for the onboarding button
        onboardingButton.setText(R.string.wp_two_factor_onboarding_button);

        // Pre-fills the fields with the stored email and phone, which are also used in isFormValid
        // when a field is left blank.
        if (getTwoFactorInformation() != null) {
            String email = getTwoFactorInformation().getEmailAddress();
            emailEditText.getEditText().setText(email);

            String phone = getTwoFactorInformation().getPhoneNumber();
            phoneEditText.getEditText().setText(phone);
        }

        String continueButtonText = getString(R.string.wp_two_factor_verify_info_continue_button);
        continueButton.setText(continueButtonText);
    }

    /**
     * Setup action listeners to handle clicks and form validation
     */
    private void setupListeners() {
        // The onboarding button leaves this flow and starts the enrollment onboarding screen
        // instead.
        onboardingButton.setOnClickListener(view -> launchEnrollment());

        continueButton.setOnClickListener(view -> {
            // Hide the keyboard if possible.
            if (getActivity() != null) {
                // Hides the soft keyboard so the loading view and any toast are not covered by it.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Disabled before submitting so a second press cannot send a duplicate request; the
            // failure paths recompute the button state.
            continueButton.setDisabled(true);
            submitContactInfo();
        });

        // Disable presses on the loading view
        loadingView.setOnTouchListener((view, motionEvent) -> true);
    }

    private void addTextWatchers() {
        // One watcher is shared by all three fields, so every keystroke in any of them
        // re-validates the form.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateContinueButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        };

        emailEditText.getEditText().addTextChangedListener(textWatcher);
        phoneEditText.getEditText().addTextChangedListener(textWatcher);
        passwordEditText.getEditText().addTextChangedListener(textWatcher);
    }

    private void updateContinueButtonState() {
        // All three fields are read even when some are hidden; hidden fields still hold their
        // pre-filled or empty text.
        final String email = emailEditText.getEditText().getText().toString();
        final String phone = phoneEditText.getEditText().getText().toString();
        final String password = passwordEditText.getEditText().getText().toString();

        // The button is enabled exactly when isFormValid returns true.
        continueButton.setDisabled(!isFormValid(email, phone, password));
    }

    /**
     * Validates the form is completely filled in
     */
    private boolean isFormValid(final String email, final String phone, final String password) {
        // Password is required for every workflow except enrollment
        if (StringUtils.isNullOrWhiteSpace(password) && getWorkflow() != TwoFactorWorkflow.ENROLLMENT) {
            // A blank password fails every workflow except ENROLLMENT. Then OPT_OUT, or having no
            // demographics, passes with the password alone; otherwise the configured delivery
            // methods decide.
            return false;
        }

        // Password only is required for the opt out workflow
        if (getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            return true;
        }

        // Password only is required if demographics can't be updated
        boolean demographicsEndpointAvailable = getTwoFactorInformation() != null && getTwoFactorInformation().canUpdateDemographics(getUserContext());
        if (!demographicsEndpointAvailable) {
            return true;
        }

        // The stored information is needed below to fall back on the saved contact values.
        if (getTwoFactorInformation() == null) {
            return false;
        }

        // A contact counts as present when either the field or the stored value is non-blank. For
        // example, clearing the email field still passes if a stored address exists.
        boolean hasEmail = !StringUtils.isNullOrWhiteSpace(email) || !StringUtils.isNullOrWhiteSpace(getTwoFactorInformation().getEmailAddress());
        boolean hasPhone = !StringUtils.isNullOrWhiteSpace(phone) || !StringUtils.isNullOrWhiteSpace(getTwoFactorInformation().getPhoneNumber());

        // With both channels configured one contact is enough. With email only, the email is
        // required. In every other case, including neither channel configured, the phone decides.
        if (getTwoFactorInformation().isEmailDeliveryConfigured() && getTwoFactorInformation().isSMSDeliveryConfigured()) {
            return hasEmail || hasPhone;
        } else if (getTwoFactorInformation().isEmailDeliveryConfigured()) {
            return hasEmail;
        } else {
            return hasPhone;
        }
    }

    /**
     * When verification failed clear the password, and bring back the view
     */
    private void onVerificationFailed(VerifyTwoFactorContactInfoResponse response) {
        // The password is cleared on every failure, so the user has to type it again before
        // continuing.
        clearPasswordField();
        updateContinueButtonState();
        loadingView.setVisibility(View.GONE);

        // Passes the response through, which may be null; showErrorMessage uses the generic
        // message in that case.
        showErrorMessage(response);

        // After the view is destroyed there is no view to pulse, so the haptic feedback is
        // skipped.
        if (getView() != null) {
            // Add a haptic pulse when the fragment is visible on screen
            getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void clearPasswordField() {
        // Setting the text fires the shared text watcher, which re-evaluates the continue button.
        passwordEditText.getEditText().setText("");
    }

    /**
     * Submits the new contact information. If it's successful, reloads the two-factor information.
     * If it's not successful, shows the error.
     */
    private void submitContactInfo() {
        // When demographics cannot be updated, empty strings are sent instead of the field text.
        boolean demographicsEndpointAvailable = getTwoFactorInformation() != null && getTwoFactorInformation().canUpdateDemographics(getUserContext());

        // The contact values are trimmed, but the password is sent exactly as typed.
        String updatedEmail = demographicsEndpointAvailable ? emailEditText.getEditText().getText().toString().trim() : "";
        String updatedPhone = demographicsEndpointAvailable ? phoneEditText.getEditText().getText().toString().trim() : "";
        String currentMyChartPassword = passwordEditText.getEditText().getText().toString();

        // OPT_OUT never sends contact changes, even when demographics are available.
        if (getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            updatedEmail = "";
            updatedPhone = "";
        }

        UserContext userContext = getUserContext();
        // The final flag is true only for ENROLLMENT.
        IWebService service = AuthenticationWebServiceFactory.getInstance().verifyTwoFactorContactInfo(
            userContext,
            updatedEmail,
            updatedPhone,
            currentMyChartPassword,
            getWorkflow() == TwoFactorWorkflow.ENROLLMENT
        );

        // A null response is treated as a generic failure, a successful response leads to a
        // reload, and any other response shows its own error.
        service.setCompleteListener((OnWebServiceCompleteListener<VerifyTwoFactorContactInfoResponse>) response -> {
            if (response == null) {
                onVerificationFailed(null);
                return;
            }

            if (response.wasSuccessful()) {
                // Verification passed, reload the two-factor information.
                reloadTwoFactorInformation();
                return;
            }

            onVerificationFailed(response);
        });

        service.setErrorListener(errorBundle -> {
            onVerificationFailed(null);
        });

        // The loading view stays up through the reload, because fetchTwoFactorInformation shows it
        // again and only its completion or error hides it.
        loadingView.setVisibility(View.VISIBLE);
        service.run();
    }

    /**
     * Refetches the two-factor information from the endpoint.
     */
    private void reloadTwoFactorInformation() {
        // Fetching again makes the next screen use the data the server now holds rather than the
        // values that were just submitted.
        fetchTwoFactorInformation();
    }

    /**
     * Launches the enrollment workflow.
     */
    private void launchEnrollment() {
        // Without a host there is nowhere to launch the onboarding screen, so the press does
        // nothing.
        if (host == null) {
            return;
        }

        // initialize the two-factor onboarding fragment and launch it
        TwoFactorOnboardingFragment onboardingFragment = TwoFactorOnboardingFragment.newInstance(
            getUserContext(),
            TwoFactorWorkflow.ENROLLMENT,
            getTwoFactorInformation()
        );
        // A drilldown navigation pushes the onboarding screen on top of this one.
        host.launchComponentFragment(onboardingFragment, NavigationType.DRILLDOWN);
    }

    /**
     * Launches the next workflow based on the selected two-factor workflow.
     */
    private void launchNextWorkflow() {
        // Without a host or information nothing launches; the loading view has already been
        // hidden, so the user stays on this form.
        if (host == null || getTwoFactorInformation() == null) {
            return;
        }

        // TwoFactorHelper picks the fragment from the workflow and the freshly loaded information.
        Fragment fragment = TwoFactorHelper.createFragment(getUserContext(), getWorkflow(), getTwoFactorInformation());

        host.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Only the host is captured here.
        if (context instanceof IComponentHost) {
            host = (IComponentHost)context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
            R.layout.wp_two_factor_verify_information_fragment,
            container,
            false
        );
        SystemBarsUtils.applyEdgeToEdgePaddingAll(view);

        titleTextView = view.findViewById(R.id.wp_title_text_view);
        instructionsTextView = view.findViewById(R.id.wp_instructions_text_view);
        onboardingButton = view.findViewById(R.id.wp_two_factor_onboarding_button);
        promptTextView = view.findViewById(R.id.wp_prompt_text_view);
        emailEditText = view.findViewById(R.id.wp_email_edit_text);
        phoneEditText = view.findViewById(R.id.wp_phone_edit_text);
        passwordEditText = view.findViewById(R.id.wp_password_edit_text);
        continueButton = view.findViewById(R.id.wp_continue_button);
        loadingView = view.findViewById(R.id.wp_loading_view);

        // The views must be found before these calls. populateFields fills them before the
        // watchers are added, and the button state is first computed in onResume.
        populateFields();
        setupListeners();
        addTextWatchers();
        applyThemeBackground(view);

        // Channels that are not configured hide their fields. The later rules can hide more, and
        // no rule shows a field again.
        if (getTwoFactorInformation() != null) {
            if (!getTwoFactorInformation().isEmailDeliveryConfigured()){
                emailEditText.setVisibility(View.GONE);
            }
            if (!getTwoFactorInformation().isSMSDeliveryConfigured()) {
                phoneEditText.setVisibility(View.GONE);
            }
        }

        // Post-login workflows hide the title and the onboarding button, the only way into the
        // enrollment screen.
        if (getWorkflow().isPostLoginWorkflow()) {
            // Hide the title and the onboarding button in post-login workflows.
            titleTextView.setVisibility(View.GONE);
            onboardingButton.setVisibility(View.GONE);
        }

        boolean demographicsEndpointAvailable = getTwoFactorInformation() != null && getTwoFactorInformation().canUpdateDemographics(getUserContext());
        // OPT_OUT, or no demographics, hides both contact fields, matching isFormValid, which then
        // asks only for the password.
        if (getWorkflow() == TwoFactorWorkflow.OPT_OUT || !demographicsEndpointAvailable) {
            // Only the password is needed, so hide the contact fields
            emailEditText.setVisibility(View.GONE);
            phoneEditText.setVisibility(View.GONE);
        }

        // ENROLLMENT hides the password field, matching isFormValid, which lets a blank password
        // pass for that workflow.
        if (getWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            // Password isn't required for enrollment
            passwordEditText.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        // The Onboarding component API may not be registered, in which case the lookup gives null
        // and nothing is hidden.
        IOnboardingComponentAPI onboardingAPI = (IOnboardingComponentAPI) ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);

        // requireContext is called before super.onDetach, while the fragment is still attached to
        // its context.
        Optional.ofNullable(onboardingAPI).ifPresent(api -> api.hideOnboardingLoadingIndicator(requireContext()));

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The password is cleared every time the fragment resumes, so it is never kept across a
        // trip away from the screen, and the continue button is recomputed to match.
        clearPasswordField();
        updateContinueButtonState();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Announce the instructions text for accessibility
        announceForAccessibility(instructionsTextView);
    }

    /**
     * Sends a focus accessibility event for the view after a slight delay
     */
    private void announceForAccessibility(View view) {
        if (getView() == null) {
            return;
        }
        // The 500 ms delay lets the view settle before focus is reported to accessibility
        // services.
        getView().postDelayed(() -> {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }, 500);
    }

    /**
     * Applies the branded theme background to the current background
     * @param view The current view
     */
    private void applyThemeBackground(View view) {
        // The branded background applies only when a user context, an organization, a theme and a
        // post-login workflow are all present; otherwise the layout's own background stays.
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();
            // Apply the branded theme color to the background
            if (theme != null && getWorkflow().isPostLoginWorkflow()) {
                view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
    }
}
