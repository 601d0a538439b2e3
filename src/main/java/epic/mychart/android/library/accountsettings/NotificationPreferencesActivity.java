/*
 * Lets the user edit a notification email and phone number, save them to the server, and return
 * the saved values or a verification request to the caller as the activity result. onCreate reads
 * starting values from a "queryparameters" list in the launching intent and falls back to plain
 * "email" and "phone" extras. initViews then fills the fields and wires the accessibility text and
 * the save button. The save click validates the email, calls AccountSettingsApi.saveContactInfo
 * and, on success, either finishes with the values or asks whether to verify the changed contacts.
 * hasUnsavedChanges compares the fields with the starting values, and triggerSave runs the same
 * click path.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertCache;
import epic.mychart.android.library.alerts.models.ContactDetails;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.EmailValidator;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * NotificationPreferencesActivity to update email and phone number.
 */
public class NotificationPreferencesActivity extends TitledMyChartActivity {
    //selected email
    private String initialEmail;
    //selected phone
    private String initialPhone;

    /**
     * These stay null until initViews runs, and the click handler, the accessibility delegates,
     * hasUnsavedChanges and triggerSave all read them.
     */
    private EditText emailField;
    private EditText phoneField;
    private Button saveButton;

    @Override
    protected Object createTag() {
        return null;
    }

    @Override
    public void onBeforeLoad() {
        // Nothing here
    }

