/*
 * Serves the authentication component's calls back into the library during sign-in. Phonebook
 * entries come from PhonebookManager, or, for the central authorities, from a query to the saved
 * custom server URL. Once the server accepts the user, onInitialLoginCompleted starts
 * MyChartSession. The branding and async tasks then report completion by local broadcast, and
 * handleLoginCompleted marks the session fully authenticated and starts the web session. Passcode
 * and biometric checks go to DeviceAuthManager. biometricTokenExists records the organization that
 * getBiometricLoginCipher later uses, so the two must be called in that order.
 */
package epic.mychart.android.library.general

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse
import com.brivitra.patientengagement.authentication.models.PushNotificationDetails
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.accountsettings.PasswordChangeActivity
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.customobjects.ObjectListResult
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager
import epic.mychart.android.library.utilities.AsyncTaskCallback
import epic.mychart.android.library.utilities.CustomAsyncTask
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.MyChartRefComponentAPI
import epic.mychart.android.library.utilities.PreferenceStore
import epic.mychart.android.library.utilities.XmlParserUtils
import javax.crypto.Cipher

/**
 * The portal library's part in signing in (set as the authentication component's host when the
 * library starts): it offers the phonebook's organizations, starts the session once the server has
 * accepted the user, and keeps the device's secondary-login secrets.
 */
class AuthenticationHost : IAuthenticationComponentHostingApplication {

    /**
     * These flags are fixed: headless sign-in and error logging stay on, and all three secondary
     * login kinds are offered.
     */
    override val isHeadlessAuthDisabled: Boolean = false

    override val isErrorLoggingForAuthDisabled: Boolean = false

    override val isSecondaryLoginFeatureAvailable: Boolean = true

    override val isPasscodeLoginFeatureAvailable: Boolean = true

    override val isBiometricLoginFeatureAvailable: Boolean = true

    /**
     * A phonebook error reaches the callback as null. On success, the preferred entries are loaded
     * from the items before the callback sees them.
     */
    override fun loadPhonebookEntries(context: Context?, callback: (LoadPhonebookEntriesResponse?) -> Unit) {
        PhonebookManager.fetchPhonebook(context, object : PhonebookManager.PhonebookCallback {
            override fun onPhonebookLoaded(result: ObjectListResult<WebServer>, isCacheValid: Boolean, isRefreshed: Boolean) {
                MyChartRefComponentAPI.loadPreferred(result.items)
                callback(LoadPhonebookEntriesResponse(result.items, isCacheValid, isRefreshed))
            }

            override fun onPhonebookError(info: ErrorInfo) {
                callback(null)
            }
        })
    }

    /** The MyChart Central authorities: the custom phonebook asked for its authorities only. */
    override fun loadMyChartCentralPhonebookEntries(context: Context?, callback: (LoadPhonebookEntriesResponse?) -> Unit) {
        // Without a saved custom server URL, the callback gets an empty list at once and no
        // request is made.
        val url = PreferenceStore.getString(MyChartManager.sPrefKeyCustomServerUrl)
        if (url.isNullOrBlank()) {
            return callback(LoadPhonebookEntriesResponse(emptyList(), false))
        }
        // The request goes to the saved URL with getOnlyMyChartCentralAuthorityPhonebook=true
        // appended to its query.
        CustomAsyncTask(object : AsyncTaskCallback<String> {
            override fun onResult(result: String?) {
                // The parsed entries are kept in the companion's myChartCentralPhonebook as well
                // as returned. A null parse result leaves an empty list.
                myChartCentralPhonebook = XmlParserUtils.parseObjectList(result, "WebServer", WebServer::class.java)?.items.orEmpty()
                callback(LoadPhonebookEntriesResponse(myChartCentralPhonebook, false))
            }

            // A failed request reaches the callback as null, the same way a phonebook error does
            // in loadPhonebookEntries.
            override fun onError(info: ErrorInfo) = callback(null)
        }).execute(Uri.parse(url).buildUpon().appendQueryParameter("getOnlyMyChartCentralAuthorityPhonebook", "true").toString(), 500)
    }

    override fun loadLegacyThemeForServer(
        phonebookEntry: IPEPhonebookEntry,
        isOnline: Boolean,
        commandLocaleCode: String?,
        listener: IAuthenticationComponentHostingApplication.IThemeListener
    ) {
        // Every entry gets the same theme here, whatever its online state or locale.
        listener.onThemeLoaded(MyChartTheme.getInstance())
    }

