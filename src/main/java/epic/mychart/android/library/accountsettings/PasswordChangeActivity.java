/*
 * Shows a form for changing a password in one of two modes, chosen by the enum extra read in
 * onCreate: a reset that needs the old password, or an expired-password change that needs only the
 * new one. onInitialize wires up the views, titles and submit handlers; submitting validates
 * locally and calls PasswordChangeApi, whose listener callbacks land back here. A successful
 * response refreshes auth tokens before finishing, while a failure maps the returned status to a
 * message shown in a dialog. In expired mode the outcome is also reported through a local
 * broadcast and the activity result, and resultDelivered makes onDestroy report a generic error
 * when no result was sent.
 */
package epic.mychart.android.library.accountsettings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.ActivityLayoutHelper;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.alerts.AlertCache;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.LoginResultHelper;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.timer.InactivityTimer;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * Activity that shows password change fields, either for a password reset or for an expired password change.
 */
public class PasswordChangeActivity extends MyChartActivity implements PasswordChangeApi.PasswordChangeListener, PasswordChangeApi.PasswordResetListener {

    /**
     * Mode of the screen, carried in the launch intent; each constant holds a fixed integer code
     * (0, 2, 3) that getEnum maps back.
     */
    public enum PasswordChangeType {
        Unknown(0),
        PasswordReset(2),
        PasswordExpiryRef(3);

        private final int _value;

        PasswordChangeType(int value)  { this._value = value; }

        public int getValue() { return _value; }

        /**
         * Searches every constant in turn; a code with no match, such as 1, falls back to Unknown
         * rather than throwing.
         */
        public static PasswordChangeType getEnum(int value) {
            for (PasswordChangeType pt : PasswordChangeType.values()) {
                if (pt.getValue() == value) {
                    return pt;
                }
            }

            // Default to unknown.
            return Unknown;
        }
    }

    private View loadingView;
    private NestedScrollView rootScrollView;
    private TextView subtitleView;
    private MyChartEditTextView oldPasswordView;
    private EditText confirmPassword;
    private EditText newPassword;
    private EditText oldPassword;
    private CoreButton submitButton;

    /**
     * Read from the intent extra in onCreate; if there is no intent or no extra it stays null, and
     * isPasswordExpiryChange and isPasswordReset then both return false.
     */
    private PasswordChangeType passwordChangeType;
    /**
     * Set by completeWorkflow, so that onDestroy only reports a failure when no result has been
     * sent yet.
     */
    private boolean resultDelivered;

    /**
     * Key for the serialized PasswordChangeType; putPasswordChangeType writes it and onCreate
     * reads it back with getSerializableExtra.
     */
    private static final String EXTRA_PASSWORD_CHANGE_TYPE = "PASSWORDCHANGETYPE";

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

