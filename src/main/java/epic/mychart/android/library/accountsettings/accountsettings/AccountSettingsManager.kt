/*
 * Builds the account settings groups of setting rows and loads the data they show: patient
 * preferences, two-factor information, Central link status and the device list. Each load
 * registers an id through startLoading. In its success or error callback it stores the result in a
 * Compose state, calls stopLoading, refreshes every setting row and rechecks whether all loads are
 * done. isLoaded turns true the first time no load is active, while isBusy follows whether any
 * load is active. centralSyncPending is raised by a timer only when a batch of loads outlasts 750
 * ms, and is cleared about 500 ms after that at the earliest. activeLoads and loadStartMark are
 * shared between callers and Timer threads and are guarded by a one-permit semaphore.
 */
package epic.mychart.android.library.accountsettings.accountsettings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsApi
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.accountsettings.GetMyChartCentralLinkStatusResponse
import epic.mychart.android.library.accountsettings.GetPatientPreferencesResponse
import epic.mychart.android.library.accountsettings.WebServiceProvider
import epic.mychart.android.library.accountsettings.accountsettings.settings.AccountDeactivationSettingsItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.AppointmentArrivalSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.BiometricSettingsItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.CentralJumpSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.CommunicationPreferencesSettingsItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.ContactInformationSettingsItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.DeviceManagementItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.PasscodeSettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.PasskeySettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.PasswordItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.PasswordResetSettingsItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.PreferenceToggleItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.PreviewFeaturesSettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.PushNotificationSettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.PushStatusSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingsGroup
import epic.mychart.android.library.accountsettings.accountsettings.settings.TwoFactorAccountSettings
import epic.mychart.android.library.accountsettings.accountsettings.settings.TwoFactorGroup
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.customobjects.ObjectListResult
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.DeviceAuthManager
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Semaphore
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource

/**
 * Handles querying of any needed data and manages the state of all account settings.
 */
class AccountSettingsManager(val skipInitialLoad: Boolean, context: Context) {
    /**
     * Becomes true once no load is active (see updateLoadingVisibility); nothing in this class
     * sets it back to false, so reload does not show the initial loading state again.
     */
    val isLoaded: MutableState<Boolean> by lazy {
        createLoadingState()
    }

    /**
     * Holds the start time of the current batch of loads plus 750 ms, the moment the pending
     * indicator may appear; both timers compare it against the monotonic clock.
     */
    @OptIn(ExperimentalTime::class)
    private var loadStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    /**
     * True while at least one id is in activeLoads; set by startLoading for the first load of a
     * batch and recomputed on every stopLoading.
     */
    val isBusy: MutableState<Boolean> by lazy {
        createBusyState()
    }

    val centralLinkStatus: MutableState<GetMyChartCentralLinkStatusResponse?> by lazy {
        createCentralLinkState()
    }

    val preferences: MutableState<GetPatientPreferencesResponse?> by lazy {
        createPreferencesState()
    }

    val twoFactorInfo: MutableState<IAuthenticationComponentAPI.ITwoFactorInformation?> by lazy {
        createTwoFactorState()
    }

    val devices: SnapshotStateList<Device> by lazy {
        createDevicesList()
    }

    /**
     * Raised from a timer thread when any load id outlasts 750 ms, not only the Central sync load,
     * and cleared by the stop timer.
     */
    val centralSyncPending: MutableState<Boolean> by lazy {
        createCentralSyncState()
    }

    /**
     * Built once at construction; only applyCentralLinkStatus replaces it later, and reload does
     * not rebuild it, so groups removed there stay removed for this manager's lifetime.
     */
    var settingGroups: List<SettingsGroup> = buildSettingGroups(context)
        private set

    // Tracks which load operations are active.
    private val activeLoads = mutableSetOf<AccountSettingsLoadingEnum>()
    /**
     * Used as a mutex over activeLoads and loadStartMark, which are touched both by callers and by
     * the Timer threads started in startLoading and stopLoading.
     */
    private val lock = Semaphore(1)

