package epic.mychart.android.library.api.classes

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.biometric.BiometricPrompt
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication.PasscodeCheck
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.utilities.IntentUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.api.enums.WPAPILoginResult
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.customobjects.ObjectListResult
import epic.mychart.android.library.general.MyChartDeepLink
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager

/**
 * Signs the host app's user in to the app's organization (the current one, else the one the app is
 * built for) with the authentication component: a username and password, the passcode or
 * biometrics set up on the device, or a single sign-on token. The listener gets the result through
 * its onActivityResult with the request code it passed: RESULT_OK and the deep link waiting for the
 * login, or an error code whose data [getLoginResult] reads.
 */
object WPAPIAuthentication {
    /** The result a listener gets while a login goes on through further screens. */
    const val WP_RESULT_CONTINUE_LOGIN = IAuthenticationComponentAPI.RESULT_CONTINUE_LOGIN

    private var onLogoutListener: IWPOnLogoutListener? = null

    /** The organization of the last login started here; the result's messages name it. */
    @JvmStatic
    var loginOrganization: OrganizationLogin? = null
        private set

    private var loginReceiver: BroadcastReceiver? = null

    @JvmStatic
    fun getOnLogoutListener(): IWPOnLogoutListener? = onLogoutListener

    @JvmStatic
    fun setOnLogoutListener(listener: IWPOnLogoutListener?) {
        onLogoutListener = listener
    }

    private fun server(): WebServer? = WebServer.currentServer ?: WebServer.getDefaultServer()

    private fun organization(): OrganizationLogin? {
        val server = server() ?: return null
        return loginOrganization?.takeIf { it.phonebookEntry == server } ?: OrganizationLogin(server)
    }

    @JvmStatic
    fun login(listener: IWPOnLoginListener, username: String?, password: String?, requestCode: Int) =
        startLogin(listener, requestCode) { org -> LoginHelper.performUsernamePasswordLogin(org, username, password, true) }

    /** Logs in with the token a single sign-on page handed back for the user. */
    @JvmStatic
    fun loginWithToken(listener: IWPOnLoginListener, username: String?, token: String?, requestCode: Int) =
        startLogin(listener, requestCode) { org -> LoginHelper.performTokenLogin(org, username, token, false) }

    /**
     * Logs in with the passcode set up on the device. A wrong passcode is reported as
     * SECONDARY_LOGIN_INCORRECT_PASSCODE with the tries left; after the last one passcode login is
     * turned off and SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED is reported.
     */
    @JvmStatic
    fun loginWithPasscode(listener: IWPOnLoginListener, passcode: String?, requestCode: Int) =
        startLogin(listener, requestCode) { org ->
            val host = IAuthenticationComponentHostingApplication.getInstance()
            when (val check = host?.verifyPasscode(org.orgId, passcode ?: "")) {
                is PasscodeCheck.Correct ->
                    LoginHelper.performDeviceTokenLogin(org, check.credentials.username, check.credentials.token, false)
                is PasscodeCheck.Incorrect -> finishLogin(listener, requestCode, LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE) {
                    it.putExtra(LoginResultCode.RemainingPasscodeAttemptsKey, check.remainingAttempts)
                }
                PasscodeCheck.OutOfAttempts -> finishLogin(listener, requestCode, LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED)
                null -> finishLogin(listener, requestCode, LoginResultCode.GENERIC_ERROR)
            }
        }

    /**
     * Shows the device's biometric prompt over the listener's screen and logs in with the device
     * token it unlocks.
     */
    @JvmStatic
    fun loginWithBiometric(listener: IWPOnLoginListener, requestCode: Int) =
        startLogin(listener, requestCode) { org ->
            val callback = object : BiometricUtils.IOnBiometricLogin {
                override fun onSuccess(resultCrypto: BiometricPrompt.AuthenticationResult) {
                    val credentials = IAuthenticationComponentHostingApplication.getInstance()
                        ?.getBiometricLoginCredentials(org.orgId, resultCrypto.cryptoObject?.cipher)
                    if (credentials?.token.isNullOrBlank()) {
                        finishLogin(listener, requestCode, LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN)
                    } else {
                        LoginHelper.performDeviceTokenLogin(org, credentials?.username, credentials?.token, true)
                    }
                }

                override fun onMaxAttempts() = turnOffBiometrics(LoginResultCode.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED)

                override fun onPermanentLockout() = turnOffBiometrics(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT)

                override fun onBiometricsChanged() = turnOffBiometrics(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED)

                override fun onFailure() = finishLogin(listener, requestCode, LoginResultCode.GENERIC_ERROR)

                override fun onCancel() = finishLogin(listener, requestCode, LoginResultCode.USER_CANCELED)

                private fun turnOffBiometrics(code: LoginResultCode) {
                    org.phonebookEntry.removeBiometricLogin(listener.getFragmentActivity())
                    finishLogin(listener, requestCode, code)
                }
            }
            val brandName = org.phonebookEntry.myChartBrandName
            val fragment = listener.getFragment()
            if (fragment != null) {
                BiometricUtils.showBiometricPrompt(fragment, brandName, callback, org.orgId)
            } else {
                BiometricUtils.showBiometricPrompt(listener.getFragmentActivity(), brandName, callback, org.orgId)
            }
        }