    /**
     * Starts the session of the user the server accepted, at the organization they signed in to.
     */
    override fun onInitialLoginCompleted(
        context: Context,
        response: AuthenticateResponse,
        phonebookEntry: IPEPhonebookEntry,
        pushNotificationDetails: PushNotificationDetails?
    ) {
        // An entry of another type is matched by org id against the cached phonebook. If neither
        // path gives a WebServer, the method returns here and no session is started.
        val server = phonebookEntry as? WebServer
            ?: PhonebookManager.getCachedPhonebook()?.items?.firstOrNull { it.getOrgId() == phonebookEntry.getOrgId() }
            ?: return
        MyChartSession.start(response.userData, server)
        // A non-blank deep link from the push notification is kept so that performAsyncLoginTasks
        // can hand it on after sign-in.
        pushNotificationDetails?.deepLinkUrl?.takeIf { it.isNotBlank() }?.let {
            DeepLinkManager.deepLinkPendedForLogin = MyChartDeepLink(it)
        }
    }

    override fun loadCustomStrings(callback: (Boolean) -> Unit) {
        // Reports success exactly when a session exists; no strings are loaded here.
        callback(MyChartSession.instance != null)
    }

    /**
     * Loads the organization's theme (its branding, when it has one) from its server; the sign-in
     * waits for this step, so its first screen already has the theme.
     */
    override fun performLoadingBrandingTasks(context: Context) {
        // Without a session or an authentication API, the completion broadcast is still sent, so
        // the waiting sign-in can go on.
        val session = MyChartSession.instance
        val api = authenticationApi
        if (session == null || api == null) {
            BroadcastManager.sendLocalBroadcast(context, Intent(ACTION_BRANDING_SETTINGS_TASKS_COMPLETE))
            return
        }
        // A null theme keeps the organization's current theme; the completion broadcast follows in
        // either case.
        api.loadThemeFromInterconnect(session.organization) { theme: IPETheme? ->
            theme?.let { session.organization.setTheme(it) }
            BroadcastManager.sendLocalBroadcast(context, Intent(ACTION_BRANDING_SETTINGS_TASKS_COMPLETE))
        }
    }

    override fun performAsyncLoginTasks(context: Context) {
        // The login count goes up before the completion broadcast is sent.
        DeviceAuthManager.incrementLoginCount()
        // The pending link travels in the broadcast under DeepLinkMainActivity_launchDeepLink and
        // may be null.
        BroadcastManager.sendLocalBroadcast(context, Intent(IAuthenticationComponentAPI.ACTION_MY_CHART_REF_TASKS_COMPLETE)
            .putExtra(IAuthenticationComponentAPI.EXTRA_MY_CHART_REF_TASKS_COMPLETE, true)
            .putExtra("DeepLinkMainActivity_launchDeepLink", DeepLinkManager.deepLinkPendedForLogin))
        // The link that waited for the sign-in is handed on with it, to be opened once.
        DeepLinkManager.deepLinkPendedForLogin = null
    }

    override fun getPasswordChangeExpireActivity(context: Context): Intent? =
        PasswordChangeActivity.createIntent(context, PasswordChangeActivity.PasswordChangeType.PasswordExpiryRef)

    /**
     * Only WebServer entries with a non-empty recovery URL allow the reset flow; any other entry
     * gives false.
     */
    override fun canLaunchResetPasswordWorkflow(context: Context, phonebookEntry: IPEPhonebookEntry): Boolean =
        (phonebookEntry as? WebServer)?.getPasswordRecoveryUrl()?.isNotEmpty() == true

    /**
     * The sign-in has finished all its steps: the portal web session starts for the signed-in user.
     */
    override fun handleLoginCompleted(context: Context, isWithCentral: Boolean): Boolean {
        // Returns false when there is no session. Otherwise the flag is set before
        // WebSessionManager starts the web session with the current user and patient contexts.
        val session = MyChartSession.instance ?: return false
        session.isFullyAuthenticated = true
        WebSessionManager.onLoginComplete(context, MyChartSession.userContext, MyChartSession.currentPatientContext)
        return true
    }

    override fun onPatientsLoaded(patients: List<MyChartPatient>) {
        val session = MyChartSession.instance ?: return
        // Each patient's position in the list is passed to ProfileSource.from as its index. The
        // new list replaces the previous patients, and ContextProvider is then told about the
        // change.
        session.user.patientData = patients.mapIndexed { index, patient -> ProfileSource.from(patient, index) }.toMutableList()
        ContextProvider.get().updatePatients(session.organization, session.user, session.user.patientData)
    }

    override fun onPatientsUpdated(response: GetPatientAccessesResponse?, context: Context) {
        // A null response leaves the patients as they were.
        response?.let { onPatientsLoaded(it) }
    }