    @Override
    protected void onInitialize() {
        loadingView = findViewById(R.id.password_loading);
        rootScrollView = findViewById(R.id.wp_password_change_root_view);
        subtitleView = findViewById(R.id.wp_password_change_password_subtitle);
        oldPasswordView = findViewById(R.id.wp_old_password_edittext);
        // The inner EditText fields are kept for reading text, while oldPasswordView is kept so
        // the whole control can be hidden in expired mode.
        oldPassword = oldPasswordView.getEditText();
        MyChartEditTextView newPasswordView = findViewById(R.id.wp_new_password_edittext);
        newPassword = newPasswordView.getEditText();
        MyChartEditTextView confirmPasswordView = findViewById(R.id.wp_confirm_password_edittext);
        confirmPassword = confirmPasswordView.getEditText();
        submitButton = findViewById(R.id.wp_password_change_submit_button);
        // Outside expired mode the organization's branded background is used when a theme exists,
        // and otherwise the layout's own background stays; expired mode always uses white.
        if (!isPasswordExpiryChange()) {
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                rootScrollView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        } else {
            rootScrollView.setBackgroundColor(Color.WHITE);
        }
        switch (passwordChangeType) {
            case PasswordReset:
                // Reset mode shows any error left pending on the session before the user types
                // anything.
                handleError(null, MyChartSession.getPendingError());
                setTitle(CustomStrings.getString(this, CustomStrings.StringType.PASSWORD_RESET_TITLE));
                break;
            case PasswordExpiryRef:
                setTitle(CustomStrings.getString(this, CustomStrings.StringType.EXPIRED_PASSWORD_TITLE));
                // Expired mode hides the old-password field, matching validateFields, which does
                // not require that field in this mode.
                oldPasswordView.setVisibility(View.GONE);
                setActionBarIconVisibility(View.GONE);
                break;
            default:
                break;
        }


        WebServer webServer = WebServer.current;
        // A missing current WebServer counts as the feature being unavailable, so the default
        // requirements text is shown.
        boolean isMCC = webServer != null && webServer.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL);
        if (isMCC) {
            subtitleView.setText(getString(R.string.wp_settings_create_password_subtitle_mcc));
        } else {
            subtitleView.setText(CustomStrings.getString(this, CustomStrings.StringType.PASSWORD_REQUIREMENTS));
        }
        confirmPassword.setImeActionLabel(getString(R.string.wp_settings_password_change_submit_button), KeyEvent.KEYCODE_ENTER);
        confirmPassword.setOnEditorActionListener((v, actionId, event) -> {
            // Hardware Enter delivers both a down and an up event; only the down event, or an IME
            // action with no event, submits, so one key press does not send two requests.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            submitPasswordChange();
            return true;
        });
        submitButton.setOnClickListener(v -> {
            // The button checks the confirm field first and shows a verify-password toast when it
            // is blank; the keyboard action skips this check and relies on validateFields.
            if (!StringUtils.isNullOrWhiteSpace(confirmPassword.getText())) {
                submitPasswordChange();
            } else {
                Toast.makeText(this, getString(R.string.wp_verifypassword_error), Toast.LENGTH_SHORT).show();
            }
        });

