/*
 * Shows a form that enrolls the current patient in paperless billing, or cancels an existing
 * enrollment, and sends the choice to PaperlessWebService. loadSettings fetches the signup
 * settings, and its success callback stores them, derives alreadySignedUp from the returned
 * status, marks them loaded and calls populateViews. populateViews shows the sections the settings
 * enable and wires listeners through setUpListeners. Each input listener runs validateForm
 * silently and uses the result to set the button's pseudo-enabled state; a click validates again
 * with alerts and, if the form passes, submitSignup builds the XML request through buildRequest.
 * On a successful update the activity returns a result intent, drops the patient's cached alerts,
 * reloads web views, shows a toast and finishes.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertCache;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.EmailValidator;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.XmlRequestBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

/**
 * An activity that lets the user sign up for or cancel paperless billing.
 */
public class PaperlessSignupActivity extends TitledMyChartActivity {
    /**
     * Security point strings of the paperless statements feature, computed once when the class
     * loads and wrapped unmodifiable so the shared set cannot be altered through this field.
     */
    private static final Set securityPoints;
    static {
        securityPoints = Collections.unmodifiableSet(BaseFeatureType.PAPERLESS_STATEMENTS.getSecurityPointStrings());
    }

    /**
     * Null until loadSettings succeeds, and stays null if the service hands back null settings.
     */
    private PaperlessBillingSignupSettings settings;
    /**
     * Set true on any successful settings fetch, even when the returned settings are null.
     */
    private boolean settingsLoaded;
    /**
     * Set only when the signup form is shown; the cancel path leaves it false.
     */
    private boolean settingsDisplayed;
    /**
     * Chooses cancel mode over signup mode. It defaults to false, so with null settings neither
     * the form branch nor the cancel branch of populateViews runs.
     */
    private boolean alreadySignedUp;
    
    /**
     * Serves as both the signup button and, in cancel mode, the cancel button.
     */
    private CustomButton signupButton;
    private View loadingContainer;
    private View termsView;
    private EditText emailField;
    private EditText phoneField;
    private LinearLayout emailNotifyLayout;
    private CheckBox emailNotifyCheckBox;
    private LinearLayout textNotifyLayout;
    private CheckBox textNotifyCheckBox;
    private TextView termsTextView;
    private CheckBox termsCheckBox;

    /**
     * Creates an intent for this activity with the given context, or null if the user lacks access to the feature.
     */
    public static Intent createIntent(Context context, final Alert alert) {
        // The alert is dereferenced only when a session exists, because the && short-circuits. The
        // method returns null when there is no session or when the alert's patient has none of the
        // feature's security points, so callers must handle null.
        MyChartSession session = MyChartSession.getInstance();
        if (session != null && MyChartUser.hasAtLeastOneOf(securityPoints, session.getSecurityPoints(alert.getPatient()))) {
            return new Intent(context, PaperlessSignupActivity.class);
        }
        return null;
    }