    override fun setAllFeaturesAsDone() {
        // The user and each of the user's patients are marked fully loaded. With no current user,
        // nothing changes.
        MyChartSession.currentUser?.let { user ->
            user.setFeatureLoadStatus(IAuthenticationComponentAPI.FeatureLoadStatus.FULLY_LOADED)
            user.patientData.forEach { it.setFeatureLoadStatus(IAuthenticationComponentAPI.FeatureLoadStatus.FULLY_LOADED) }
        }
    }

    /**
     * A person who cannot be found gives UNKNOWN.
     */
    override fun getFeatureLoadStatusForPatient(patientId: String?): IAuthenticationComponentAPI.FeatureLoadStatus =
        MyChartSession.findPerson(patientId)?.getFeatureLoadStatus() ?: IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN

    /** The organization the biometric prompt is for: the prompt checks its token just before asking for the cipher. */
    private var biometricOrgId: String? = null

    /**
     * Stays null until biometricTokenExists has been called with a non-null org id.
     */
    override fun getBiometricLoginCipher(): Cipher? =
        biometricOrgId?.let { DeviceAuthManager.getBiometricCipher(it) }

    override fun biometricTokenExists(orgId: String?): Boolean {
        // The org id is recorded even when it is null or has no token, replacing the one
        // getBiometricLoginCipher would use.
        biometricOrgId = orgId
        return orgId != null && DeviceAuthManager.hasBiometricToken(orgId)
    }

    override fun updateBiometricTokenAndSyncWithPasscodeToken(orgId: String?) {
        // Nothing happens for a null org id.
        orgId?.let { DeviceAuthManager.refreshBiometricToken(it) }
    }

    override fun verifyPasscode(orgId: String, passcode: String): IAuthenticationComponentHostingApplication.PasscodeCheck {
        // The returned number is read three ways: a negative number means the passcode matched,
        // zero means no attempts are left, and a positive number is the tries remaining. For
        // example, 2 gives Incorrect(2).
        val triesLeft = DeviceAuthManager.handlePasscodeFailure(MyChartManager.requireContext(), passcode, orgId)
        return when {
            // On a match, the organization's stored username and auth token become the
            // credentials.
            triesLeft < 0 -> IAuthenticationComponentHostingApplication.PasscodeCheck.Correct(
                IAuthenticationComponentHostingApplication.SecondaryLoginCredentials(
                    DeviceAuthManager.getUsername(orgId), DeviceAuthManager.getAuthToken(orgId)
                )
            )
            triesLeft == 0 -> IAuthenticationComponentHostingApplication.PasscodeCheck.OutOfAttempts
            else -> IAuthenticationComponentHostingApplication.PasscodeCheck.Incorrect(triesLeft)
        }
    }

    override fun getBiometricLoginCredentials(
        orgId: String,
        cipher: Cipher?
    ): IAuthenticationComponentHostingApplication.SecondaryLoginCredentials? {
        // A missing cipher, or no stored token for the organization, gives null without any
        // decryption.
        if (cipher == null || !DeviceAuthManager.hasBiometricToken(orgId)) {
            return null
        }
        val token = DeviceAuthManager.decryptBiometricToken(orgId, cipher)
        // A null or empty decrypted token counts as failure.
        return if (token.isNullOrEmpty()) null
        else IAuthenticationComponentHostingApplication.SecondaryLoginCredentials(DeviceAuthManager.getUsername(orgId), token)
    }

    override fun getAccountManagementIntent(
        context: Context,
        phonebookEntry: IPEPhonebookEntry,
        type: IAuthenticationComponentHostingApplication.AccountManagementType,
        theme: IPETheme?
    ): Intent? {
        // Only WebServer entries can open account management. The type maps onto
        // AcctManagementType by name, so valueOf throws if no constant has the same name. A
        // missing theme falls back to the server's own.
        val server = phonebookEntry as? WebServer ?: return null
        return AccountManagementWebViewActivity.createIntent(
            context, server, AccountManagementWebViewActivity.AcctManagementType.valueOf(type.name),
            theme ?: server.getTheme()
        )
    }

    /**
     * myChartCentralPhonebook is shared by every instance and replaced on each successful central
     * load.
     */
    companion object {
        /** The MyChart Central authorities' entries last loaded. */
        var myChartCentralPhonebook: List<IPEPhonebookEntry> = emptyList()

        /**
         * Both branding paths send this action, and the waiting sign-in listens for this exact
         * string.
         */
        private const val ACTION_BRANDING_SETTINGS_TASKS_COMPLETE =
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE"
    }
}