        InactivityTimer.reset();
    }

    protected boolean isPasswordExpiryChange() {
        return passwordChangeType == PasswordChangeType.PasswordExpiryRef;
    }

    protected boolean isPasswordReset() {
        return passwordChangeType == PasswordChangeType.PasswordReset;
    }

    private void submitPasswordChange() {
        // Nothing is sent unless local validation passes. In Unknown mode validation only compares
        // the new and confirm fields, and neither branch below runs, so no request is made.
        if (!validateFields()) {
            return;
        }

        if (isPasswordExpiryChange()) {
            // The loading overlay stays visible until one of the listener callbacks hides it.
            loadingView.setVisibility(View.VISIBLE);
            PasswordChangeApi.changeExpiredPassword(newPassword.getText().toString(), this);
        } else if (isPasswordReset()) {
            loadingView.setVisibility(View.VISIBLE);
            // Reset mode sends both the old and new passwords; expired mode above sends only the
            // new one.
            PasswordChangeApi.changePassword(oldPassword.getText().toString(), newPassword.getText().toString(), this);
        }
    }

    private boolean validateFields() {
        // The mismatch check runs first, so new 'abc' with confirm 'abd' shows the not-same toast
        // in every mode. Two empty fields pass this check and are caught by the blank checks
        // below.
        if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
            Toast.makeText(this, getString(R.string.wp_settings_password_confirm_not_same), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (isPasswordExpiryChange()) {
            // The old password isn't required when the password has expired, so only the new and confirm
            // password fields are checked for blanks.
            if (StringUtils.isNullOrWhiteSpace(newPassword.getText().toString()) || StringUtils.isNullOrWhiteSpace(confirmPassword.getText().toString())) {
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_blank), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (isPasswordReset()) {
            // Show an error if any of the password fields are blank or whitespace.
            if (StringUtils.isNullOrWhiteSpace(oldPassword.getText().toString()) || StringUtils.isNullOrWhiteSpace(newPassword.getText().toString()) || StringUtils.isNullOrWhiteSpace(confirmPassword.getText().toString())) {
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_blank), Toast.LENGTH_SHORT).show();
                return false;
            }
            // Show an error if the old and new passwords are the same.
            if (oldPassword.getText().toString().equals(newPassword.getText().toString())) {
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_same), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * This screen loads no remote content and keeps no retained or saved state, so these
     * base-class hooks are empty or report nothing loaded.
     */
    @Override
    protected void loadContent() {

    }

    @Override
    protected void showEmptyState() {

    }

    @Override
    protected boolean isContentLoaded() {
        return false;
    }

    @Override
    protected boolean isDataAvailable() {
        return false;
    }

    @Override
    protected Object getCustomRetainedState() {
        return null;
    }

    @Override
    protected void saveCustomState(Bundle outState) {
    }

    @Override
    protected boolean checkRetainedData(Object retainedData) {
        return false;
    }

    @Override
    protected void restoreCustomState(Bundle customState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the variables used to determine the state of the screen
        Intent intent = getIntent();
        if (intent != null) {
            // Read before the layout and action-bar steps below, which branch on
            // isPasswordExpiryChange.
            passwordChangeType = (PasswordChangeType) intent.getSerializableExtra(EXTRA_PASSWORD_CHANGE_TYPE);
        }

        setContentView(R.layout.wp_act_password_change_activity);

        // The action bar is not set up during an expired password change or when the toolbar is hidden.
        if (!isPasswordExpiryChange() && !MyChartManager.shouldHideToolBar()) {
            initActionBarViews();
        }

        ActivityLayoutHelper.setUpLayout(this,
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_password_change_root_view));
    }

    /**
     * Shared end of every successful server response, including a failed token refresh. In expired
     * mode the workflow completes as a success whatever the toast says; in reset mode the alert
     * feed is invalidated and the screen simply finishes.
     */
    private void finishWithMessage(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        if (isPasswordExpiryChange()) {
            completeWorkflow(true, null);
        } else {
            AlertCache.getInstance().invalidateFeed(this);
            // Finish after successfully changing our password, normal password reset.
            finish();
        }
    }

    @Override
    public void onPasswordResetResponse(PasswordResetResponse returnObject) {
        // Both API callbacks hide the loader and share one handler, since a reset and an expired
        // change return the same response type.
        loadingView.setVisibility(View.GONE);
        handlePasswordResetResponse(returnObject);
    }

    @Override
    public void onPasswordChangeResponse(PasswordResetResponse returnObject) {
        loadingView.setVisibility(View.GONE);
        handlePasswordResetResponse(returnObject);
    }

    private void handlePasswordResetResponse(PasswordResetResponse returnObject) {
        String message;
        switch (returnObject.getStatus()) {
            case PasswordStatusSuccess: {
                // Once we've successfully reset the password, ensure that we update the tokens we currently have.
                PasswordChangeApi.updateAuthTokens(this, MyChartSession.getCurrentUser().getUsername(), newPassword.getText().toString(), new PasswordChangeApi.AuthTokenUpdateCallback() {
                    @Override
                    public void onError() {
                        finishWithMessage(getString(R.string.wp_password_update_issue_updating_auth_tokens));
                    }

                    @Override
                    public void onSuccess() {
                        finishWithMessage(getString(R.string.wp_settings_password_change_success_message));
                    }
                });
                // Returning here skips the error dialog built after the switch.
                return;
            }
            case PasswordStatusErrorIncorrectOld: {
                message = getString(R.string.wp_settings_password_error_incorrect_old);
                break;
            }
            case PasswordStatusErrorIncorrectLength: {
                // The bounds come from the response; for example, min 8 and max 20 are passed as
                // the strings '8' and '20' into the message format.
                message = getString(R.string.wp_settings_password_error_length, String.valueOf(returnObject.getMinLength()), String.valueOf(returnObject.getMaxLength()));
                break;
            }
            case PasswordStatusErrorAlphanumeric: {
                message = getString(R.string.wp_settings_password_error_alphanumeric);
                break;
            }
            case PasswordStatusErrorCase: {
                message = getString(R.string.wp_settings_password_error_upperandlowercase);
                break;
            }
            case PasswordStatusErrorSpecialCharacters: {
                message = getString(R.string.wp_settings_password_error_special_character);
                break;
            }
            case PasswordStatusErrorID: {
                message = getString(R.string.wp_settings_password_error_id);
                break;
            }
            case PasswordStatusTooManyAttempts: {
                message = getString(R.string.wp_account_settings_password_error_too_many_attempts);
                break;
            }
            case PasswordStatusExpired: {
                message = getString(R.string.wp_settings_password_expired);
                break;
            }
            case PasswordStatusErrorReusedTooSoon: {
                message = getString(R.string.wp_settings_password_reused_too_soon);
                break;
            }
            // Any other status gets the generic unknown-error text.
            default: {
                message = getString(R.string.wp_settings_password_error_unknown);
                break;
            }
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Touching outside the dialog does not close it; the OK button has no listener and just
        // dismisses it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getString(R.string.wp_settings_password_error_title));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.wp_generic_ok), (DialogInterface.OnClickListener) null);
        // For too many attempts, the user is logged out only once the dialog is dismissed, so the
        // message is read first.
        alertDialog.setOnDismissListener(dialog -> {
            if (returnObject.getStatus() == PasswordResetResponse.PasswordStatus.PasswordStatusTooManyAttempts) {
                logout();
            }
        });
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // If the menu hasn't already been inflated, inflate the menu.
        if (menu.findItem(R.id.myc_postloginmenu_logout) == null && getResources().getBoolean(R.bool.Branding_Enable_Logout_Button)) {
            getMenuInflater().inflate(R.menu.wp_post_login, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!resultDelivered) {
            // Since we aren't returning a success result, assume that the immediate result was an error.
            completeWorkflow(false, LoginResultCode.GENERIC_ERROR);
        }
    }

    /**
     * Reports the workflow outcome in two ways: a local broadcast carrying the completion flag,
     * and the activity result. Success sends a bare intent with result code 10000; failure builds
     * the intent from the login result code and uses RESULT_CANCELED.
     */
    private void completeWorkflow(boolean resultSuccess, LoginResultCode resultCode) {
        Intent resultIntent;

        if (resultSuccess) {
            resultIntent = new Intent();
        } else {
            resultIntent = LoginResultHelper.createResultIntent(resultCode);
        }

        resultIntent.setAction("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE");
        resultIntent.putExtra("IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE", resultSuccess);
        BroadcastManager.sendLocalBroadcast(this, resultIntent);

        dismissProgressDialog();

        if (resultSuccess) {
            setResult(10000, resultIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, resultIntent);
        }

        // Marking delivery before finish keeps onDestroy from overwriting this result with a
        // generic error.
        resultDelivered = true;
        finish();
    }

    @Override
    public void onPasswordResetError(ErrorInfo returnObject) {
        loadingView.setVisibility(View.GONE);
        // ErrorInfo failures go to the base showError instead of the status dialog.
        showError(returnObject, true);
    }

    @Override
    public void onPasswordChangeError(ErrorInfo returnObject) {
        loadingView.setVisibility(View.GONE);
        showError(returnObject, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.myc_postloginmenu_logout) {
            logout();
        }
        return super.onOptionsItemSelected(item);
    }

    private void logout() {
        ActivityUtils.logout(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Load-state handling is skipped when the activity is already finishing.
        if(!isFinishing()){
            handleLoadState();
        }
    }

    /**
     * Creates an intent to this activity from a context with supplied the extras required to launch this activity.
     * @param context Cannot be null.
     * @param passwordChangeType the mode of this calling this activity. Cannot be null.
     */
    public static Intent createIntent(final Context context, final PasswordChangeType passwordChangeType) {
        Intent intent = new Intent(context, PasswordChangeActivity.class);
        // Stored as a Serializable enum, matching the cast in onCreate.
        PasswordChangeActivity.putPasswordChangeType(intent, passwordChangeType);
        return intent;
    }

    /**
     * Puts the password change type into the intent, which is needed by whatever is calling this intent
     * in order for it to be able to launch
     * @param intent The intent to put the extra in. Cannot be null
     * @param passwordChangeType the password change type. Cannot be null.
     */
    public static void putPasswordChangeType(final Intent intent, final PasswordChangeType passwordChangeType) {
        intent.putExtra(EXTRA_PASSWORD_CHANGE_TYPE, passwordChangeType);
    }
}
