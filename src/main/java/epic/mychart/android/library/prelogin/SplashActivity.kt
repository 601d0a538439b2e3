/*
 * Routes app startup: onCreate shows the splash layout, schedules a health data sync and may start
 * the Bluetooth device service. Each onResume waits, with a time limit, for an onboarding intent.
 * If one comes back, the incoming deep link is stashed in the companion's pendingDeepLink and
 * onboarding is launched; only a RESULT_OK from it continues to launchApplication.
 * launchApplication marks startup complete, then either finishes at once (startup-only mode),
 * hands a viewed deep link to routeDeepLink, or runs DeepLinkManager's pending link and opens the
 * home screen. routeDeepLink sets options and params on the link, executes it, and
 * handleDeepLinkResult maps the result to whether the deep link path has taken over the activity.
 */
package epic.mychart.android.library.prelogin

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.onboardingApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.utilities.broadcast.unwrapAction
import epic.mychart.android.library.R
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.deeplink.MismatchedOrgAlertProvider
import epic.mychart.android.library.dialogs.AlertDialogHelper
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.services.BluetoothDeviceService
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncScheduler
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.MyChartDeepLink
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * On start this activity routes the user to the right UI, handling an incoming deep link and whether the user is
 * currently logged in.
 */
class SplashActivity : CoreActivity() {

