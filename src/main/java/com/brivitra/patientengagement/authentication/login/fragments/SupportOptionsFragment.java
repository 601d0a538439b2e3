/*
 * Shows a full-screen dialog of support choices (help pages, phone, email) for one organization
 * before sign-in, with wording that changes when a reportable issue was passed in. The
 * organization id and optional issue come from the fragment arguments. The organization itself is
 * looked up through the activity-scoped LoginLiveModel that onCreate sets up, so every lookup in
 * onCreateView and onStart depends on onCreate having run first. Buttons come from the
 * organization's support features, or from its phonebook FAQ, phone and email entries when it has
 * no features. Each button hands its URI to PreloginDeeplinkManager.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.ReportableIssue;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.SystemInsetsType;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

/**
 * Build through getInstance so the arguments holding the organization id and issue are present;
 * without them getOrganization returns null and no buttons are added.
 */
public class SupportOptionsFragment extends DialogFragment {

    private static final String KEY_ORG_ID = "Org_Id";
    /**
     * Query parameter read from a mail feature's URI that picks the translated or untranslated
     * issue text for the placeholder.
     */
    private static final String KEY_SHOULD_TRANSLATE_DIAGNOSTIC = "shouldtranslatediagnostic";
    private static final String KEY_REPORTABLE_ISSUE_INFO = "ReportableIssue";
    /**
     * Placeholder text inside a mail URI that populateMnemonic replaces with the issue
     * information.
     */
    private static final String mnemonic = "MyChartDiagnosticInfoMnemonic";
    private MyChartTextView _titleView;
    private MyChartTextView _textView;
    private MyChartTextView _subtextView;
    private LinearLayout _supportOptionsContainer;
    private LoginLiveModel _loginModel;
    private View _pseudoStatusBar;

    /**
     * Buttons span the container width less the side margins. The first child gets no top margin
     * and each later one gets the spacing dimension, so with three buttons only the second and
     * third are pushed down.
     */
    private void addSupportOptionButton(View button) {
        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.wp_login_button_margin);
        int interMargin = getResources().getDimensionPixelSize(R.dimen.wp_login_button_spacing);
        int topMargin = _supportOptionsContainer.getChildCount() == 0 ? 0 : interMargin;

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(horizontalMargin, topMargin, horizontalMargin, 0);

