/*
 * Runs the login screen: it checks the typed username and password and hands them to
 * WPAPIAuthentication, and it also offers a passcode dialog, biometric login, employee SSO through
 * SsoActivity, recovery and sign-up screens, help pages, and a jump to another app or its store
 * listing. Every login path passes LOGIN_REQUEST_CODE, and the library answers through the
 * four-argument onActivityResult. That method opens the homepage on success when access is
 * allowed, and in both of its branches it hands off to the three-argument overload, which handles
 * SSO replies and login errors. showSpinner and hideSpinner share mLoadingFrag and the orientation
 * lock. onStart refreshes the secondary login buttons and the prelogin widget each time the screen
 * becomes visible.
 */
package edu.ucsd.myucsdhealth;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.classes.WPAPIHomepage;
import epic.mychart.android.library.api.classes.WPAPIInfectionControl;
import epic.mychart.android.library.api.classes.WPAPIPrelogin;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPILoginResult;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;

public class MyChartLogin extends MyHealthBaseActivity implements IWPOnLoginListener {
    /**
     * Request code passed to every WPAPIAuthentication login call; the three-argument
     * onActivityResult only handles login outcomes for this code.
     */
    private static final int LOGIN_REQUEST_CODE = 9876;
    private static final int PASSCODE_MAX_ATTEMPTS = 4;
    /**
     * Package name that onCreate checks for installation and that openApplicationInStore puts into
     * the store links.
     */
    private static String MyChart_Package = "epic.mychart.android";
    /**
     * Organization ID appended to the deep link that openMyStudentChart opens.
     */
    private static String Org_ID = "502-12";
    private static int SAML_FAILURE = 100;
    /**
     * handleSsoResult takes the success branch only for this result code; every other code,
     * SAML_FAILURE included, goes down the failure branch.
     */
    private static int SAML_SUCCESS = 101;
    /**
     * Request code for SsoActivity; a result for it that carries data is routed to
     * handleSsoResult.
     */
    private static int SAML_REQUEST = 444;
    /**
     * Set once in onCreate and read by openMyStudentChart, so it is not rechecked when the user
     * clicks.
     */
    boolean isMyChartInstalled = false;
    EditText mUsername;
    EditText mPassword;
    Button mPasscodeButton;
    Button mFingerprintButton;
    FrameLayout mCovidWidgetHolder;
    TextInputLayout mUsernameLayout;
    TextInputLayout mPasswordLayout;

    /**
     * The loading dialog on screen, or null when none is shown; showSpinner replaces it and
     * hideSpinner clears it.
     */
    LoadingFragment mLoadingFrag;