    /** Receives the result of the onboarding intent launched from [onResume]. */
    private val deepLinkLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> if (result.resultCode == RESULT_OK) launchApplication() }

    /**
     * The Bluetooth service starts only when a linked organization exists, the device has an
     * adapter, the adapter is enabled and all Bluetooth permissions are granted; otherwise nothing
     * starts and no prompt is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_splash)
        supportActionBar?.hide()
        enableEdgeToEdge()
        HealthDataSyncScheduler(this).syncHealthConnect(this)

        //  start the service if we have a linked org
        val map = LinkedOrganizationStorage.map
        if (map != null) {
            val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val adapter = bluetoothManager.getAdapter() // no support for bluetooth
            if (adapter != null) {
                if (adapter.isEnabled && PermissionUtil.checkPermission(
                        this,
                        PermissionGroup.BLUETOOTH_ALL
                    )
                ) {
                    BluetoothDeviceService.start(this, map.orgId)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        lifecycleScope.launch {
            // A null result means one of three things: the timeout elapsed, onboardingApi is null,
            // or no update is required. In every case the app launches directly.
            val onboardingDeeplinkIntent = withTimeoutOrNull(SplashTimeouts.onboardingCheckTimeout()) {
                onboardingApi?.getDocumentUpdateIntentIfRequired(this@SplashActivity)
            }
            if (onboardingDeeplinkIntent != null) {
                // Stored before leaving so the link can still be taken from the companion when the
                // flow resumes through launchApplication.
                storePendingDeepLink()
                deepLinkLauncher.launch(onboardingDeeplinkIntent)
            } else {
                launchApplication()
            }
        }
    }

    /**
     * Returns null when there is no intent or the intent has no data URI; otherwise wraps the URI
     * string.
     */
    private fun parseDeepLinkFromIntent(): MyChartDeepLink? {
        val currentIntent = intent ?: return null
        val data = currentIntent.data ?: return null
        return MyChartDeepLink(data.toString())
    }

    /**
     * The intent's own data wins over the stored link. The stored link is cleared either way, so a
     * stashed link is handed out at most once.
     */
    private fun takePendingDeepLink(): MyChartDeepLink? {
        val deepLink = parseDeepLinkFromIntent() ?: pendingDeepLink
        pendingDeepLink = null
        return deepLink
    }

    /**
     * Self-submitted apps use the manager's launch intent; all others go to LoginActivity.
     */
    private fun getHomeIntent(): Intent {
        return if (MyChartManager.isSelfSubmittedApp() && applicationContext != null) {
            MyChartManager.getLaunchIntent(applicationContext)!!
        } else {
            Intent(this, LoginActivity::class.java)
        }
    }

    /**
     * True only for intents built by createStartupIntent.
     */
    private fun isStartupWorkflowOnly(): Boolean {
        return intent != null &&
                intent.getBooleanExtra(STARTUP_WORKFLOW_ONLY_KEY, false)
    }

    private fun storePendingDeepLink() {
        val deepLink = parseDeepLinkFromIntent() ?: return
        pendingDeepLink = deepLink
    }

    private fun showUnsupportedDialog(deepLink: MyChartDeepLink): Boolean {
        // Undoes the suppression added in prepareDeepLinkOptions so the unsupported-feature dialog
        // can appear. The activity finishes when the dialog is dismissed, and the method always
        // reports the link as handled.
        deepLink.options -= DeepLinkOption.SuppressH2GUnsupportedAlert
        DeepLinkManager.handleUnsupportedFeatureDialog(
            this,
            deepLink,
            object : AlertDialogHelper.DialogDismissListener {
                override fun onOKButtonClicked(dialog: DialogInterface, what: Int) {}
                override fun onDismiss(dialog: DialogInterface) {
                    finish()
                }
            })
        return true
    }

    private fun handlePreloginDeeplink(deepLink: MyChartDeepLink): Boolean {
        // The activity finishes only when the prelogin manager accepts the link; otherwise false
        // lets launchApplication continue.
        if (PreloginDeeplinkManager.handleDeeplink(this, deepLink)) {
            finish()
            return true
        }
        return false
    }

    /**
     * skipDeepLinkLaunch is true when a deep link has already been executed, so the link is not
     * taken or run twice. markStartupComplete runs first so even the startup-only path records
     * completion.
     */
    private fun launchApplication(skipDeepLinkLaunch: Boolean = false) {
        MyChartManager.markStartupComplete()
        if (isStartupWorkflowOnly()) {
            finish()
            return
        }
        if (!skipDeepLinkLaunch) {
            val appLaunched = takePendingDeepLink()?.let { routeDeepLink(it) } ?: false
            // A true result means another path now owns finishing or relaunching, so this call
            // stops without finishing.
            if (appLaunched) return
            DeepLinkManager.executePendingDeepLink(this)
        }
        // The home screen is started only when the splash is the task's root. Otherwise finishing
        // reveals whatever activity is already beneath it.
        if (isTaskRoot) {
            startActivity(getHomeIntent())
        }
        finish()
    }

    private fun prepareDeepLinkOptions(deepLink: MyChartDeepLink) {
        deepLink.options += DeepLinkOption.SuppressH2GUnsupportedAlert
        deepLink.options += DeepLinkOption.ExternalDeepLink
        deepLink.options += DeepLinkOption.AwaitSecurity
        if (applicationApi?.isNotAuthenticated() == true) {
            deepLink.options += DeepLinkOption.SwitchPersonContext
        }
        val deepLinkOrgId = deepLink.getOrgId()
        if (deepLinkOrgId != null) {
            // With an explicit org id, the mismatch alert is attached and finishes the activity
            // when it completes. The early return means no branded org id is looked up.
            deepLink.options += DeepLinkOption.ShowAlertForMismatchedOrg
            val mismatchedOrgAlertProvider = MismatchedOrgAlertProvider(deepLinkOrgId) { finish() }
            deepLink.params[DeepLinkParam.AlertProvider] = mismatchedOrgAlertProvider
            return
        }
        resolveBrandedOrgId(this, deepLink)
            ?.let { deepLink.params[DeepLinkParam.OrgId] = it }
    }

    private fun routeDeepLink(deepLink: MyChartDeepLink): Boolean {
        // Only view intents are routed. Anything else returns false, so launchApplication falls
        // back to executePendingDeepLink.
        if (unwrapAction(intent) != Intent.ACTION_VIEW) return false
        // Org selection and token login go to the prelogin manager without the options set below.
        if (isStartupOnlyDeepLink(deepLink)) {
            return handlePreloginDeeplink(deepLink)
        }
        prepareDeepLinkOptions(deepLink)
        return handleDeepLinkResult(
            deepLink,
            DeepLinkManager.executeDeepLink(this, deepLink)
        )
    }

    /**
     * Returns true when this path has taken over the activity, for example by relaunching or
     * finishing; false sends the caller to its default launch.
     */
    fun handleDeepLinkResult(deepLink: MyChartDeepLink, result: WPAPIDeepLinkExecuteResult): Boolean {
        when (result) {
            WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData -> {
                // The wait happens in a coroutine, so true is returned at once. Example: if the
                // deferred later yields ExecuteSuccess, the recursive call launches the app with
                // skipDeepLinkLaunch and returns true, so the fallback launch is skipped.
                lifecycleScope.launch {
                    val deferred = DeepLinkManager.activeDataDeferred
                    if (deferred == null) {
                        launchApplication(skipDeepLinkLaunch = true)
                        return@launch
                    }
                    val pendingResult = deferred.await()
                    if (pendingResult != null && handleDeepLinkResult(deepLink, pendingResult)) return@launch
                    launchApplication(skipDeepLinkLaunch = true)
                }
                return true
            }
            WPAPIDeepLinkExecuteResult.ExecuteSuccess -> {
                launchApplication(skipDeepLinkLaunch = true)
                return true
            }
            // Nothing finishes here; the mismatched-org alert provider set in
            // prepareDeepLinkOptions finishes the activity.
            WPAPIDeepLinkExecuteResult.ExecuteFailedMismatchedOrganization -> return true
            WPAPIDeepLinkExecuteResult.ExecuteFailedH2GUnsupported -> return showUnsupportedDialog(deepLink)
            else -> return false
        }
    }

    /**
     * Static helper functions for [SplashActivity]
     */
    companion object SplashHelper {

        private const val STARTUP_WORKFLOW_ONLY_KEY: String =
            "SplashActivity#StartupWorkflowOnlyKey"

        /**
         * Feature strings are matched case-insensitively in isStartupOnlyDeepLink.
         */
        private val startupOnlyFeatures = listOf(
            DeepLinkFeatureIdentifier.ORG_SELECT.featureString,
            DeepLinkFeatureIdentifier.TOKEN_LOGIN.featureString
        )

        /**
         * Kept in the companion rather than the instance so the link survives a new activity
         * instance during the onboarding round trip.
         */
        private var pendingDeepLink: MyChartDeepLink? = null

        @JvmStatic
        fun createStartupIntent(context: Context): Intent {
            // The extra makes launchApplication finish right after marking startup complete,
            // without routing or opening home.
            val intent = Intent(context, SplashActivity::class.java)
            intent.putExtra(STARTUP_WORKFLOW_ONLY_KEY, true)
            return intent
        }

        private fun resolveBrandedOrgId(context: Context, deepLink: MyChartDeepLink): String? {
            // Returns null when the link already names an org or is a universal link. It also
            // returns null when the API is missing, the app-type check fails, or the user is fully
            // authenticated. Only then is the branded org id looked up.
            if (deepLink.getOrgId() != null || deepLink.isUniversalLink()) return null
            val api = applicationApi
            if (api == null || !api.isEpicSubmittedApp() || applicationApi?.isFullyAuthenticated() == true) return null
            return applicationApi?.getBrandedAppOrgId(context)
        }

        private fun isStartupOnlyDeepLink(deepLink: MyChartDeepLink): Boolean =
            startupOnlyFeatures.any { it.equals(deepLink.getFeatureString(), ignoreCase = true) }
    }
}