    /**
     * With skipInitialLoad the groups are still built, but no data is fetched until reload or
     * loadDevices is called.
     */
    init {
        if (!skipInitialLoad) {
            initializeSettings(context)
        }
    }

    private fun createLoadingState(): MutableState<Boolean> {
        return mutableStateOf(false)
    }

    private fun createBusyState(): MutableState<Boolean> {
        return mutableStateOf(false)
    }

    private fun createCentralLinkState(): MutableState<GetMyChartCentralLinkStatusResponse?> {
        return mutableStateOf(null)
    }

    private fun createPreferencesState(): MutableState<GetPatientPreferencesResponse?> {
        return mutableStateOf(null)
    }

    /**
     * Checks if both MyChart Central and Central Sync are available on the current server.
     */
    private fun isCentralSyncAvailable(): Boolean {
        // Returns false when no server instance exists; it is evaluated separately when building
        // groups and when loading, so each check sees the server state at that moment.
        val webServer = WebServer.instance
        return webServer != null &&
               webServer.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_ON) &&
               webServer.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_SYNC)
    }

    private fun createCentralSyncState(): MutableState<Boolean> {
        return mutableStateOf(false)
    }

    private fun createTwoFactorState(): MutableState<IAuthenticationComponentAPI.ITwoFactorInformation?> {
        return mutableStateOf(null)
    }

    private fun createDevicesList(): SnapshotStateList<Device> {
        return mutableStateListOf()
    }

    private fun buildDeviceManagementGroup(context: Context): SettingsGroup {
        return SettingsGroup(
            R.string.wp_account_settings_group_device_management,
            listOf(DeviceManagementItem(this, context))
        )
    }

    /**
     * Passes null as the title resource; this group holds only the Central jump row and is added
     * first when Central sync is available.
     */
    private fun buildCentralSyncGroup(context: Context): SettingsGroup {
        return SettingsGroup(
            null,
            listOf(CentralJumpSetting(this, context))
        )
    }

    private fun buildNotificationsGroup(context: Context): SettingsGroup {
        return SettingsGroup(
            R.string.wp_account_settings_group_notifications,
            listOf(
                CommunicationPreferencesSettingsItem(this, context),
                PushNotificationSettingItem(this, context),
                PushStatusSetting(this, context),
                AppointmentArrivalSetting(this, context)
            )
        )
    }

    private fun buildAccountManagementGroup(context: Context): SettingsGroup {
        return SettingsGroup(
            R.string.wp_account_settings_account_management_section,
            listOf(
                AccountDeactivationSettingsItem(this, context)
            )
        )
    }

    private fun buildPreferencesGroup(context: Context): SettingsGroup {
        return SettingsGroup(
            R.string.wp_account_settings_group_preferences,
            listOf(
                ContactInformationSettingsItem(this, context),
                PreferenceToggleItem(this, context)
            )
        )
    }

    private fun buildPreviewFeaturesGroup(context: Context): SettingsGroup {
        return SettingsGroup(
            R.string.wp_account_settings_preview_features,
            listOf(
                PreviewFeaturesSettingItem(this, context)
            )
        )
    }

    private fun buildSignInGroup(context: Context): SettingsGroup {
        return SettingsGroup(
            R.string.wp_account_settings_group_sign_in,
            listOf(
                PasswordResetSettingsItem(this, context),
                PasskeySettingItem(this, context),
                PasscodeSettingItem(this, context),
                BiometricSettingsItem(this, context),
                PasswordItem(this, context)
            )
        )
    }

    /**
     * Unlike the other builders, no row list is passed here; the TwoFactorGroup is built from the
     * manager and context only, and applyCentralLinkStatus may drop it later.
     */
    private fun buildAccessGroup(context: Context): TwoFactorGroup {
        return TwoFactorGroup(this, context)
    }

    /**
     * The order of additions fixes the list order. A null context yields an empty list, and the
     * Central group is added at the front only when both Central features are on.
     */
    private fun buildSettingGroups(context: Context?): List<SettingsGroup> {
        if (context == null) return listOf()
        val groups = mutableListOf<SettingsGroup>()

        if (isCentralSyncAvailable()) {
            groups.add(buildCentralSyncGroup(context))
        }

        groups.add(buildSignInGroup(context))
        groups.add(buildPreferencesGroup(context))
        groups.add(buildAccessGroup(context))
        groups.add(buildPreviewFeaturesGroup(context))
        groups.add(buildNotificationsGroup(context))
        groups.add(buildDeviceManagementGroup(context))
        groups.add(buildAccountManagementGroup(context))
        return groups
    }

    /**
     * Starts each load whose check passes: preferences when preview features are enabled, visible
     * or supported by the server; two-factor only with a session user context and opt-in support;
     * Central status when both Central features are on; devices always.
     */
    private fun initializeSettings(context: Context) {
        if (AccountSettingsApi.isPreviewFeaturesEnabled() ||
                AccountSettingsApi.isPreviewFeaturesVisible() ||
                WebServer.instance
                    ?.isFeatureAvailable(SupportedFeature.MYCHART_PREVIEW_FEATURES) == true
            ) {
                loadPatientPreferences(context)
            }

        val authComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
            .get(
                ComponentAPIKey.Authentication,
                IAuthenticationComponentAPI::class.java
            )
        val userContext = MyChartSession.userContext

        if (userContext != null &&
            authComponentAPI?.supportsTwoFactorOptIn(userContext) == true
        ) {
            loadTwoFactorInfo(context, authComponentAPI, userContext)
        }
        if (isCentralSyncAvailable()) {
            loadCentralSync(context)
        }
        loadDevices(context)

        // If every started load has already called stopLoading by now, this call is what flips
        // isLoaded.
        updateLoadingVisibility()
    }

    private fun loadCentralSync(context: Context) {
        // Returns before startLoading when there is no user context, so no MyChartCentralSync id
        // is left in activeLoads waiting for a callback that never comes.
        if (MyChartSession.userContext == null) return
        startLoading(AccountSettingsLoadingEnum.MyChartCentralSync)
        val userContext = MyChartSession.userContext!!
        // Both listeners end in applyCentralLinkStatus, which calls stopLoading, so the id is
        // removed on success and on failure.
        WebServiceProvider.instance().centralLinkStatusService(userContext).apply {
            setCompleteListener { response -> onCentralLinkStatusLoaded(context, response) }
            setErrorListener { error -> onCentralLinkError(context, error) }
            run()
        }
    }

    private fun loadPatientPreferences(context: Context) {
        startLoading(AccountSettingsLoadingEnum.PatientPreferences)
        // Success and error both stop the load, refresh rows and recheck isLoaded; on error
        // preferences are reset to null.
        AccountSettingsApi.fetchPatientPreferences(object : AccountSettingsApi.PatientPreferencesCallback {
            override fun onResponse(response: GetPatientPreferencesResponse) {
                preferences.value = response
                stopLoading(AccountSettingsLoadingEnum.PatientPreferences)
                refreshGroups(context)
                updateLoadingVisibility()
            }

            override fun onError(info: ErrorInfo) {
                preferences.value = null
                stopLoading(AccountSettingsLoadingEnum.PatientPreferences)
                refreshGroups(context)
                updateLoadingVisibility()
            }
        })
    }

    fun loadDevices(context: Context) {
        startLoading(AccountSettingsLoadingEnum.DeviceInformation)
        AccountSettingsApi.fetchDevices(object : AccountSettingsApi.DeviceListCallback {
            override fun onError(info: ErrorInfo) {
                devices.clear()
                stopLoading(AccountSettingsLoadingEnum.DeviceInformation)
                refreshGroups(context)
                updateLoadingVisibility()
            }

            override fun onResponse(data: ObjectListResult<Device>) {
                val updatedDevices = mutableListOf<Device>()
                // Every returned device is kept. The one equal to DeviceAuthManager's cached
                // device also updates that cached object and stores its pnStatus through
                // savePnStatus.
                for (device in data.getObjectList()) {
                    if (device == DeviceAuthManager.getDevice()) {
                        // The cached device was returned. Update it.
                        DeviceAuthManager.getDevice().update(device)
                        DeviceAuthManager.savePnStatus(device.pnStatus)
                    }
                    updatedDevices.add(device)
                }
                // The new list is built first, so devices stays untouched while the response is
                // iterated.
                devices.clear()
                devices.addAll(updatedDevices)
                // DeviceManagementItem is notified before the DeviceInformation id is removed, so
                // it runs while isBusy is still true for this load.
                DeviceManagementItem.onDevicesLoaded(context, this@AccountSettingsManager)
                stopLoading(AccountSettingsLoadingEnum.DeviceInformation)
                refreshGroups(context)
                updateLoadingVisibility()
            }
        })
    }

    /** Re-reads the biometric sign-in rows after a registration ended. */
    fun clearBiometrics(context: Context) = refreshGroups(context)

    /**
     * Each group's rows are refreshed before updateEnabledState is called for that group; every
     * load callback and clearBiometrics end up here.
     */
    fun refreshGroups(context: Context) {
        settingGroups.forEach { group ->
            group.settings.forEach { setting -> setting.refresh(context) }
            group.updateEnabledState(context)
        }
    }

    /**
     * Clears preferences, twoFactorInfo and devices but leaves centralLinkStatus and settingGroups
     * as they were, then starts the same loads as construction.
     */
    fun reload(context: Context) {
        preferences.value = null
        twoFactorInfo.value = null
        devices.clear()
        initializeSettings(context)
    }

    private fun loadTwoFactorInfo(
        context: Context,
        authComponentAPI: IAuthenticationComponentAPI,
        userContext: UserContext
    ) {
        startLoading(AccountSettingsLoadingEnum.TwoFactorInformation)
        // The two lambdas are the success and failure paths; each ends with stopLoading for
        // TwoFactorInformation.
        authComponentAPI.loadTwoFactorInformation(
            userContext,
            { info -> onTwoFactorInfoLoaded(context, info) },
            { error -> onTwoFactorInfoError(context, error) })
    }

    private fun onTwoFactorInfoError(context: Context, error: WebServiceFailedException) {
        twoFactorInfo.value = null
        stopLoading(AccountSettingsLoadingEnum.TwoFactorInformation)
        refreshGroups(context)
        updateLoadingVisibility()
    }

    private fun onTwoFactorInfoLoaded(
        context: Context,
        info: IAuthenticationComponentAPI.ITwoFactorInformation
    ) {
        twoFactorInfo.value = info
        stopLoading(AccountSettingsLoadingEnum.TwoFactorInformation)
        refreshGroups(context)
        updateLoadingVisibility()
    }

    private fun onCentralLinkStatusLoaded(context: Context, response: GetMyChartCentralLinkStatusResponse) {
        applyCentralLinkStatus(response, context)
    }

    private fun onCentralLinkError(context: Context, error: WebServiceFailedException) {
        applyCentralLinkStatus(null, context)
    }

    /**
     * Stores the Central link status. When the account is linked, the password reset setting
     * is flagged and groups containing two-factor settings are removed.
     */
    private fun applyCentralLinkStatus(response: GetMyChartCentralLinkStatusResponse?, context: Context) {
        // Only a linked response changes groups; null from the error path or an unlinked status
        // just stores the value. Example: if only the fourth of eight groups holds a
        // TwoFactorAccountSettings row, seven groups remain.
        if (response?.isLinked() == true) {
            // Sets the password state of the first PasswordResetSettingsItem in the first group
            // that has one; a missing item or state leaves things unchanged.
            settingGroups.find { group ->
                group.settings.any { item -> item is PasswordResetSettingsItem }
            }?.let {
                (it.settings.filterIsInstance<PasswordResetSettingsItem>().firstOrNull())
                    ?.getPasswordState()?.value = true
            }
            // filter returns a new list, which replaces settingGroups; refreshGroups below then
            // iterates only the kept groups.
            settingGroups = settingGroups.filter { group ->
                group.settings.none { item -> item is TwoFactorAccountSettings }
            }
        }
        this.centralLinkStatus.value = response
        stopLoading(AccountSettingsLoadingEnum.MyChartCentralSync)
        refreshGroups(context)
        updateLoadingVisibility()
    }

    private fun updateLoadingVisibility() {
        // Only ever changes false to true, and only when activeLoads is empty.
        if (!isLoaded.value && activeLoads.isEmpty()) {
            isLoaded.value = true
        }
    }

    @OptIn(ExperimentalTime::class)
    fun startLoading(id: AccountSettingsLoadingEnum = AccountSettingsLoadingEnum.Other) {
        // Takes the lock before touching activeLoads; every path below releases it, including the
        // early return.
        lock.acquireUninterruptibly()
        val wasEmpty = activeLoads.isEmpty()
        // activeLoads is a set, so starting an id already present adds nothing, and a single
        // stopLoading for that id removes it.
        activeLoads.add(id)
        // Only the first load of a batch (the set was empty) sets isBusy, the mark and the timer;
        // later loads join the running batch.
        if (!wasEmpty) { lock.release(); return }
        isBusy.value = true
        loadStartMark = TimeSource.Monotonic.markNow() + 750.milliseconds
        val startTimer = Timer()
        // Fires once after 750 ms on the Timer's own thread and raises centralSyncPending only if
        // loads are still active and the mark has passed, then cancels the Timer so its thread
        // ends. Example: a batch started at 0 ms and still running at 750 ms raises it; one
        // finished at 400 ms does not.
        startTimer.schedule(
            object : TimerTask() {
                override fun run() {
                    lock.acquireUninterruptibly()
                    if (activeLoads.isNotEmpty() && (loadStartMark?.let {
                            it <= TimeSource.Monotonic.markNow()
                        } == true)) {
                        centralSyncPending.value = true
                    }
                    lock.release()
                    startTimer.cancel()
                }
            }, 750L /* ms */
        )
        lock.release()
    }

    @OptIn(ExperimentalTime::class)
    fun stopLoading(id: AccountSettingsLoadingEnum = AccountSettingsLoadingEnum.Other) {
        lock.acquireUninterruptibly()
        activeLoads.remove(id)
        // isBusy drops to false only when the last active id is removed.
        isBusy.value = activeLoads.isNotEmpty()

        // A null mark means no batch start is recorded, as after the stop timer cleared it, so no
        // stop timer is scheduled.
        val markBeforeQueryStarted = loadStartMark
        if (activeLoads.isEmpty() && markBeforeQueryStarted != null) {
            // Since the mark is start plus 750 ms, this works out to 1250 ms minus the elapsed
            // time, keeping a shown indicator up about 500 ms. Example: finishing at 1000 ms gives
            // 500 - 250 = 250 ms; at 100 ms, 500 + 650 = 1150 ms; at 2000 ms, -750 is clamped to
            // 0.
            var queuedBgTaskDelay = 500.milliseconds - (TimeSource.Monotonic.markNow() - markBeforeQueryStarted)
            if (queuedBgTaskDelay < 0.milliseconds) { queuedBgTaskDelay = 0.milliseconds }
            val stopTimer = Timer()
            stopTimer.schedule(
                object : TimerTask() {
                    override fun run() {
                        lock.acquireUninterruptibly()
                        // Rechecks under the lock, because a new batch may have started meanwhile.
                        // If centralSyncPending was never raised, the mark is left as it is, and
                        // the next startLoading on an empty set overwrites it.
                        if (activeLoads.isEmpty() && centralSyncPending.value) {
                            centralSyncPending.value = false
                            loadStartMark = null
                        }
                        lock.release()
                        stopTimer.cancel()
                    }
                }, queuedBgTaskDelay.inWholeMilliseconds
            )
        }
        lock.release()
    }
}
