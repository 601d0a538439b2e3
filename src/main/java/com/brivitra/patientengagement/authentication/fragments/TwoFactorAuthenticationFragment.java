/*
 * Shows the screen where a user types a two-factor code, sends that code for checking, and can ask
 * for the code again. Every setting comes from the argument bundle built by newInstance and is
 * read again on each access. The hosting context supplies navigation and the finish callback. On
 * first creation the fragment may set sendCodeOnStart so that onStart requests one code delivery;
 * submitCode then picks one of two verification services, and the response leads to the success
 * path (animation, then the opt-in confirmation or the listener) or the failure path (input reset,
 * error message, failure animation). A transparent overlay and the loading view block touches
 * while requests or animations run.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.AuthenticationWebServiceFactory;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.TwoFactorExemptionButton;
import com.brivitra.patientengagement.authentication.enums.TwoFactorAuthenticationStatus;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryStatus;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorFlowListener;
import com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.TrustedDevice;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.Optional;

/**
 * A fragment that is shown when a user needs to provide a two factor authentication code.
 */
public class TwoFactorAuthenticationFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and the getters below, which read them
     * back on every call.
     */
    private static final String ARG_USERCONTEXT = "userContext";
    private static final String ARG_DELIVERY_METHOD = "deliveryMethod";
    private static final String ARG_TWOFACTOR_WORKFLOW = "twoFactorWorkflow";
    private static final String ARG_TWOFACTOR_INFO = "twoFactorInformation";

    private MyChartTextView titleTextView;
    private GifView gifView;
    private MyChartTextView instructionsTextView;
    private CoreButton onboardingButton;
    private MyChartTextView promptTextView;
    private EditText codeEditText;
    private ViewGroup trustDeviceContainer;
    private SwitchCompat trustDeviceSwitch;
    private MyChartTextView trustDeviceTextView;
    private CoreButton authenticateCodeButton;
    private MyChartTextView resendCodeTextView;
    private CoreButton resendCodeButton;
    private TwoFactorExemptionButton exemptionButton;
    private View loadingView;

    /**
     * Transparent view that blocks touches, added to the root by showOverlay; it is non-null
     * exactly while it is attached, so showOverlay skips a second add and removeOverlay skips when
     * there is nothing to remove.
     */
    private View overlayView;

    /**
     * Both are set in onAttach only when the attached context implements the matching interface,
     * so either may stay null and every use checks first.
     */
    private IComponentHost componentHost;
    private TwoFactorFlowListener listener;

    /**
     * Set once in onCreate on first creation and cleared by onStart after the first delivery
     * request, so later restarts do not send another code.
     */
    private boolean sendCodeOnStart;
    /**
     * True while an opt-in confirmation launch is waiting for the host to accept fragment
     * transactions; onStart retries the launch while it is set.
     */
    private boolean pendingFragmentLaunch;

    /**
     * Reads the delivery method from the arguments and falls back to None when the bundle, the key
     * or the stored value is missing, so callers never get null and switches land in their default
     * branch.
     */
    private TwoFactorDeliveryMethod getDeliveryMethod() {
        if (getArguments() != null && getArguments().containsKey(ARG_DELIVERY_METHOD)) {
            TwoFactorDeliveryMethod deliveryMethod = (TwoFactorDeliveryMethod) getArguments().getSerializable(ARG_DELIVERY_METHOD);
            if (deliveryMethod != null) {
                return deliveryMethod;
            }
        }
        return TwoFactorDeliveryMethod.None;
    }

    /**
     * Same pattern as getDeliveryMethod, with UNKNOWN as the fallback workflow.
     */
    private TwoFactorWorkflow getTwoFactorWorkflow() {
        if (getArguments() != null && getArguments().containsKey(ARG_TWOFACTOR_WORKFLOW)) {
            TwoFactorWorkflow twoFactorWorkflow = (TwoFactorWorkflow) getArguments().getSerializable(ARG_TWOFACTOR_WORKFLOW);
            if(twoFactorWorkflow != null) {
                return twoFactorWorkflow;
            }
        }
        return TwoFactorWorkflow.UNKNOWN;
    }

    /**
     * Returns the stored information object or null; each caller checks for null before use.
     */
    @Nullable TwoFactorInformation getTwoFactorInformation() {
        if (getArguments() != null && getArguments().containsKey(ARG_TWOFACTOR_WORKFLOW)) {
            return (TwoFactorInformation) getArguments().getSerializable(ARG_TWOFACTOR_INFO);
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast only when it implements each interface; a context that implements
        // neither leaves navigation and completion callbacks unavailable.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
        if (context instanceof TwoFactorFlowListener) {
            listener = (TwoFactorFlowListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so a fragment recreated from saved state does not request a
        // fresh code.
        if (savedInstanceState == null) {
            final IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication,IAuthenticationComponentAPI.class);
            // A code is sent automatically for any non-TOTP method when the session is headless or
            // the workflow is anything other than LOGIN_WITHOUT_DELIVERY_SELECTION. For example,
            // SMS in that workflow outside headless auth sends nothing until the user taps resend,
            // while Email in OPT_IN sends at start.
            if (getDeliveryMethod() != TwoFactorDeliveryMethod.TOTP && ((authenticationComponentAPI != null && authenticationComponentAPI.isCurrentSessionHeadlessAuth()) || getTwoFactorWorkflow() != TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION)) {
                sendCodeOnStart = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_two_factor_authentication_fragment, container, false);

        SystemBarsUtils.applyEdgeToEdgePaddingAll(rootView);

        titleTextView = rootView.findViewById(R.id.wp_title_text_view);
        gifView = rootView.findViewById(R.id.wp_gif_view);
        instructionsTextView = rootView.findViewById(R.id.wp_instructions_text_view);
        onboardingButton = rootView.findViewById(R.id.wp_two_factor_onboarding_button);
        promptTextView = rootView.findViewById(R.id.wp_prompt_text_view);
        codeEditText = rootView.findViewById(R.id.wp_code_edit_text);
        trustDeviceContainer = rootView.findViewById(R.id.wp_trust_device_switch_container);
        trustDeviceSwitch = rootView.findViewById(R.id.wp_trust_device_switch);
        trustDeviceTextView = rootView.findViewById(R.id.wp_trust_device_text_view);
        authenticateCodeButton = rootView.findViewById(R.id.wp_authenticate_code_button);
        resendCodeTextView = rootView.findViewById(R.id.wp_resend_code_text_view);
        resendCodeButton = rootView.findViewById(R.id.wp_resend_code_button);
        exemptionButton = rootView.findViewById(R.id.wp_two_factor_exemption_button);
        loadingView = rootView.findViewById(R.id.wp_loading_view);

        // These calls must follow the view lookups above, since each one uses those fields;
        // resetCodeInput then leaves the submit button disabled until a code is typed.
        populateText();
        setupListeners();
        addCodeTextWatcher();
        applyBranding(rootView);

        resetCodeInput();

        // The trust switch starts on when trusting the device is allowed for this workflow;
        // otherwise its whole container is hidden, and submitCode checks the same condition again
        // before it reads the switch.
        if (getTwoFactorInformation() != null && getTwoFactorInformation().canTrustDevice(getTwoFactorWorkflow())) {
            trustDeviceSwitch.setChecked(true);
        } else {
            trustDeviceContainer.setVisibility(View.GONE);
        }

        // Post-login workflows drop the title and the onboarding entry point.
        if(getTwoFactorWorkflow().isPostLoginWorkflow()){
            titleTextView.setVisibility(View.GONE);
            onboardingButton.setVisibility(View.GONE);
        }

        // TOTP codes are not delivered, so the resend controls are hidden; sendCode also refuses
        // TOTP.
        if (getDeliveryMethod() == TwoFactorDeliveryMethod.TOTP) {
            resendCodeTextView.setVisibility(View.GONE);
            resendCodeButton.setVisibility(View.GONE);
        }

        //preload gifs
        gifView.preloadGifResources(new int[]{R.raw.wp_two_factor_icon_initial_state,
                R.raw.wp_two_factor_icon_animated_failure,
                R.raw.wp_two_factor_icon_animated_success});

        // Starts on the idle icon; playStatusAnimation later swaps in the success or failure
        // animation.
        gifView.playGifResource(R.raw.wp_two_factor_icon_initial_state, 0);

        return rootView;
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach so requireContext still has an attached context; the
        // onboarding loading indicator is hidden only when that component is registered.
        Optional.ofNullable((IOnboardingComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class))
                .ifPresent(iOnboardingComponentAPI -> iOnboardingComponentAPI.hideOnboardingLoadingIndicator(requireContext()));
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Retries an opt-in confirmation launch that could not be committed earlier because the
        // host was not accepting transactions.
        if (pendingFragmentLaunch) {
            launchOptInFragment();
        }

        // The automatic send happens at most once. Focus then goes to the instructions that name
        // where the code was sent; otherwise it goes to the title.
        if (sendCodeOnStart) {
            sendCode(false);
            sendCodeOnStart = false;
            postAccessibilityFocus(instructionsTextView);
        } else {
            postAccessibilityFocus(titleTextView);
        }
    }

    /**
     * Pairs the touch-blocking overlay with the loading view; hideLoadingView undoes both.
     */
    void showLoadingView() {
        showOverlay();
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideLoadingView() {
        removeOverlay();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The user context is stored as a parcelable, unlike the other arguments, which are
     * serializable; returns null when it is absent.
     */
    @Nullable UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey(ARG_USERCONTEXT)) {
            return getArguments().getParcelable(ARG_USERCONTEXT);
        }
        return null;
    }

    @Nullable TwoFactorExemptionButton getExemptionButton() {
        return exemptionButton;
    }

    @Nullable TwoFactorFlowListener getListener() {
        return listener;
    }

    /**
     * Create a new instance of the fragment.
     *
     * @param userContext        the MyChart user context
     * @param deliveryMethod     the two factor delivery method
     * @param twoFactorWorkflow  the two factor workflow
     * @param twoFactorInformation the information associated to the two factor request
     * @return the fragment instance
     */
    public static TwoFactorAuthenticationFragment newInstance(UserContext userContext, TwoFactorDeliveryMethod deliveryMethod, TwoFactorWorkflow twoFactorWorkflow, TwoFactorInformation twoFactorInformation) {
        // All four values go into the argument bundle rather than into fields, so the framework
        // restores them when it recreates the fragment.
        TwoFactorAuthenticationFragment fragment = new TwoFactorAuthenticationFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USERCONTEXT, userContext);
        args.putSerializable(ARG_DELIVERY_METHOD, deliveryMethod);
        args.putSerializable(ARG_TWOFACTOR_WORKFLOW, twoFactorWorkflow);
        args.putSerializable(ARG_TWOFACTOR_INFO, twoFactorInformation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the input to its empty state: cleared text, the 24dp size used for empty input, and
     * a disabled submit button; used at start and after each failed attempt.
     */
    private void resetCodeInput() {
        codeEditText.setText("");
        codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        authenticateCodeButton.setDisabled(true);
    }

    private void populateText() {
        titleTextView.setText(R.string.wp_two_factor_authentication_title);
        // The host title matches the on-screen title when a host is attached.
        if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_authentication_title));
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        String bodyString = "";
        switch (getDeliveryMethod()) {
            case Email:
                if (getTwoFactorInformation() != null) {
                    bodyString = getTwoFactorInformation().getEmailAddressForDisplay(getTwoFactorWorkflow());
                }
                if (!StringUtils.isNullOrWhiteSpace(bodyString)) {
                    sb.append(getString(R.string.wp_two_factor_authentication_instructions_with_receiving_location, bodyString));
                    int startIndex = sb.length() - bodyString.length() - 1;
                    int endIndex = sb.length() - 1;
                    sb.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Without a display address the generic email instruction is used.
                    sb.append(getString(R.string.wp_two_factor_authentication_instructions_email));
                }
                break;
            case SMS:
                if (getTwoFactorInformation() != null) {
                    bodyString = getTwoFactorInformation().getPhoneNumberForDisplay(getTwoFactorWorkflow());
                }
                if (!StringUtils.isNullOrWhiteSpace(bodyString)) {
                    sb.append(getString(R.string.wp_two_factor_authentication_instructions_with_receiving_location, bodyString));
                    // Same span arithmetic as the email case, applied to the display phone number.
                    int startIndex = sb.length() - bodyString.length() - 1;
                    int endIndex = sb.length() - 1;
                    sb.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    sb.append(getString(R.string.wp_two_factor_authentication_instructions_sms));
                }
                break;
            case TOTP:
                sb.append(getString(R.string.wp_two_factor_authentication_instructions_totp));
                break;
            // Other methods, such as None, leave the instructions empty.
            default:
                break;
        }
        instructionsTextView.setText(sb);

        onboardingButton.setText(R.string.wp_two_factor_onboarding_button);
        promptTextView.setText(R.string.wp_two_factor_authentication_prompt);
        codeEditText.setHint(R.string.wp_two_factor_code_entry_hint);
        trustDeviceTextView.setText(R.string.wp_two_factor_trust_device_switch_label);
        authenticateCodeButton.setText(R.string.wp_two_factor_authenticate_code_button);
        resendCodeTextView.setText(R.string.wp_two_factor_resend_code_label);
        resendCodeButton.setText(getString(R.string.wp_two_factor_resend_code_button));
    }

    private void setupListeners() {
        onboardingButton.setOnClickListener(v -> launchOnboarding());

        authenticateCodeButton.setOnClickListener(v -> submitCode());

        resendCodeButton.setOnClickListener(v -> resendCode());

        // Consumes every touch on the loading view so taps do not reach the controls beneath it
        // while a request runs.
        loadingView.setOnTouchListener((v, event) -> true);

        // The binder receives this fragment to wire up the exemption button, so it must run after
        // exemptionButton has been looked up.
        TwoFactorExemptionBinder.bindExemptionButton(this, requireContext());
    }

    private void launchOnboarding() {
        // Without a host there is nowhere to push the onboarding screen, so the tap does nothing.
        if (componentHost == null) {
            return;
        }

        TwoFactorOnboardingFragment onboardingFragment = TwoFactorOnboardingFragment.newInstance(getUserContext(), getTwoFactorWorkflow(), getTwoFactorInformation());

        componentHost.launchComponentFragment(onboardingFragment, NavigationType.DRILLDOWN);
    }

    private void launchOptInFragment() {
        if (componentHost != null) {
            // The flag is raised before the commit check and cleared only when the launch goes
            // through, so a host that cannot commit yet leaves it set for onStart to retry. A null
            // host changes nothing.
            pendingFragmentLaunch = true;
            final TwoFactorOptInConfirmationFragment optInFragment = TwoFactorOptInConfirmationFragment.newInstance(getUserContext(), getTwoFactorWorkflow());
            final boolean canCommitFragmentTransactions = componentHost.canCommitFragmentTransactions();
            if (canCommitFragmentTransactions) {
                componentHost.launchComponentFragment(optInFragment, NavigationType.REPLACEMENT);
                pendingFragmentLaunch = false;
            }
        }
    }

    private void submitCode() {
        @Nullable Editable codeEditTextText = codeEditText.getText();
        UserContext userContext = getUserContext();
        // Submitting needs the typed text and a user; without either the tap is ignored and no
        // loading view appears.
        if (codeEditTextText == null || userContext == null || userContext.getUser() == null) {
            return;
        }

        // Surrounding whitespace is trimmed, so " 123456 " is sent as "123456".
        String code = codeEditTextText.toString().trim();

        // Trusting the device needs both the workflow to allow it and the switch to be on; when
        // the switch's container was hidden, the first checks already give false.
        boolean trustDevice = getTwoFactorInformation() != null &&
                getTwoFactorInformation().canTrustDevice(getTwoFactorWorkflow()) &&
                trustDeviceSwitch.isChecked();

        userContext = getUserContext();

        TrustedDevice trustedDeviceInfo = new TrustedDevice(userContext.getUser());

        boolean useTotp = getDeliveryMethod() == TwoFactorDeliveryMethod.TOTP;
        boolean authenticatingForPostLogin = getTwoFactorWorkflow().isPostLoginWorkflow();

        IWebService webService;

        // Headless auth counts as false when the authentication component is not registered.
        boolean isHeadlessAuth = Optional.ofNullable((IAuthenticationComponentAPI) ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class))
                .map(IAuthenticationComponentAPI::isCurrentSessionHeadlessAuth)
                .orElse(false);

        // The generic session service handles headless sessions, non-login workflows and every
        // TOTP code, and it also receives the TOTP and post-login flags. Only a non-headless login
        // workflow with a non-TOTP code uses the login-specific service. For example, an SMS code
        // at login outside headless auth goes to authenticateLoginTwoFactorCode.
        if (isHeadlessAuth || !getTwoFactorWorkflow().isLoginWorkflow() || getDeliveryMethod() == TwoFactorDeliveryMethod.TOTP) {
            webService = AuthenticationWebServiceFactory.getInstance().authenticateTwoFactorCode(userContext, code, useTotp, authenticatingForPostLogin, trustDevice, trustedDeviceInfo);
        } else {
            webService = AuthenticationWebServiceFactory.getInstance().authenticateLoginTwoFactorCode(userContext, code, trustDevice, trustedDeviceInfo);
        }

        webService.setCompleteListener((OnWebServiceCompleteListener<AuthenticateTwoFactorCodeResponse>) response -> {
            // The response may arrive after the fragment has detached; with no context, all UI
            // work is skipped.
            if (getContext() == null) {
                return;
            }

            // A missing response is handled as a failure with the Unknown status.
            if (response == null) {
                handleAuthFailure(TwoFactorAuthenticationStatus.Unknown);
                return;
            }

            final TwoFactorAuthenticationStatus twoFactorAuthenticationStatus = response.getAuthenticationStatus();
            if (twoFactorAuthenticationStatus == TwoFactorAuthenticationStatus.Success) {
                handleAuthSuccess(twoFactorAuthenticationStatus);
            } else {
                handleAuthFailure(twoFactorAuthenticationStatus);
            }
        });

        webService.setErrorListener(e -> {
            if (getContext() == null) {
                return;
            }

            handleAuthFailure(TwoFactorAuthenticationStatus.Unknown);
        });

        // Shown only after both listeners are registered; each result path hides it again.
        loadingView.setVisibility(View.VISIBLE);

        webService.run();
    }

    private void handleAuthSuccess(TwoFactorAuthenticationStatus authStatus) {
        // Hides the keyboard and announces success for screen readers before the success
        // animation.
        loadingView.setVisibility(View.GONE);

        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        if (getContext() != null) {
            AccessibilityUtil.announceWithTalkBack(
                    getContext(),
                    R.string.wp_two_factor_authentication_success_accessibility_announcement
            );
        }

        // The overlay blocks taps while the success animation plays; this path never removes it.
        showOverlay();
        playStatusAnimation(authStatus, () -> {
            // After the animation delay, opt-in and opt-out continue to the confirmation screen;
            // other workflows report completion to the listener with (true, false).
            if (getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_IN || getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_OUT) {
                launchOptInFragment();
            } else if (listener != null) {
                listener.onTwoFactorAuthenticationFinished(true , false);
            }
        });
    }

    private void handleAuthFailure(TwoFactorAuthenticationStatus authStatus) {
        // Clears the rejected code and disables submit, then hides the loading view, shows the
        // error, vibrates and plays the failure animation with no follow-up task, so the user
        // stays here to try again.
        resetCodeInput();
        loadingView.setVisibility(View.GONE);

        showStatusError(authStatus);

        if (getView() != null) {
            // FLAG_IGNORE_GLOBAL_SETTING asks for the vibration even when the system haptic
            // setting is off.
            getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }

        playStatusAnimation(authStatus, null);
    }

    private void showStatusError(TwoFactorAuthenticationStatus status) {
        String title = status.getTitleForErrorMessage(getContext());
        String message = status.getErrorMessage(getContext(), getTwoFactorWorkflow());

        // These two statuses end the flow through an alert whose OK button calls exitFlow; every
        // other status is shown as a long error toast and the user stays on this screen.
        if (status == TwoFactorAuthenticationStatus.AccountDisabled ||
                status == TwoFactorAuthenticationStatus.MustLogout) {

            AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.makeAlertFragment(
                    getContext(),
                    getUserContext(),
                    title,
                    message,
                    false
            );

            alertDialogFragment.addOKButton(getContext(), (dialog, which) -> exitFlow());

            // When the host cannot show the alert now, exitFlow runs at once and the message is
            // not shown.
            if (componentHost != null && componentHost.canCommitFragmentTransactions()) {
                componentHost.launchComponentFragment(alertDialogFragment, NavigationType.ALERT);
            } else {
                exitFlow();
            }
        } else {
            ToastUtil.makeErrorText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    private void playStatusAnimation(TwoFactorAuthenticationStatus authStatus, final Runnable completionTask) {
        int gifResource;
        // Any status other than Success, including Unknown, plays the failure animation.
        if (authStatus == TwoFactorAuthenticationStatus.Success) {
            gifResource = R.raw.wp_two_factor_icon_animated_success;
        } else {
            gifResource = R.raw.wp_two_factor_icon_animated_failure;
        }

        gifView.playGifResource(gifResource, 0);

        // When a completion task is given, it runs on the main thread 1330 ms after the animation
        // starts; a null task means no follow-up.
        if (completionTask != null) {
            int animationDuration = 1330;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(completionTask, animationDuration);
        }
    }

    private void resendCode() {
        // The button stays disabled until showResendConfirmation or showSendCodeFailure enables it
        // again, which keeps resend requests from overlapping.
        resendCodeButton.setDisabled(true);
        sendCode(true/*isResend*/);
    }

    private void sendCode(final boolean isResend) {
        final IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        final IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        // Delivery needs the application and reference components, a user context with a user, and
        // a non-TOTP method; otherwise nothing is sent and no listener runs.
        if (applicationComponentAPI == null || myChartRefComponentAPI == null || getUserContext() == null || getUserContext().getUser() == null || getDeliveryMethod() == TwoFactorDeliveryMethod.TOTP) {
            return;
        }

        final UserContext userContext = getUserContext();
        final IPEUser user = userContext.getUser();

        final String applicationId = applicationComponentAPI.getApplicationId();
        final IWebService swapOutIWebService;

        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        // Java binds && tighter than ||, so this reads as (component present and headless) or a
        // workflow that is not a login workflow; a non-headless login workflow falls through to
        // the device-based request.
        if (authenticationComponentAPI != null && authenticationComponentAPI.isCurrentSessionHeadlessAuth() || !getTwoFactorWorkflow().isLoginWorkflow()) {
            // Headless auth and non-login workflows send the workflow instead of a device identifier
            swapOutIWebService = AuthenticationWebServiceFactory.getInstance().deliverTwoFactorCodeForSession(
                    userContext,
                    getDeliveryMethod(),
                    applicationId,
                    isResend,
                    getTwoFactorWorkflow());
        } else {
            // Login deliveries identify the device by an ID derived from the user.
            final String deviceIdentifier = DeviceUtil.getID(user);
            swapOutIWebService = AuthenticationWebServiceFactory.getInstance().deliverTwoFactorCodeForDevice(
                    userContext,
                    getDeliveryMethod(),
                    applicationId,
                    deviceIdentifier,
                    isResend);
        }

        swapOutIWebService.setCompleteListener((OnWebServiceCompleteListener<DeliverTwoFactorCodeResponse>) response -> {
            if (getContext() == null) {
                return;
            }

            if (response == null) {
                showSendCodeFailure();
                return;
            }

            // Only CodeDelivered counts as success. A successful first send stays silent, a
            // successful resend shows a confirmation, and any other status shows the failure
            // message.
            final boolean hasCompletedDeliveryRequest = response.getDeliveryStatus() == TwoFactorDeliveryStatus.CodeDelivered;
            if (hasCompletedDeliveryRequest) {
                if (isResend) {
                    showResendConfirmation();
                }
            } else {
                showSendCodeFailure();
            }
        });

        // Transport errors get the same failure handling as a status other than CodeDelivered.
        swapOutIWebService.setErrorListener(e -> {
            if (getContext() == null) {
                return;
            }

            showSendCodeFailure();
        });

        swapOutIWebService.run();
    }

    /**
     * Builds the resend confirmation with the display address or phone when one is available and
     * falls back to a generic message for each method; the resend button is enabled again
     * afterwards.
     */
    private void showResendConfirmation() {
        String formattedResendCodeConfirmationMessage = "";

        switch (getDeliveryMethod()) {
            case Email:
                String email = "";
                if (getTwoFactorInformation() != null) {
                    email = getTwoFactorInformation().getEmailAddressForDisplay(getTwoFactorWorkflow());
                }

                if (!StringUtils.isNullOrWhiteSpace(email)) {
                    formattedResendCodeConfirmationMessage = getString(R.string.wp_two_factor_resend_code_confirmation_with_receiving_location, email);
                } else {
                    formattedResendCodeConfirmationMessage = getString(R.string.wp_two_factor_resend_code_confirmation_email);
                }
                break;
            case SMS:
                String phone = "";
                if (getTwoFactorInformation() != null) {
                    phone = getTwoFactorInformation().getPhoneNumberForDisplay(getTwoFactorWorkflow());
                }

                if (!StringUtils.isNullOrWhiteSpace(phone)) {
                    formattedResendCodeConfirmationMessage = getString(R.string.wp_two_factor_resend_code_confirmation_with_receiving_location, phone);
                } else {
                    formattedResendCodeConfirmationMessage = getString(R.string.wp_two_factor_resend_code_confirmation_sms);
                }
                break;
            default:
                break;
        }

        ToastUtil.makeText(getContext(), formattedResendCodeConfirmationMessage, Toast.LENGTH_LONG).show();
        resendCodeButton.setDisabled(false);
    }

    private void showSendCodeFailure() {
        // Moves screen-reader focus to the resend button so the user can retry.
        postAccessibilityFocus(resendCodeButton);

        // The error toast appears only when the organization has a non-blank brand name; the
        // resend button is enabled again in every case.
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            String brandName = getUserContext().getOrganization().getMyChartBrandName();
            if (!StringUtils.isNullOrWhiteSpace(brandName)) {
                String message = getString(R.string.wp_two_factor_error_send_code_failure);
                ToastUtil.makeErrorText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        resendCodeButton.setDisabled(false);
    }

    private void applyBranding(View rootView) {
        // Without an organization the default styling stays.
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme orgTheme = getUserContext().getOrganization().getTheme();
        if (orgTheme != null) {
            // The switch takes the organization's tint color; post-login workflows also take its
            // background color.
            UiUtil.applyColorToSwitch(trustDeviceSwitch, orgTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

            if (getTwoFactorWorkflow().isPostLoginWorkflow()) {
                rootView.setBackgroundColor(orgTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

                // The edit text's parent is cast to a View and given the white code-entry
                // background drawable.
                View codeEditTextContainer = (View) codeEditText.getParent();
                codeEditTextContainer.setBackgroundResource(R.drawable.wp_two_factor_code_entry_background_white);

            }
        }
    }

    private void addCodeTextWatcher() {
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty. Example: "   " keeps submit disabled at
                // 24dp, while "4" enables it and enlarges the text to 30dp.
                boolean isInputNullOrEmpty = StringUtils.isNullOrWhiteSpace(s);
                authenticateCodeButton.setDisabled(isInputNullOrEmpty);

                int textSize;
                if (isInputNullOrEmpty) {
                    textSize = 24;
                } else {
                    textSize = 30;
                }
                codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Posts a TYPE_VIEW_FOCUSED event for the given view through the root view, 500 ms later;
     * nothing is sent before the root view exists.
     */
    private void postAccessibilityFocus(final View view) {
        if (getView() == null) {
            return;
        }

        // send the focus event after a short delay
        getView().postDelayed(() -> view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED), 500);
    }

    private void showOverlay() {
        // A second call while the overlay exists does nothing, as does a call before the view
        // exists.
        if (overlayView != null || getView() == null) {
            return;
        }

        // The clickable full-size view is added as the root's last child, so it sits above the
        // other children and takes their touches; the root must be a ViewGroup for the cast.
        overlayView = new View(getContext());
        overlayView.setClickable(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) getView()).addView(overlayView, params);
    }

    private void removeOverlay() {
        if (overlayView == null || getView() == null) {
            return;
        }
        ((ViewGroup) getView()).removeView(overlayView);
        // Clearing the reference after removal lets a later showOverlay add a new overlay.
        overlayView = null;
    }

    private void exitFlow() {
        // Opt-in and opt-out flows close the activity with result code 10001; other workflows
        // report an unsuccessful finish, (false, false), to the listener when one is attached.
        if (getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_IN || getTwoFactorWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            if (getActivity() != null) {
                getActivity().setResult(10001);
                getActivity().finish();
            }
        } else if (listener != null) {
            listener.onTwoFactorAuthenticationFinished(false, false);
        }
    }
}