    /**
     * The host's sign-in screen asks this first when it starts; while the app's organization is not
     * known yet, the phonebook is loaded then, so the screen's account pages find the organization.
     */
    @JvmStatic
    fun isPasscodeEnabled(context: Context): Boolean {
        val server = server()
        if (server == null) {
            PhonebookManager.fetchPhonebook(context.applicationContext, object : PhonebookManager.PhonebookCallback {
                override fun onPhonebookLoaded(result: ObjectListResult<WebServer>, isCacheValid: Boolean, isRefreshed: Boolean) {}

                override fun onPhonebookError(info: ErrorInfo) {}
            })
        }
        return server?.hasPasscodeSetUp() == true
    }

    @JvmStatic
    fun isBiometricEnabled(context: Context): Boolean =
        server()?.hasBiometricsSetUp(context) == true && BiometricUtils.isBiometricAvailable(context)

    /** The result a login listener was given in its data. */
    @JvmStatic
    fun getLoginResult(data: Intent?): WPAPILoginResult {
        if (data != null && LoginHelper.getEventCode(data) == LoginHelper.LoginEventCode.LOGIN_SUCCESS) {
            return WPAPILoginResult.SUCCESS
        }
        return WPAPILoginResult.fromLoginResultCode(LoginHelper.getResultCode(data))
    }

    /**
     * Listens for the end of the login [start] begins, on the app's organization, and hands it to
     * the listener.
     */
    private fun startLogin(listener: IWPOnLoginListener, requestCode: Int, start: (OrganizationLogin) -> Unit) {
        val context = listener.getFragmentActivity().applicationContext
        val org = organization()
        if (org != null) {
            listen(context, listener, requestCode, org, start)
            return
        }
        // The app's organization is read from the phonebook, which the host's sign-in screen may be
        // the first to need.
        PhonebookManager.fetchPhonebook(context, object : PhonebookManager.PhonebookCallback {
            override fun onPhonebookLoaded(result: ObjectListResult<WebServer>, isCacheValid: Boolean, isRefreshed: Boolean) {
                Handler(Looper.getMainLooper()).post {
                    organization()?.let { listen(context, listener, requestCode, it, start) }
                        ?: finishLogin(listener, requestCode, LoginResultCode.GENERIC_ERROR)
                }
            }

            override fun onPhonebookError(info: ErrorInfo) {
                Handler(Looper.getMainLooper()).post { finishLogin(listener, requestCode, LoginResultCode.GENERIC_ERROR) }
            }
        })
    }

    private fun listen(context: Context, listener: IWPOnLoginListener, requestCode: Int, org: OrganizationLogin, start: (OrganizationLogin) -> Unit) {
        loginOrganization = org
        loginReceiver?.let { BroadcastManager.unregisterReceiver(context, it) }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent) {
                if (!org.orgId.equals(LoginHelper.getOrgId(intent), ignoreCase = true)) {
                    return
                }
                // This sign-in's event is handled here; a later login screen is not to replay it.
                if (IntentUtil.areIntentsEqual(LoginFragment.pendingLoginEvent, intent)) {
                    LoginFragment.pendingLoginEvent = null
                }
                when (LoginHelper.getEventCode(intent)) {
                    LoginHelper.LoginEventCode.LOGIN_SUCCESS -> {
                        stopListening(context, this)
                        listener.onActivityResult(requestCode, Activity.RESULT_OK, intent,
                            MyChartDeepLink.fromDeepLinkOrNull(LoginHelper.getDeepLink(intent)))
                    }
                    LoginHelper.LoginEventCode.LOGIN_ERROR -> {
                        stopListening(context, this)
                        listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent, null)
                    }
                    else -> {}
                }
            }
        }
        loginReceiver = receiver
        BroadcastManager.registerLocalReceiver(context, receiver, IAuthenticationComponentAPI.ACTION_LOGIN_EVENT)
        start(org)
    }

    private fun stopListening(context: Context, receiver: BroadcastReceiver) {
        BroadcastManager.unregisterReceiver(context, receiver)
        if (loginReceiver === receiver) {
            loginReceiver = null
        }
    }

    /** Ends a login that failed before reaching the server. */
    private fun finishLogin(listener: IWPOnLoginListener, requestCode: Int, code: LoginResultCode, extras: (Intent) -> Unit = {}) {
        val context = listener.getFragmentActivity().applicationContext
        loginReceiver?.let { stopListening(context, it) }
        val data = Intent(IAuthenticationComponentAPI.ACTION_LOGIN_EVENT)
        LoginHelper.putResultCode(data, code)
        extras(data)
        listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, data, null)
    }
}
