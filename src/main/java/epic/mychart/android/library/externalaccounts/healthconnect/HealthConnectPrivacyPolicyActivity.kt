/*
 * Shows a static Health Connect privacy-policy screen. onCreate inflates the layout, and
 * onInitialize fills in the title and two paragraphs using the app name and server brand name,
 * wires a link that opens the privacy-policy URL in an in-app web view, and sets up the shared
 * layout chrome. The MyChartActivity state and loading hooks are no-ops or return constants, since
 * nothing is fetched.
 */
package epic.mychart.android.library.externalaccounts.healthconnect

import android.os.Bundle
import android.widget.TextView

import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity
import com.brivitra.patientengagement.core.ui.MyChartTextView

import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.ActivityLayoutHelper
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer

/**
 * Activity that displays privacy policy information for Health Connect integration.
 * @suppress
 */
class HealthConnectPrivacyPolicyActivity : MyChartActivity() {

    override fun onInitialize() {
        val myChartDisplayName = MyChartManager.getApplicationName(this)
        // Fall back to the application name when no server or brand name is available
        val serverName = WebServer.currentServer?.myChartBrandName ?: myChartDisplayName
        // Both paragraph views are typed as nullable, so the text assignments below are skipped if
        // the layout lacks these ids.
        val paragraph1: TextView? = findViewById<MyChartTextView>(R.id.wp_health_connect_privacy_policy_p1_text)
        val paragraph2: TextView? = findViewById<MyChartTextView>(R.id.wp_health_connect_privacy_policy_p2_text)

        setTitle(R.string.wp_health_connect_privacy_policy_title)

        // Each string resource takes the display name as its first format argument and the server
        // or brand name as its second.
        paragraph1?.text = getString(R.string.wp_health_connect_privacy_policy_p1_text, myChartDisplayName, serverName)
        paragraph2?.text = getString(R.string.wp_health_connect_privacy_policy_p2_text, myChartDisplayName, serverName)

        val privacyPolicyLink = findViewById<MyChartTextView>(R.id.wp_health_connect_privacy_policy_link)
        // Each click starts a new web view activity, reading the privacy-policy URL at click time.
        privacyPolicyLink.setOnClickListener {
            startActivity(
                PreloginInternalWebViewActivity.Companion.getApplicationWebViewIntent(
                    this,
                    MyChartManager.getPrivacyPolicyURL(),
                    null
                )
            )
        }

        // Passes the chrome views found by id in the inflated layout to the shared layout setup.
        ActivityLayoutHelper.setUpLayout(
            this,
            findViewById(R.id.wp_sudo_status_bar),
            findViewById(R.id.wp_sudo_action_bar),
            findViewById(R.id.wp_root_component_view),
            findViewById(R.id.wp_main_layout_view),
            findViewById(R.id.wp_content_scrollview)
        )
    }

    override fun shouldShowActionBar(): Boolean {
        return true
    }

    override fun saveCustomState(customState: Bundle?) {
        // No custom state to save
    }

    override fun checkRetainedData(retainedData: Any?): Boolean {
        return true
    }

    override fun restoreCustomState(customState: Bundle?) {
        // No custom state to restore
    }

    override fun loadContent() {
        // Content is loaded from resources
    }

    override fun showEmptyState() {
        // No empty state for static content
    }

    /**
     * Together with isDataAvailable, reports the screen as ready without any load step.
     */
    override fun isContentLoaded(): Boolean {
        return true
    }

    override fun isDataAvailable(): Boolean {
        return true
    }

    override fun getCustomRetainedState(): Any? {
        return null
    }

    override fun onStart() {
        super.onStart()
        // Skips handleLoadState when the activity is already finishing.
        if (!isFinishing) {
            handleLoadState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every findViewById lookup in onInitialize depends on this layout being set.
        setContentView(R.layout.wp_health_connect_privacy_policy)
    }
}
