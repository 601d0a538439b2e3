package com.brivitra.patientengagement.authentication

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse
import com.brivitra.patientengagement.authentication.models.PushNotificationDetails
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import javax.crypto.Cipher

/**
 * What the application that hosts the authentication component does for it: it knows the
 * organizations, keeps the session once a login succeeds, runs its own steps after login and
 * holds the device's secondary login secrets. The host sets its implementation with [setInstance]
 * when it starts.
 */
interface IAuthenticationComponentHostingApplication {

    /** Called once a theme requested with [loadLegacyThemeForServer] is ready or has failed. */
    interface IThemeListener {
        fun onThemeLoaded(theme: IPETheme)
        fun onThemeFailed()
    }

    /** True when logins must use the legacy ticket rather than OAuth. */
    val isHeadlessAuthDisabled: Boolean

    val isErrorLoggingForAuthDisabled: Boolean

    val isSecondaryLoginFeatureAvailable: Boolean

    val isPasscodeLoginFeatureAvailable: Boolean

    val isBiometricLoginFeatureAvailable: Boolean

    /** Loads the organizations that can be logged in to. */
    fun loadPhonebookEntries(context: Context?, callback: (LoadPhonebookEntriesResponse?) -> Unit)

    /** Loads the organizations that sign in through a MyChart Central account. */
    fun loadMyChartCentralPhonebookEntries(context: Context?, callback: (LoadPhonebookEntriesResponse?) -> Unit)

    fun loadLegacyThemeForServer(phonebookEntry: IPEPhonebookEntry, isOnline: Boolean, commandLocaleCode: String?, listener: IThemeListener)

    /** Starts the session for the user an authenticate service returned. */
    fun onInitialLoginCompleted(
        context: Context,
        response: AuthenticateResponse,
        phonebookEntry: IPEPhonebookEntry,
        pushNotificationDetails: PushNotificationDetails?
    )

    /** Loads the organization's texts; the callback says whether that worked. */
    fun loadCustomStrings(callback: (Boolean) -> Unit)

    /** Loads the branding and sends ACTION_BRANDING_SETTINGS_TASKS_COMPLETE when done. */
    fun performLoadingBrandingTasks(context: Context)

    /** Runs the host's own work after login and sends ACTION_MY_CHART_REF_TASKS_COMPLETE when done. */
    fun performAsyncLoginTasks(context: Context)

    /** The screen that changes an expired password, or null when the host has none. */
    fun getPasswordChangeExpireActivity(context: Context): Intent?

    fun canLaunchResetPasswordWorkflow(context: Context, phonebookEntry: IPEPhonebookEntry): Boolean

    /** The last step of a login; false fails it. */
    fun handleLoginCompleted(context: Context, isWithCentral: Boolean): Boolean

    fun onPatientsLoaded(patients: List<MyChartPatient>)

    fun onPatientsUpdated(response: GetPatientAccessesResponse?, context: Context)

    fun setAllFeaturesAsDone()

    fun getFeatureLoadStatusForPatient(patientId: String?): IAuthenticationComponentAPI.FeatureLoadStatus

    /** The cipher the biometric prompt unlocks to read the biometric login token. */
    fun getBiometricLoginCipher(): Cipher?

    fun biometricTokenExists(orgId: String?): Boolean

    fun updateBiometricTokenAndSyncWithPasscodeToken(orgId: String?)

    /** The username and device token a passcode or biometric login signs in with. */
    data class SecondaryLoginCredentials(val username: String?, val token: String?)

    /** The outcome of checking a passcode typed on the login screen. */
    sealed class PasscodeCheck {
        data class Correct(val credentials: SecondaryLoginCredentials) : PasscodeCheck()
        data class Incorrect(val remainingAttempts: Int) : PasscodeCheck()

        /** The last attempt was wrong; passcode login has been turned off for the organization. */
        data object OutOfAttempts : PasscodeCheck()
    }

    /** The web pages for account management before login. */
    enum class AccountManagementType { SignUp, PasswordRecovery, UsernameRecovery, ResetPasswordOnMaxPasswordAttemptsExceeded }

    /** Checks a passcode against the one set up on this device for the organization. */
    fun verifyPasscode(orgId: String, passcode: String): PasscodeCheck

    /** The login the biometric prompt unlocked with [cipher], or null when none is stored. */
    fun getBiometricLoginCredentials(orgId: String, cipher: Cipher?): SecondaryLoginCredentials?

    /** The screen that signs up, recovers a username or resets a password for the organization. */
    fun getAccountManagementIntent(context: Context, phonebookEntry: IPEPhonebookEntry, type: AccountManagementType, theme: IPETheme?): Intent?

    companion object {
        private var instance: IAuthenticationComponentHostingApplication? = null

        @JvmStatic
        fun getInstance(): IAuthenticationComponentHostingApplication? = instance

        @JvmStatic
        fun setInstance(hostingApplication: IAuthenticationComponentHostingApplication?) {
            instance = hostingApplication
        }
    }
}