        _supportOptionsContainer.addView(button, buttonParams);
    }

    /**
     * Used only by the phonebook fallback. It returns without adding anything if the organization
     * or context is missing, and the click listener is attached after the button is in the
     * container.
     */
    private void addSupportOptionFromUri(LoginFeature uri) {
        OrganizationLogin org = getOrganization();
        if (org == null || getContext() == null) {
            return;
        }
        LoginHelper.populateMissingInfo(getContext(), uri);
        CoreButton button = new CoreButton(requireContext());
        button.setThemeOverride(org.getLoginTheme(requireContext()));
        button.setTone(ButtonTone.NEUTRAL);
        button.setText(uri.getName());
        button.setIcon(uri.getIcon(), true, null);

        addSupportOptionButton(button);

        button.setOnClickListener(view -> handlePreloginDeeplink(uri.getUri()));
    }

    @Nullable
    private IPETheme getDefaultTheme() {
        // Returns null when no application component is registered under the Application key.
        IApplicationComponentAPI applicationComponentAPI = (IApplicationComponentAPI) ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null) {
            return applicationComponentAPI.getDefaultTheme();
        }
        return null;
    }

    /**
     * A null issueInfo is still stored under its key, so getReportableIssue returns null and the
     * plain "get help" wording is shown.
     */
    public static SupportOptionsFragment getInstance(@NonNull String orgId, @Nullable ReportableIssue issueInfo) {
        SupportOptionsFragment fragment = new SupportOptionsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ORG_ID, orgId);
        args.putParcelable(KEY_REPORTABLE_ISSUE_INFO, issueInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * "%26" is an encoded "&". It stays part of the androidappuri value instead of starting a new
     * parameter of the outer epichttp URI. The issue text is appended without further encoding.
     */
    private String getStandardEmailBody() {
        return "%26body=" + SupportOptionsFragmentKt.issueInfoMnemonic(this, false);
    }

    private String getStandardEmailInfo() {
        return getStandardEmailSubject() + getStandardEmailBody();
    }

    /**
     * The subject is the help subject with the brand name, plus " - " and the server-error subject
     * when an issue exists. It is prefixed with "%3F", an encoded "?". Any exception, including a
     * null organization, is printed and yields an empty string, so the link is built without a
     * subject.
     */
    private String getStandardEmailSubject() {
        String subject = getReportableIssue() != null ? " - " + getResources().getString(R.string.wp_login_server_error_email_subject) : "";
        try {
            // String.valueOf(StandardCharsets.UTF_8) gives the charset name "UTF-8" that this
            // URLEncoder.encode overload expects.
            return "%3Fsubject=" + URLEncoder.encode(getResources().getString(R.string.wp_login_email_help_subject, getOrganization().getPhonebookEntry().getMyChartBrandName()) + subject, String.valueOf(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void handlePreloginDeeplink(String uri) {
        PreloginDeeplinkManager.handleDeeplink(getActivity(), getOrganization(), uri);
    }

    /**
     * Null or whitespace gives false and "1" gives true. Anything else uses Boolean.parseBoolean,
     * so "TRUE" is true and "yes" is false.
     */
    private static boolean parseBoolean(String bool) {
        if (StringUtils.isNullOrWhiteSpace(bool)) {
            return false;
        } else if (bool.equals("1")) {
            return true;
        } else {
            return Boolean.parseBoolean(bool);
        }
    }

    private String populateMnemonic(String emailString, boolean shouldTranslateDiagnostic) {
        // replaceAll treats the placeholder as a regular expression. It contains only letters, so
        // it matches literally, and every occurrence in the URI is replaced.
        return emailString.replaceAll(mnemonic, SupportOptionsFragmentKt.issueInfoMnemonic(this, shouldTranslateDiagnostic));
    }

    /**
     * Posts to the root view, so nothing happens before onCreateView has produced a view. The
     * focus event fires half a second later.
     */
    private void setAccessibilityFocus(@NonNull View view) {
        if (getView() == null) {
            return;
        }
        getView().postDelayed(()-> view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED), 500L);
    }

    private void setViewStrings() {

        // With no issue, the secondary text view is hidden, and onStart then moves focus to the
        // subtext instead.
        if (getReportableIssue() == null) {
            _titleView.setText(getResources().getString(R.string.wp_login_get_help_title));
            _textView.setVisibility(View.GONE);
        } else {
            _titleView.setText(getResources().getString(R.string.wp_login_server_error_title));
            String helpText = getResources().getString(R.string.wp_login_server_error_text);
            _textView.setText(helpText);
        }

        // Falls back to an empty brand name when the organization is not resolved yet.
        String orgName = getOrganization() != null ? getOrganization().getPhonebookEntry().getMyChartBrandName() : "";
        String subTextString = getResources().getString(R.string.wp_login_get_help_subtext, orgName);
        _subtextView.setText(subTextString);
    }

    private void setupSupportOptions() {
        // Clearing first keeps a repeat call from duplicating buttons. Views stay empty if the
        // organization or context is missing.
        _supportOptionsContainer.removeAllViews();
        OrganizationLogin organization = getOrganization();
        if (organization == null || getContext() == null) {
            return;
        }
        if (organization.getSupportFeatures().isEmpty()) {
            addPhonebookSupportOptions();
        } else {
            for (LoginFeature supportFeature : organization.getSupportFeatures()) {
                LoginFeature feature = LoginHelper.populateMissingInfo(getContext(), supportFeature);
                // For mail features, the standard subject and body are appended only when the URI
                // has neither a body nor a subject parameter. The placeholder is then replaced
                // across the whole URI either way. For example, a URI with only a body keeps that
                // body, and the placeholder inside it becomes the issue text, translated if the
                // flag is "1" or "true".
                if (feature.getAppUriType() == LoginFeature.AppUriType.Mail) {
                    Map<String, String> queryParameters = feature.getNativeAppUriQueryParameters();
                    boolean shouldTranslateDiagnostic = parseBoolean(queryParameters.getOrDefault(KEY_SHOULD_TRANSLATE_DIAGNOSTIC, "false"));
                    if (!queryParameters.containsKey("body") && !queryParameters.containsKey("subject")) {
                        feature.setUri(feature.getUri() + this.getStandardEmailInfo());
                    }
                    feature.setUri(populateMnemonic(feature.getUri(), shouldTranslateDiagnostic));
                }
                CoreButton button = new CoreButton(requireContext());

                final Context context = requireContext();
                button.setTone(ButtonTone.NEUTRAL);
                button.setThemeOverride(organization.getLoginTheme(context));
                String buttonText = feature.getName();
                // Only phone labels go through getBidiString; other labels use the feature name as
                // is.
                if (feature.getAppUriType() == LoginFeature.AppUriType.Phone) {
                    buttonText = StringUtils.getBidiString(buttonText);
                }
                button.setText(buttonText);

                // Prefers the icon resolved with the context and falls back to the feature's plain
                // icon.
                if (feature.getIcon(context) != null) {
                    button.setIcon(feature.getIcon(context), true, null);
                } else {
                    button.setIcon(feature.getIcon(), true, null);
                }

                addSupportOptionButton(button);
                // The listener reads the feature's URI at click time, so it sees the mail rewrites
                // made above.
                button.setOnClickListener(view -> handlePreloginDeeplink(feature.getUri()));
            }
        }
    }

    /**
     * Looked up by id on every call rather than cached. Returns null before onCreate has set the
     * model, or when the arguments or the id key are missing.
     */
    @Nullable
    protected OrganizationLogin getOrganization() {
        if (_loginModel != null && getArguments() != null && getArguments().containsKey(KEY_ORG_ID)) {
            return _loginModel.getOrganization(getArguments().getString(KEY_ORG_ID));
        }
        return null;
    }

    @Nullable
    protected ReportableIssue getReportableIssue() {
        if (getArguments() != null && getArguments().containsKey(KEY_REPORTABLE_ISSUE_INFO)) {
            return getArguments().getParcelable(KEY_REPORTABLE_ISSUE_INFO);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            // Scoping the model to the activity shares its organization list with the activity's
            // other fragments; fetchOrganizations is started here, before any view lookup.
            _loginModel = new ViewModelProvider(getActivity()).get(LoginLiveModel.class);
            _loginModel.fetchOrganizations(getContext(), getActivity());
        }
        int style = DialogFragment.STYLE_NORMAL;
        int theme = android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen;

        // setStyle has to be called before the dialog is created, which is why it sits in
        // onCreate.
        this.setStyle(style, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Hide the dialog's title bar
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before setViewStrings and setupSupportOptions, which write to them.
        // Called with the view not yet bound, those methods would fail on null fields.
        View view = inflater.inflate(R.layout.wp_login_support_option_fragment, container, false);

        _titleView = view.findViewById(R.id.wp_support_options_title);
        _textView = view.findViewById(R.id.wp_support_options_text);
        _subtextView = view.findViewById(R.id.wp_support_options_subtext);
        _supportOptionsContainer = view.findViewById(R.id.wp_support_options_container);
        _pseudoStatusBar = view.findViewById(R.id.wp_sudo_status_bar);
        setViewStrings();
        setupSupportOptions();
        SystemBarsUtils.applyEdgeToEdgePadding(view, true, false, true, false, Collections.singletonList(SystemInsetsType.System));

        // Let the dialog content extend into the short-edge display cutout area
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            android.view.Window window = dialog.getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attrs);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Use the full screen
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // If the organization is missing or its login theme is null, the Optional is empty and
            // the default theme is used. orElse evaluates getDefaultTheme on every call.
            final IPETheme themeToUse = (IPETheme) Optional.ofNullable(getOrganization()).<IPETheme>map(org -> org.getLoginTheme(getContext())).orElse(getDefaultTheme());
            int statusBarColor = themeToUse.getBrandedColor(getContext(), IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
            // Without edge-to-edge, the real status bar gets the branded color and the pseudo bar
            // is hidden. With it, the window draws behind a transparent status bar and the pseudo
            // bar view carries the color.
            if (!SystemBarsUtils.isEdgeToEdgeEnabled()) {
                _pseudoStatusBar.setVisibility(View.GONE);
                window.setStatusBarColor(statusBarColor);
            } else {
                window.setDecorFitsSystemWindows(false);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
                _pseudoStatusBar.setVisibility(View.VISIBLE);
                _pseudoStatusBar.setBackgroundColor(statusBarColor);

                SystemBarsUtils.configureEdgeToEdgeForPseudoStatusBar(requireContext(), _pseudoStatusBar, themeToUse);
            }
        }

        // Falls back to the subtext when the text view was never bound or is not visible.
        setAccessibilityFocus((_textView != null && _textView.getVisibility() == View.VISIBLE) ? _textView : _subtextView);
    }

    /**
     * Adds up to three buttons in the order FAQ, phone, email, each only when its phonebook entry
     * is non-null. Each is wrapped as an epichttp URI: the FAQ as an internal web view URL, and
     * phone and email as native tel: and mailto: links.
     */
    private void addPhonebookSupportOptions() {
        OrganizationLogin organization = getOrganization();
        Context context = getContext();
        if (organization == null || context == null) {
            return;
        }
        String faqUrl = organization.getPhonebookEntry().getFaqUrl();
        if (faqUrl != null) {

            LoginFeature uri = LoginHelper.populateMissingInfoForFAQ(context, new LoginFeature("epichttp://internalwebview?url=" + faqUrl));
            addSupportOptionFromUri(uri);
        }

        String phone = organization.getPhonebookEntry().getSupportPhoneNumber();
        if (phone != null) {
            LoginFeature uri = LoginHelper.populateMissingInfoForPhone(context,new LoginFeature("epichttp://nativeapp?androidappuri=tel:" + phone));
            addSupportOptionFromUri(uri);
        }

        String email = organization.getPhonebookEntry().getSupportEmailAddress();
        if (email != null) {
            // Unlike the feature path, subject and body are always appended here. The body already
            // carries the untranslated issue text, so no placeholder replacement is needed.
            LoginFeature uri = LoginHelper.populateMissingInfoForMail(context, new LoginFeature("epichttp://nativeapp?androidappuri=mailto:" + email + getStandardEmailSubject() + getStandardEmailBody()));
            addSupportOptionFromUri(uri);
        }
    }

}