    @Override
    protected void initViews() {
        // Because a parent is passed, the loading layout is attached to PaperlessSignUp_Root and
        // the returned view is that root, so the lookup below searches the whole root.
        View layout = getLayoutInflater().inflate(R.layout.wp_loading_dialog, (ViewGroup)findViewById(R.id.PaperlessSignUp_Root));
        loadingContainer = layout.findViewById(R.id.Loading_Container);
        setTitle(getString(R.string.wp_paperlessbilling_title));
        termsView = findViewById(R.id.PaperlessBilling_Terms);
        emailField = findViewById(R.id.PaperlessSignup_Email);
        phoneField = findViewById(R.id.PaperlessSignup_PhoneNumber);
        emailNotifyLayout = findViewById(R.id.PaperlessBilling_EmailNotifyLayout);
        emailNotifyCheckBox = findViewById(R.id.PaperlessSignup_EmailNotify);
        textNotifyLayout = findViewById(R.id.PaperlessBilling_TextNotifyLayout);
        textNotifyCheckBox = findViewById(R.id.PaperlessSignup_TextNotify);
        termsCheckBox = findViewById(R.id.PaperlessBilling_TermsAndConditions);
        termsTextView = findViewById(R.id.PaperlessBilling_TermsAndConditionsText);
        signupButton = findViewById(R.id.PaperlessSignup_SignupButton);

        // With no organization theme, the layout's default background and checkbox colors stay.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            View mainLayout = findViewById(R.id.PaperlessSignUp_Root);
            mainLayout.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));

            // One tint color is shared by all three checkboxes.
            int tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
            UiUtil.applyColorToCheckbox(emailNotifyCheckBox, tintColor);
            UiUtil.applyColorToCheckbox(textNotifyCheckBox, tintColor);
            UiUtil.applyColorToCheckbox(termsCheckBox, tintColor);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wp_bil_paperless_signup;
    }

    @Override
    protected void populateViews() {
        // Hides the spinner whenever the views are populated, whatever the settings outcome.
        loadingContainer.setVisibility(View.GONE);
        
        setUpListeners();
        
        // clear the color filter applied to our signupButton
        signupButton.getBackground().clearColorFilter();
        
        // There are three outcomes: the signup form (settings present, not enrolled), cancel mode
        // (enrolled), or neither (settings null), where only the terms view and the button appear.
        if (settings != null && !alreadySignedUp) {
            // Show our email text box if we need one
            if (settings.isEmailEnabled()) {
                findViewById(R.id.PaperlessSignup_EmailSection).setVisibility(View.VISIBLE);
                emailField.setText(settings.getEmail());
            }
            // Show our phone text box if we need one
            if (settings.isPhoneEnabled()) {
                findViewById(R.id.PaperlessSignup_PhoneSection).setVisibility(View.VISIBLE);
                // The stored number is wrapped in a SpannableStringBuilder and passed through
                // LocaleUtil.formatNumber before it fills the field.
                SpannableStringBuilder phoneNumberString = new SpannableStringBuilder(settings.getPhoneNumber());
                phoneField.setText(LocaleUtil.formatNumber(phoneNumberString));
                phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            // show our checkboxes if we have both phone and email
            if (settings.isEmailEnabled() && settings.isPhoneEnabled()) {
                emailNotifyLayout.setVisibility(View.VISIBLE);
                textNotifyLayout.setVisibility(View.VISIBLE);
            }
            // Marks the form as displayed only in this branch.
            settingsDisplayed = true;
            // Sets the first button state from the prefilled values without alerts. For example, a
            // valid prefilled email with the terms box unchecked leaves the button disabled.
            setSignupEnabled(validateForm(false));
        }
        else if (alreadySignedUp){
            // The user is already signed up, offer cancellation instead
            termsTextView.setText(R.string.wp_paperlessbilling_confirmcancelmessage);
            // Cancel mode skips validateForm, so the terms checkbox is hidden and the button is
            // enabled at once.
            termsCheckBox.setVisibility(View.GONE);
            signupButton.setButtonStyle(this, CustomButton.ButtonStyle.NEGATIVE);
            signupButton.setText(R.string.wp_paperlessbilling_cancel_button);
            setSignupEnabled(true);
        }
        // Ensure Terms and Conditions/button show, for both error case and signup form case.
        termsView.setVisibility(View.VISIBLE);
        // Runs for all three outcomes, including the one with null settings.
        signupButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadSettings() {
        // The success callback may receive null. In that case alreadySignedUp keeps its previous
        // value, settingsLoaded still becomes true, and populateViews takes the null-settings
        // path.
        PaperlessWebService.getSignupSettings(new PaperlessWebService.SettingsListener() {
            @Override
            public void onSuccess(PaperlessBillingSignupSettings settings) {
                PaperlessSignupActivity.this.settings = settings;
                if (settings != null) {
                    alreadySignedUp = (settings.getStatus() == PaperlessStatus.SignedUp);
                }
                settingsLoaded = true;
                populateViews();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                showError(errorInfo, true);
            }
        });
    }

    @Override
    protected boolean isSettingsDisplayed() {
        // Reported to the base activity; true only after the signup form branch of populateViews
        // has run.
        return settingsDisplayed;
    }

    @Override
    protected boolean isSettingsLoaded() {
        return settingsLoaded;
    }

    /**
     * Set up our onClick and onCheckedChanged listeners
     */
    private void setUpListeners() {
        // Signup mode wires the row toggles, checkbox validation, field watchers and the validated
        // click. Cancel mode wires only an unvalidated click.
        if (!alreadySignedUp) {
            // Tapping the row flips the checkbox, which then fires the checkbox's change listener
            // below.
            emailNotifyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    emailNotifyCheckBox.setChecked(!emailNotifyCheckBox.isChecked());
                }
            });

            textNotifyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    textNotifyCheckBox.setChecked(!textNotifyCheckBox.isChecked());
                }
            });

            emailNotifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // With no settings the box is forced back off. That setChecked(false)
                    // re-enters this listener once; the second call finds the box already
                    // unchecked, fires no further change, and the recursion ends.
                    if (settings != null) {
                        // Could be enabled or disabled at this point
                        setSignupEnabled(validateForm(false));
                    } else {
                        // The settings have not been downloaded, the user should not be able to interact with the UI yet
                        emailNotifyCheckBox.setChecked(false);
                        setSignupEnabled(false);
                    }
                }
            });

            textNotifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (settings != null) {
                        // Could be enabled or disabled at this point
                        setSignupEnabled(validateForm(false));
                    } else {
                        // The settings have not been downloaded, the user should not be able to interact with the UI yet
                        textNotifyCheckBox.setChecked(false);
                        setSignupEnabled(false);
                    }
                }
            });
            
            // Tapping anywhere on the terms view toggles the terms checkbox.
            termsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    termsCheckBox.setChecked(!termsCheckBox.isChecked());
                }
            });

            termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (settings != null) {
                        // Could be enabled or disabled at this point
                        setSignupEnabled(validateForm(false));
                    } else {
                        // The settings have not been downloaded, the user should not be able to interact with the UI yet
                        termsCheckBox.setChecked(false);
                        setSignupEnabled(false);
                    }
                }
            });

            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validates with alerts shown. If the terms box is the only failure,
                    // validateForm has already opened a dialog whose positive button submits
                    // directly, and the button is disabled here meanwhile.
                    if (validateForm(true)) {
                        submitSignup();
                    } else {
                        setSignupEnabled(false);
                    }
                }
            });
            
            // Phone listeners exist only when the settings enable the phone section.
            if (settings != null && settings.isPhoneEnabled()) {
                phoneField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // User just modified the phone field, remove error icon
                        if (editable.length() > 0) {
                            phoneField.setError(null);
                        }
                    }
                });
                
                phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // On leaving the phone field, recomputes the button state.
                        if (!hasFocus) {
                            // User switched focus 
                            setSignupEnabled(validateForm(false));
                        }
                    }
                });
            }
            
            // Email listeners exist only when the settings enable the email section.
            if (settings != null && settings.isEmailEnabled()) {
                emailField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // User just modified the email field, remove error icon
                        if (editable.length() > 0) {
                            emailField.setError(null);
                        }
                    }
                });

                emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // A non-empty email that fails EmailValidator gets the error icon on focus
                        // loss. A blank email gets no icon; only the button state is recomputed.
                        if (!hasFocus && emailField.getText().length() > 0) {
                            // User switched focus and the email is not blank, validate
                            validateEmail(false, false);
                            setSignupEnabled(validateForm(false));
                        }
                        else if (!hasFocus) {
                            setSignupEnabled(validateForm(false));
                        }
                    }
                });
                // Re-validates silently on every keystroke in the email field, so the button
                // tracks the input live.
                emailField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        setSignupEnabled(validateForm(false));
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                // This phone keystroke watcher is registered inside the email-enabled block. Phone
                // keystrokes are therefore re-validated live only when email is also enabled;
                // otherwise the phone field is re-checked on focus loss.
                phoneField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        setSignupEnabled(validateForm(false));
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
        }
        else {
            // The user is already signed up, the button cancels the enrollment
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel mode submits straight away; buildRequest sends only the new status.
                    submitSignup();
                }
            });
        }
    }

    /**
     * Sends the paperless status update to the server.
     */
    private void submitSignup() {
        try {
            // The request body is an UpdatePaperlessStatusRequest element in the
            // MyChart_2012_Service namespace, with its children added by buildRequest.
            XmlRequestBuilder request = new XmlRequestBuilder(CustomAsyncTask.Namespace.MyChart_2012_Service);
            request.startDocument();
            request.startTag("UpdatePaperlessStatusRequest");
            buildRequest(request);
            request.endTag("UpdatePaperlessStatusRequest");
            request.endDocument();
            PaperlessWebService.updatePaperlessStatus(request.toString(), new PaperlessWebService.UpdateStatusListener() {
                @Override
                public void onSuccess(UpdatePaperlessStatusResponse response) {
                    // Result 2 shows the invalid-phone alert and result 3 the no-contacts alert.
                    // In both cases the activity stays open so the user can change the input. Any
                    // other result is handled as a completed update.
                    if (response.getResult() == 2) {
                        // Alert user that a phone number error occurred
                        showAlertMessage(R.string.wp_paperlessbilling_alert_invalidphonenumber);
                    }
                    else if (response.getResult() == 3) {
                        // Alert user that no contacts are on file
                        showAlertMessage(R.string.wp_paperlessbilling_alert_nocontacts_onfile);
                    }
                    else {
                        // The status was updated. Send the result to the previous activity so it knows to update its UI
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("PaperlessUpdateSuccess", true);
                        // The new status ID is returned as a string extra next to the success
                        // flag.
                        String paperlessStatus = response.getStatus().getID();
                        returnIntent.putExtra("PaperlessStatus", paperlessStatus);
                        // Result code 100 carries the PaperlessUpdateSuccess and PaperlessStatus
                        // extras to the calling activity.
                        setResult(100, returnIntent);
                        // Before finishing, drops the current patient's cached alerts and reloads
                        // open web views.
                        AlertCache.getInstance().invalidatePatient(PaperlessSignupActivity.this, MyChartSession.getCurrentPatient());
                        WebViewUtil.reloadWebViews(PaperlessSignupActivity.this);
                        showStatusToast(response.getStatus());
                        finish();
                    }
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    showError(errorInfo, true);
                }
            });
        }
        catch (Exception e) {
            // Any exception while building or sending the request is wrapped into an ErrorInfo and
            // shown, with false passed as the second argument instead of true.
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setException(e);
            showError(errorInfo, false);
        }
    }
    
    /**
     * @return Whether every input in the form is valid
     */
    private boolean validateForm(boolean showAlertMessages) {
        // Fails whenever settings are missing, so nothing can be submitted before a successful
        // load.
        if (settings == null) {
            return false;
        }
        // Only the terms box is in the list of fields, so its state decides
        if (!settings.isContactInfoEnabled()) {
            // In this case no alert or terms dialog is shown even when showAlertMessages is true.
            return termsCheckBox.isChecked();
        }
        
        // With both channels, at least one field must hold text and at least one notify box must
        // be checked.
        if (settings.isEmailEnabled() && settings.isPhoneEnabled()) {
            // If at least one of the boxes has input, accept it
            int numEmailCharacters = emailField.getText().length();
            int numPhoneCharacters = phoneField.getText().length();
            if (numEmailCharacters > 0 || numPhoneCharacters > 0) {
                // Since at least one has input, if both checkboxes are unchecked, reject it
                boolean emailNotify = emailNotifyCheckBox.isChecked();
                boolean textNotify = textNotifyCheckBox.isChecked();
                if (!emailNotify && !textNotify) {
                    if (showAlertMessages) {
                        showAlertMessage(R.string.wp_paperlessbilling_notificationpreference);
                    }
                    return false;
                }
                
                // If our email is filled in and valid or we are checked to use it, continue
                if (!(emailNotify || numEmailCharacters > 0) || validateEmail(true, showAlertMessages)) {
                    // For the phone, only emptiness is checked: text notify checked with a blank
                    // phone fails, and no format check is made here.
                    if (!textNotify || numPhoneCharacters > 0) {
                        // Both email and phone are are valid or we're not checked to use them, continue
                    }
                    else {
                        // The phone number is invalid
                        return false;
                    }
                }
                else {
                    // The email is invalid
                    return false;
                }
            } else {
                // Both fields blank fails, with an alert only when alerts are requested.
                if (showAlertMessages) {
                    // The phone and email fields cannot both be blank
                    showAlertMessage(R.string.wp_paperlessbilling_alert_noemailorphone);
                }
                return false;
            }
        }
        else if (settings.isEmailEnabled()) {
            // With email as the only channel, a blank or malformed email fails.
            if (!validateEmail(true, showAlertMessages)) {
                return false;
            }
        }
        // Else we only show phone, accept it
        if (!termsCheckBox.isChecked() && !showAlertMessages) {
            return false;
        }
        else {
            if (!termsCheckBox.isChecked()) {
                if (showAlertMessages) {
                    // With alerts on, an unchecked terms box opens a non-cancelable dialog. Its
                    // positive button calls submitSignup directly, so agreeing there stands in for
                    // the checkbox; the method still returns false.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.wp_paperlessbilling_signup_button));
                    builder.setMessage(getString(R.string.wp_paperlessbilling_signupterms));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.wp_paperlessbilling_signupbuttontitle), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            submitSignup();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.wp_paperlessbilling_cancelbuttontitle), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
                return false;
            }
        }
        return true;
    }
    
    /**
     * Enables or disables the signup button
     */
    private void setSignupEnabled(boolean enabled){
        // Every enable or disable decision in this class is routed through this one call on the
        // custom button.
        signupButton.setPseudoEnabled(enabled);
    }

    /**
     * Generates the request to send to the webservice
     */
    private void buildRequest(XmlRequestBuilder request) throws IOException {
        // If the user isn't already signed up, need to send email/text prefs
        if (!alreadySignedUp) {
            // Fields for channels the settings do not enable stay as an empty string or false in
            // the request.
            String emailTickler = "";
            String smsNumberTickler = "";
            boolean sendNotificationOnEmail = false;
            boolean sendNotificationOnSms = false;

            // New status "1" is sent for signup, and "2" is sent in the cancel branch below.
            request.addElement("NewStatus", "1");

            if (settings != null && settings.isEmailEnabled()) {
                emailTickler = emailField.getText().toString();
            }
            if (settings != null && settings.isPhoneEnabled()) {
                smsNumberTickler = phoneField.getText().toString();
            }
            // With contact info enabled and both channels, the checkboxes decide. With only one
            // channel, that channel is set true regardless of the field's text.
            if (settings != null && settings.isContactInfoEnabled()) {
                if (settings.isEmailEnabled() && settings.isPhoneEnabled()) {
                    sendNotificationOnEmail = emailNotifyCheckBox.isChecked();
                    sendNotificationOnSms = textNotifyCheckBox.isChecked();
                } else if (settings.isEmailEnabled()) {
                    sendNotificationOnEmail = true;
                } else if (settings.isPhoneEnabled()) {
                    sendNotificationOnSms = true;
                }
            } else {
                // With contact info disabled and not both channels, the first non-empty field
                // wins, email before phone. For example, an empty email and phone "5551234" turn
                // on only SMS.
                if (settings == null || !settings.isEmailEnabled() || !settings.isPhoneEnabled()) {
                    if (emailTickler.length() > 0) {
                        sendNotificationOnEmail = true;
                    } else if (smsNumberTickler.length() > 0) {
                        sendNotificationOnSms = true;
                    }
                } else {
                    // With contact info disabled but both channels enabled, the visible notify
                    // checkboxes decide.
                    sendNotificationOnEmail = emailNotifyCheckBox.isChecked();
                    sendNotificationOnSms = textNotifyCheckBox.isChecked();
                }
            }
            // All four elements are always sent in signup mode, with the booleans written as
            // "true" or "false".
            request.addElement("PatientEmail", emailTickler);
            request.addElement("PatientPhone", smsNumberTickler);
            request.addElement("SignUpForEmailTickler", Boolean.toString(sendNotificationOnEmail));
            request.addElement("SignUpForSmsTickler", Boolean.toString(sendNotificationOnSms));
        }
        // The user is already signed up, they need to be removed 
        else {
            request.addElement("NewStatus", "2");
        }
    }

    /**
     * @param required Whether or not the email is required
     * @return False if the email is invalid, or blank while it is required
     */
    private boolean validateEmail(boolean required, boolean showAlertMessages) {
        // Returns false for a non-empty malformed email, and for a blank one when it is required.
        // A blank email that is not required passes.
        String email = emailField.getText().toString();
        if (email.length() > 0) {
            if (!EmailValidator.isValid(email)) {
                // Invalid email, set icon
                emailField.setError(getString(R.string.wp_paperlessbilling_alert_invalidemail));
                return false;
            }
        }
        else if (required) {
            // If email is required and the field is blank, don't accept it
            if (showAlertMessages) {
                // A blank required email gets a dialog only when alerts are requested; no field
                // icon is set.
                showAlertMessage(R.string.wp_paperlessbilling_alert_invalidemail);
            }
            return false;
        }
        
        return true;
    }

    /**
     * Displays a brief toast to inform the user of their new status
     */
    private void showStatusToast(PaperlessStatus status) {
        // Only the SignedUp and Declined statuses produce a toast; any other status finishes
        // without one.
        if (status == PaperlessStatus.SignedUp) {
            Toast.makeText(this, getString(R.string.wp_billing_paperlesssignupsuccessmessage), Toast.LENGTH_LONG).show();
        }
        else if (status == PaperlessStatus.Declined) {
            Toast.makeText(this, getString(R.string.wp_billing_paperlesssignupcancelmessage), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The activity reports no pending action for any extra data.
     */
    @Override
    protected boolean hasPendingAction(Object extraData) {
        return false;
    }

    /**
     * Nothing is kept in the bundle, so a recreated activity starts with fresh fields such as
     * settings, alreadySignedUp and the load flags.
     */
    @Override
    protected void restoreState(Bundle state) {
    }

    @Override
    protected void saveState(Bundle outState) {
    }

    @Override
    protected Object getExtraData() {
        return null;
    }
}