    public static Intent makeIntent(Context context) {
        return new Intent(context, MyChartLogin.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(getString(R.string.login));

        // Login panel fields
        mUsername = findViewById(R.id.username);
        mPassword = findViewById(R.id.password);
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key delivers both a down and an up event, so ignoring
                // everything but ACTION_DOWN keeps tryToLogin from running twice for one press.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // IME_NULL covers Enter from a hardware keyboard, while DONE and NEXT come from
                // the soft keyboard's action key.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_NULL) {
                    tryToLogin();
                    return true;
                }
                return false;
            }
        });
        mUsernameLayout = findViewById(R.id.usernameLayout);
        mPasswordLayout = findViewById(R.id.passwordLayout);
        // Alternate methods for login
        mPasscodeButton = findViewById(R.id.passcode);
        mFingerprintButton = findViewById(R.id.fingerprint);
        mCovidWidgetHolder = findViewById(R.id.prelogin_covid_holder);

        isMyChartInstalled = isApplicationInstalled(MyChart_Package);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToLogin();
            }
        });


        findViewById(R.id.forgot_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recovery, username and sign-up screens are built by the library, so this
                // activity gets no result back from them.
                Intent intent = WPAPIPrelogin.makeRecoverPasswordIntent(MyChartLogin.this);
                startActivity(intent);
            }
        });
        findViewById(R.id.forgot_username_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WPAPIPrelogin.makeRecoverUsernameIntent(MyChartLogin.this);
                startActivity(intent);
            }
        });

        findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WPAPIPrelogin.makeSignUpIntent(MyChartLogin.this);
                startActivity(intent);
            }
        });

        findViewById(R.id.emp_sso_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                empSSOLogin();
            }
        });

        findViewById(R.id.students_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyStudentChart(v);
            }
        });

        findViewById(R.id.privacy_policy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help pages open in WebPageActivity, with the first string used as the title and
                // the second as the address.
                String webSite = "https://mychart-help.example/mobile-privacy-policy.html";
                Intent intent = WebPageActivity.makeIntent(MyChartLogin.this, "Privacy", webSite);
                startActivity(intent);
            }
        });

        findViewById(R.id.get_help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String webSite = "https://mychart-help.example/mobile-faq.html";
                Intent intent = WebPageActivity.makeIntent(MyChartLogin.this, "Get Help", webSite);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to the screen, so the buttons and widget reflect settings changed
        // elsewhere, for example after a login result disabled the passcode.
        updateSecondaryLoginButtons();
        updatePreloginCovidWidget();
    }

    private void updateSecondaryLoginButtons() {
        // The click listener is attached again on each refresh, replacing the earlier one, and is
        // only wired while the feature is enabled.
        if (WPAPIAuthentication.isPasscodeEnabled(this)) {
            mPasscodeButton.setVisibility(View.VISIBLE);
            mPasscodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPasscodePopup();
                }
            });
        } else {
            mPasscodeButton.setVisibility(View.GONE);
        }

        if (WPAPIAuthentication.isBiometricEnabled(this)) {
            mFingerprintButton.setVisibility(View.VISIBLE);
            mFingerprintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the biometric login and then shows the spinner; the outcome returns
                    // with LOGIN_REQUEST_CODE and the spinner is hidden there.
                    WPAPIAuthentication.loginWithBiometric(MyChartLogin.this, LOGIN_REQUEST_CODE);
                    showSpinner(getString(R.string.logging_in));
                }
            });
        } else {
            mFingerprintButton.setVisibility(View.GONE);
        }
    }

    private void updatePreloginCovidWidget() {
        if (WPAPIInfectionControl.isPreloginCovidStatusEnabled(this)) {
            // Clearing the holder first keeps a new widget from stacking on the old one, since
            // this runs on every onStart.
            mCovidWidgetHolder.removeAllViews();
            View widget = WPAPIInfectionControl.makePreloginCovidStatusWidget(this, this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mCovidWidgetHolder.addView(widget, layoutParams);
            mCovidWidgetHolder.setVisibility(View.VISIBLE);
        } else {
            mCovidWidgetHolder.setVisibility(View.GONE);
        }
    }

    private void showPasscodePopup() {
        final EditText input = new EditText(this);
        input.setHint(R.string.enter_passcode);
        // Numeric keypad with masked digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.use_passcode)
                .setView(input)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Submit", null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only once the dialog has been shown, which is why
                // the listener is attached inside OnShowListener.
                Button submitButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only exactly four characters pass. For example, "123" shows the toast
                        // and clears the field with the dialog still open, while "1234" starts the
                        // passcode login and closes the dialog.
                        if (input.getText().toString().length() != 4) {
                            Toast.makeText(MyChartLogin.this, getString(R.string.enter_passcode), Toast.LENGTH_SHORT).show();
                            input.setText("");
                        } else {
                            tryLoginWithPasscode(input.getText().toString());
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        dialog.show();
    }

    private void tryToLogin() {
        // Fields are checked in order and the method stops at the first empty one; a field that
        // passes has its old error cleared.
        if (mUsername.getText().toString().length() == 0) {
            mUsernameLayout.setError(getString(R.string.enter_username));
            return;
        } else {
            mUsernameLayout.setError(null);
        }

        if (mPassword.getText().toString().length() == 0) {
            mPasswordLayout.setError(getString(R.string.enter_password));
            return;
        } else {
            mPasswordLayout.setError(null);
        }

        // The username is trimmed, but the password is sent exactly as typed.
        String username = mUsername.getText().toString().trim();
        String password = mPassword.getText().toString();
        //Clear the password from the screen
        mPassword.setText("");

        // Returns before the outcome is known; the result arrives later in onActivityResult with
        // LOGIN_REQUEST_CODE.
        WPAPIAuthentication.login(this, username, password, LOGIN_REQUEST_CODE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only hide the keyboard if it is active.  In certain cases the keyboard
        // may not yet be shown.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        showSpinner(getString(R.string.logging_in));
    }

    private void tryLoginWithPasscode(String passcode) {
        // Here the spinner is shown before the login call, while tryToLogin shows it after.
        showSpinner(getString(R.string.logging_in));
        WPAPIAuthentication.loginWithPasscode(this, passcode, LOGIN_REQUEST_CODE);
    }

    private void showSpinner(String message) {
        //If fragment is already there, remove it
        hideSpinner(false);
        // Locking orientation stops rotation from recreating the activity while the dialog and
        // mLoadingFrag are in use.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        mLoadingFrag = LoadingFragment.getInstance(message);
        // Not cancelable, so the user cannot back out of it; only hideSpinner removes it.
        mLoadingFrag.setCancelable(false);
        mLoadingFrag.show(getSupportFragmentManager(), "Loading");
    }
    private void hideSpinner(boolean changeOrientation) {
        // Does nothing when no dialog is showing, so callers can call hideSpinner without checking
        // first.
        if(mLoadingFrag!=null) {
            mLoadingFrag.dismiss();
            mLoadingFrag = null;
        }
        if(changeOrientation) {
            // Only callers passing true unlock rotation; showSpinner passes false because it locks
            // again right away.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLinkData) {
        if (resultCode == RESULT_OK) {
            // The result is processed first and the spinner is hidden before the homepage check.
            // If access is not ACCESS_ALLOWED, nothing opens and the login screen stays.
            this.onActivityResult(requestCode, resultCode, data);
            Log.i("LoginActivity", "OK");
            hideSpinner(true);
            if (WPAPIHomepage.accessResultForHomepage() == WPAPIAccessResult.ACCESS_ALLOWED) {
                Intent intent = WPAPIHomepage.makeHomepageIntent(this, deepLinkData);
                startActivity(intent);
            }
        } else {
            this.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no data, as when the user backs out of SsoActivity, is ignored.
        if (requestCode == SAML_REQUEST && data != null) {
            handleSsoResult(resultCode, data.getDataString());
        }
        if (requestCode == LOGIN_REQUEST_CODE) {
            // The library reports that the login is still in progress, so returning here keeps the
            // spinner up for the final result.
            if (resultCode == WPAPIAuthentication.WP_RESULT_CONTINUE_LOGIN) {
                Log.i("LoginActivity", "Continue login");
                return;
            }

            WPAPILoginResult loginResult = WPAPIAuthentication.getLoginResult(data);
            // Hides the spinner, opens the reset screen and returns early, so no toast is
            // shown.
            if (loginResult == WPAPILoginResult.MAX_PASSWORD_EXCEEDED_CAN_RESET) {
                hideSpinner(true);
                Intent intent = WPAPIPrelogin.makeResetPasswordOnMaxPasswordAttemptsExceededIntent(this);
                startActivity(intent);
                return;
            }

            Log.i("LoginActivity", loginResult.name());
            String errMsg = loginResult.getErrorMessage(this, data);
            // A toast appears only when the library supplies a non-empty message.
            if (errMsg != null && !errMsg.isEmpty()) {
                Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
            }

            // These secondary-login failures can turn passcode or biometric login off, so the
            // buttons are refreshed; all other results skip this.
            switch (loginResult) {
                case SECONDARY_LOGIN_INVALID_AUTH_TOKEN:
                case SECONDARY_LOGIN_PASSWORD_CHANGED:
                case SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED:
                case SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED:
                case SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED:
                case SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT:
                    updateSecondaryLoginButtons();
                    break;
            }

            // Final cleanup for every outcome that reaches this point, successful or not.
            hideSpinner(true);
        }
    }

    /**
     * SsoActivity returns its answer as the result for SAML_REQUEST, which goes to handleSsoResult.
     */
    private void empSSOLogin(){
        startActivityForResult(SsoActivity.makeIntent(this), SAML_REQUEST);
    }

    /**
     * Called from onActivityResult with SsoActivity's result code and data URI. On success, the
     * username and token from the URI are passed to loginWithToken with LOGIN_REQUEST_CODE, so the
     * reply follows the same path as a password login.
     */
    public void handleSsoResult(int resultCode, String uri) {
        // The username and token come back as query parameters of the URI
        if (resultCode == SAML_SUCCESS) {
            WPAPIAuthentication.loginWithToken(this,
                    Uri.parse(uri).getQueryParameter("username"),
                    Uri.parse(uri).getQueryParameter("token"),
                    LOGIN_REQUEST_CODE);
        } else // SSO failure
        {
            // On failure, every field is read from the query string; any missing parameter comes
            // back as null.
            String status = Uri.parse(uri).getQueryParameter("status");
            String message = Uri.parse(uri).getQueryParameter("message");
            String samlLoggedIn = Uri.parse(uri).getQueryParameter("samlLoggedIn");
            // Message parameter may be named differently.
            if (TextUtils.isEmpty(message)) {
                message = Uri.parse(uri).getQueryParameter("msg");
            }
            // Build a web page to show a generic message and logout button if needed.
            String message_default = "Sorry, an error occurred.  Please try again shortly or contact customer service if the problem persists.";

            // The message is escaped with htmlEncode, so "a<b" becomes "a&lt;b". status goes
            // through String.valueOf, so a missing status prints as the text "null".
            String html = "<html><p>";
            if (TextUtils.isEmpty(message)) {
                html += message_default;
            } else {
                html += TextUtils.htmlEncode(message);
            }
            html += "</p><p>Customer Service: (555) 010-0199</p>";
            html += "<p>Error code: ";
            html += TextUtils.htmlEncode(String.valueOf(status)) + "</p>";

            // Add a logout link when still signed in through the employee SSO provider.
            if ("UCSD_EMPLOYEE_AD_LOGIN".equals(samlLoggedIn)) {
                html += "<p><a href='https://chart.example/Portal/Authentication/Saml/Logout?IdP=UCSD_EMPLOYEE_AD_LOGIN&mobile=true'>Click here to log out of SSO.</a></p>";
            }
            html += "</html>";

            // The built HTML string goes to WebPageActivity in the argument that other callers use
            // for a page address.
            Intent intent = WebPageActivity.makeIntent(this, "Sso Logout", html);
            startActivity(intent);
        }
    }

    public void openMyStudentChart(View v) {
        if (isMyChartInstalled) {
            // Opens the other app through its custom URI scheme when it is installed; otherwise it
            // goes to the store listing.
            Intent MyStudentChartApp = new Intent("android.intent.action.VIEW", Uri.parse("epicmychart://orgselect?orgID=" + Org_ID));
            startActivity(MyStudentChartApp);
        } else {
            openApplicationInStore(MyChart_Package);
        }
    }

    private boolean isApplicationInstalled(String appPackage) {
        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which
            // becomes false.
            pm.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openApplicationInStore(String appPackage) {
        try {
            // The market: scheme is handled by a store app. When none is present,
            // ActivityNotFoundException triggers the fallback to the web store page.
            Intent storeApp = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackage));
            startActivity(storeApp);
            return;
        } catch (ActivityNotFoundException activityFail) {
            Intent browser = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage));
            startActivity(browser);
            return;
        }
    }
}
