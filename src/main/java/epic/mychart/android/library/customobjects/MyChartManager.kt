package epic.mychart.android.library.customobjects

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.PreferenceStore

/**
 * The library's app-wide state and build settings: the host app, the kind of app it is (a branded
 * app is built for one organization, whose id the Branding_OrganizationID resource names; such an
 * app is submitted to the store by that organization), and the testing settings' keys.
 */
object MyChartManager {
    /**
     * Testing setting: the address of a phonebook to use instead of the public one.
     */
    const val sPrefKeyPhoneBook = "epic.mychart.android.library.preferences#phonebook"

    /**
     * Testing setting: the address of a custom server's phonebook.
     */
    const val sPrefKeyCustomServerUrl = "epic.mychart.android.library.preferences#customserverurl"

    /**
     * Testing setting: keep a log of health data syncing.
     */
    const val sPrefKeyHealthDataSyncingLogs = "epic.mychart.android.library.preferences#healthdatasyncinglogs"

    /**
     * The host app's context, set by [initialize] (Java reads it as a static field).
     */
    lateinit var applicationContext: Context

    private var startupComplete = false

    /**
     * Remembers the host app's context; called once when the library starts.
     */
    @JvmStatic
    fun initialize(application: Application) {
        applicationContext = application
        PreferenceStore.initialize(application)
    }

    @JvmStatic
    fun requireContext(): Context = checkNotNull(applicationContext) { "The library has not been initialized" }

    /**
     * The host app's name, as the launcher shows it.
     */
    @JvmStatic
    fun getApplicationName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * True when the app is built for one organization.
     */
    @JvmStatic
    fun isBrandedApp(): Boolean = requireContext().getString(R.string.Branding_OrganizationID).isNotEmpty()

    /**
     * True when the organization submits the app itself; such an app has its own start screen.
     */
    @JvmStatic
    fun isSelfSubmittedApp(): Boolean = isBrandedApp()

    @JvmStatic
    fun isEpicSubmittedApp(): Boolean = !isSelfSubmittedApp()

    /**
     * True while the testing settings turn on the mode the store's reviewers use.
     */
    @JvmStatic
    fun isAppReviewModeEnabled(): Boolean = PreferenceStore.getBoolean(PREF_KEY_APP_REVIEW_MODE)

    /**
     * The host app's start screen.
     */
    @JvmStatic
    fun getLaunchIntent(context: Context): Intent? =
        context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

    /**
     * The hosts whose https links the app opens as deep links: the branded organization's portal.
     */
    @JvmStatic
    fun getUniversalLinkDomains(): List<String> {
        val host = Uri.parse(requireContext().getString(R.string.Branding_URL)).host
        return if (host.isNullOrEmpty()) emptyList() else listOf(host)
    }

    /**
     * The root address of the current organization's web services, or null before one is picked.
     */
    @JvmStatic
    fun getUrlForWebServices(): String? = WebServer.currentServer?.getUrl()

    @JvmStatic
    fun getPrivacyPolicyURL(): String = requireContext().getString(R.string.wp_privacy_policy_url)

    /**
     * A branded app's screens show the organization's own bar, not the library's logo toolbar.
     */
    @JvmStatic
    fun shouldHideToolBar(): Boolean = isBrandedApp()

    /**
     * The start-up screen has done its work (health data, Bluetooth, document updates).
     */
    @JvmStatic
    fun markStartupComplete() {
        startupComplete = true
    }

    @JvmStatic
    fun isStartupComplete(): Boolean = startupComplete

    /**
     * Signs the user out as soon as one of the app's screens comes back to the front.
     */
    @JvmStatic
    fun logoutOnResume() {
        val application = requireContext() as? Application ?: return
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                application.unregisterActivityLifecycleCallbacks(this)
                epic.mychart.android.library.utilities.ActivityUtils.logout(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private const val PREF_KEY_APP_REVIEW_MODE = "epic.mychart.android.library.preferences#appreviewmode"
}
