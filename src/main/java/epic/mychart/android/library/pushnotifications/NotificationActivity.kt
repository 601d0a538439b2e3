package epic.mychart.android.library.pushnotifications

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.MyChartDeepLink
import epic.mychart.android.library.prelogin.AffiliatedOrgs
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager

/**
 * Opened when the user taps one of the library's notifications: it opens the screen the
 * notification points at (its deep link, or the intent it carries), or else the app, then closes.
 * A deep link that needs a signed-in user waits for the sign-in the app's start screen offers.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
class NotificationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        route(intent)
        finish()
    }

    private fun route(intent: Intent) {
        val launchIntent = intent.getParcelableExtra<Intent>(EXTRA_LAUNCH_INTENT)
        val carrier = launchIntent?.takeIf { it.component?.className == NotificationActivity::class.java.name } ?: intent
        val deepLink = carrier.getSerializableExtra(EXTRA_DEEP_LINK) as? MyChartDeepLink
            ?: carrier.getStringExtra(EXTRA_DEEP_LINK_URL)?.let { MyChartDeepLink(it) }
        when {
            deepLink != null -> {
                val result = DeepLinkManager.executeDeepLink(this, deepLink)
                val loading = DeepLinkManager.activeDataDeferred
                if (result == WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData && loading != null) {
                    // The notification's details are loading: the app opens if they lead nowhere.
                    val app = applicationContext
                    loading.invokeOnCompletion { if (loading.getCompleted() != WPAPIDeepLinkExecuteResult.ExecuteSuccess) openApp(app) }
                } else if (result != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                    openApp(this)
                }
            }
            launchIntent != null -> startActivity(launchIntent)
            else -> openApp(this)
        }
    }

    private fun openApp(context: android.content.Context) {
        MyChartManager.getLaunchIntent(context)?.let { context.startActivity(it) }
    }

    companion object {
        const val EXTRA_LAUNCH_INTENT = "epic.mychart.android.library.utilities.NotificationUtil#launchintent"
        const val EXTRA_DEEP_LINK_URL = "epic.mychart.android.library.utilities.NotificationUtil#deeplinkurl"
        const val EXTRA_DEEP_LINK = "epic.mychart.android.library.pushnotifications.NotificationActivity#deeplink"

        /**
         * An intent that opens the deep link when a notification is tapped.
         */
        @JvmStatic
        fun createIntent(context: android.content.Context, deepLink: MyChartDeepLink?): Intent =
            Intent(context, NotificationActivity::class.java).putExtra(EXTRA_DEEP_LINK, deepLink)

        /**
         * The id of the organization a notification's customer id ends in: the affiliated or
         * phonebook organization whose id is that suffix or ends in "-suffix", else the suffix.
         */
        @JvmStatic
        fun resolveOrgId(suffix: String): String {
            val known = AffiliatedOrgs.getAffiliatedOrgIds() +
                PhonebookManager.getCachedPhonebook()?.items.orEmpty().map { it.getOrgId() }
            return known.firstOrNull { it == suffix || it.endsWith("-$suffix") } ?: suffix
        }
    }
}