    @Override
    protected void initViews() {
        setTitle(getString(R.string.wp_notification_preferences_title));

        View layout = findViewById(R.id.wp_notification_update_root);
        emailField = (EditText) findViewById( R.id.wp_email_edittext );
        phoneField = (EditText) findViewById( R.id.wp_phone_edittext );
        saveButton = (Button) findViewById(R.id.wp_notification_savebutton);

        // The organization may have no theme; in that case the layout keeps its own background.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (layout != null && theme != null) {
            layout.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        final TextView emailHeader = (TextView)findViewById(R.id.wp_email_header);
        // The description is rebuilt each time a screen reader asks for node info. It announces
        // the header text, a line break and the current email, or the empty-field text when the
        // email is blank or only spaces.
        emailHeader.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String emailText = emailField.getText().toString();
                if (StringUtils.isNullOrWhiteSpace(emailText)) {
                    emailText = getString(R.string.wp_account_settings_empty_field_accessibility_text);
                }

                info.setContentDescription(emailHeader.getText() + "\n" + emailText);
            }
        });

        final TextView phoneHeader = (TextView)findViewById(R.id.wp_phone_header);
        // Same pattern for the phone header: the description follows the current phone text.
        phoneHeader.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String phoneText = phoneField.getText().toString();
                if (StringUtils.isNullOrWhiteSpace(phoneText)) {
                    phoneText = getString(R.string.wp_account_settings_empty_field_accessibility_text);
                }

                info.setContentDescription(phoneHeader.getText() + "\n" + phoneText);
            }
        });

        //load if the selected email is not null
        if (StringUtil.isNullOrEmpty(initialEmail)) {
            // With no starting email, the field stays empty and shows a hint. For a null start,
            // hasUnsavedChanges counts an empty field as unchanged, so an untouched screen is not
            // flagged.
            emailField.setHint(R.string.wp_notificationpreferences_email);
        } else {
            emailField.setText(initialEmail);
        }

        //load if the selected phone is not null
        if (StringUtil.isNullOrEmpty(initialPhone)) {
            phoneField.setHint(R.string.wp_notificationpreferences_phone);
        } else {
            phoneField.setText(initialPhone);
        }

        // The button is disabled on each click to block duplicate submissions. Every path that
        // does not finish the activity re-enables it: invalid email, onFailure, onError and a
        // cancelled verification prompt.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //disable button
                saveButton.setEnabled(false);

                //get email
                final String normalizedEmail = StringUtil.normalize(emailField.getText().toString());

                // An empty email passes through and is sent as is; only a non-empty value must
                // pass EmailValidator. The email is normalized first, so the same string is both
                // validated and saved.
                if (!StringUtil.isNullOrEmpty(normalizedEmail) && !EmailValidator.isValid(normalizedEmail)) {
                    //invalid email

                    //display alert dialog for invalid email entered
                    AlertDialogHelper.show(NotificationPreferencesActivity.this,
                            NotificationPreferencesActivity.this.getString(R.string.wp_generic_alert_title),
                            NotificationPreferencesActivity.this.getString(R.string.wp_notificationpreferences_alert_validemail));

                    //enable button again
                    saveButton.setEnabled(true);
                } else {

                    //get phone
                    final String normalizedPhone = StringUtil.normalize(phoneField.getText().toString());

                    //valid email
                    AccountSettingsApi.saveContactInfo(normalizedEmail, normalizedPhone,
                            new AccountSettingsApi.UpdateCallback() {
                                // Runs once the server accepts the save; the three flags decide
                                // whether a verification prompt is shown.
                                @Override
                                public void onSuccess(boolean emailNeedsVerify, boolean phoneNeedsVerify, boolean isVerificationHandled) {
                                    // Invalidate the cached alerts for the patient
                                    AlertCache.getInstance().invalidatePatient(NotificationPreferencesActivity.this, MyChartSession.getInstance().getPatient(0));

                                    // Every branch below shares this one intent, so its extras
                                    // reach the caller only through the setResult of the branch
                                    // taken.
                                    final Intent result = new Intent();
                                    // A prompt is considered only when the server supports contact
                                    // verification and has not already handled it. Otherwise the
                                    // saved values are returned at once.
                                    if (BaseFeatureType.CONTACT_VERIFICATION.isServerSupported() && !isVerificationHandled) {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(NotificationPreferencesActivity.this);

                                        String message = null;
                                        // When both flags are true, the combined message and extra
                                        // are chosen; when only one is true, only that contact's
                                        // extra is set. When neither is true, message stays null
                                        // and the else branch below returns the values.
                                        if (emailNeedsVerify && phoneNeedsVerify) {
                                            message = getString(R.string.wp_contact_verification_popup_both);
                                            result.putExtra("launch_contact_verification", true);
                                        } else if (emailNeedsVerify) {
                                            message = getString(R.string.wp_contact_verification_popup_email);
                                            result.putExtra("launch_email_verification", true);
                                        } else if (phoneNeedsVerify) {
                                            message = getString(R.string.wp_contact_verification_popup_mobile);
                                            result.putExtra("launch_mobile_verification", true);
                                        }

                                        if (!StringUtil.isNullOrEmpty(message)) {
                                            // Verify finishes with RESULT_OK and the chosen launch
                                            // extra, and Later finishes with no result set. Only a
                                            // cancel, such as back or a touch outside the dialog,
                                            // keeps the activity open, which is why only the
                                            // cancel listener re-enables the button.
                                            builder.setMessage(message)
                                                    .setPositiveButton(getString(R.string.wp_contact_verification_verify_button), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            WebSessionManager.getSessionPatientContext();

                                                            setResult(RESULT_OK, result);
                                                            finish();
                                                        }
                                                    })
                                                    .setNegativeButton(getString(R.string.wp_contact_verification_later_button), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            finish();
                                                        }
                                                    })
                                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        public void onCancel(DialogInterface dialog) {
                                                            // re-enable the button so the user can continue
                                                            saveButton.setEnabled(true);
                                                        }
                                                    });

                                            builder.create().show();
                                        } else {
                                            // No contact needs verification, so the normalized
                                            // values go back to the caller.
                                            result.putExtra("email", normalizedEmail);

                                            result.putExtra("phone", normalizedPhone);

                                            setResult(RESULT_OK, result);
                                            finish();
                                        }
                                    } else {
                                        // Same return as above, used when verification is
                                        // unsupported or was already handled.
                                        result.putExtra("email", normalizedEmail);

                                        result.putExtra("phone", normalizedPhone);

                                        setResult(RESULT_OK, result);
                                        finish();
                                    }
                                }

                                @Override
                                public void onFailure(boolean phoneNumberIsValidUSE164Format) {
                                    // The flag separates a rejected phone format from a general
                                    // save failure, and each case gets its own message.
                                    if (phoneNumberIsValidUSE164Format) {
                                        AlertDialogHelper.show(NotificationPreferencesActivity.this, getString(R.string.wp_notificationpreferences_failed_to_save));
                                    } else {
                                        //display alert dialog for invalid phone entered
                                        AlertDialogHelper.show(NotificationPreferencesActivity.this,
                                                NotificationPreferencesActivity.this.getString(R.string.wp_generic_alert_title),
                                                NotificationPreferencesActivity.this.getString(R.string.wp_notificationpreferences_alert_validphone));
                                    }
                                    // Re-enabled after either message so the user can correct the
                                    // input and retry.
                                    saveButton.setEnabled(true);
                                }

                                @Override
                                public void onError(ErrorInfo error) {
                                    // An error reply shows the generic failure message, and the
                                    // entered values stay in the fields for a retry.
                                    AlertDialogHelper.show(NotificationPreferencesActivity.this, getString(R.string.wp_notificationpreferences_failed_to_save));
                                    saveButton.setEnabled(true);
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attempt to pre-load email and phone from parameters
        Intent launchingIntent = getIntent();
        if (launchingIntent != null) {
            // Values from the parameter list take priority. Names match case-insensitively, and if
            // a name repeats, the last entry wins.
            ArrayList<Parameter> parameters = launchingIntent.getParcelableArrayListExtra("queryparameters");
            if (parameters != null) {
                for(Parameter parameter : parameters) {
                    if ("email".equalsIgnoreCase(parameter.getName())) {
                        initialEmail = parameter.getValue();
                    }
                    if ("phone".equalsIgnoreCase(parameter.getName())) {
                        initialPhone = parameter.getValue();
                    }
                }
            }

            // try to load initial values from the intent bundle
            if (StringUtil.isNullOrEmpty(initialEmail)) {
                // Plain extras fill only the values the parameter list left null or empty;
                // createIntent and createIntentFromContact set these extras.
                initialEmail = launchingIntent.getStringExtra("email");
            }
            if (StringUtil.isNullOrEmpty(initialPhone)) {
                initialPhone = launchingIntent.getStringExtra("phone");
            }
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        //Do nothing
    }

    @Override
    protected boolean isToolbarHidden() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wp_act_notification_preferences_update;
    }

    @Override
    protected boolean isBackNavigable() {
        return true;
    }

    @Override
    public void discardChanges() {
        // Leaves without saving and without setting a result.
        finish();
    }

    @Override
    public boolean hasUnsavedChanges() {
        //get email and phone
        String mEmail = emailField.getText().toString();
        String mPhone = phoneField.getText().toString();

       boolean noChange = initialEmail == null ? mEmail.isEmpty() : StringUtil.areEqual(initialEmail, mEmail);
       noChange = noChange && (initialPhone == null ? mPhone.isEmpty() : StringUtil.areEqual(initialPhone, mPhone));

       if (!noChange) {
           // Besides reporting the change, this call opens the unsaved-changes dialog, so each
           // call that finds a change shows it.
           showUnsavedChangesDialog(R.string.wp_personalize_unsaved_updates_message,
                   R.string.wp_activity_preferences_alert_title_unsaved_changes,
                   R.string.wp_personalize_unsaved_updates_save_button,
                   R.string.wp_personalize_unsaved_updates_discard_button);
           return true;
       }
       return false;
    }

    @Override
    public void triggerSave() {
        // Reuses the button's click listener, so a save started from the unsaved-changes dialog
        // goes through the same validation and server call.
        saveButton.callOnClick();
    }

    @Override
    protected void onPauseHook() {
    }

    @Override
    protected void onResumeHook() {
    }

    @Override
    protected boolean isLoadingBlocked() {
        return false;
    }

    @Override
    protected boolean isValidItem(Object items) {
        return false;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    /**
     * Create the intent from a ContactDetails object
     * @return The intent to start the NotificationPreferencesActivity
     */
    public static Intent createIntentFromContact(Context context, ContactDetails contact) {
        Intent intent = new Intent(context, NotificationPreferencesActivity.class);
        // Blank or whitespace-only values are left out, so onCreate finds no extra and the field
        // falls back to its hint.
        if(!StringUtils.isNullOrWhiteSpace(contact.getEmail()))
        {
            intent.putExtra("email", contact.getEmail());
        }
        if(!StringUtils.isNullOrWhiteSpace(contact.getPhoneNumber()))
        {
            intent.putExtra("phone", contact.getPhoneNumber());
        }

        return intent;
    }

    public static Intent createIntent(Context context, String email, String phone) {
        Intent intent = new Intent(context, NotificationPreferencesActivity.class);
        // Both extras are put even when null; onCreate treats a null or empty value the same as a
        // missing one.
        intent.putExtra("email", email);
        intent.putExtra("phone", phone);
        return intent;
    }
}
