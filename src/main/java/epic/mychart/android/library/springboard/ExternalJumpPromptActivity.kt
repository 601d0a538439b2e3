/*
 * Shows the launch-outside alert as soon as this activity is created and, if the user confirms,
 * opens the URL carried in its intent in an external browser. Confirming, declining and dismissing
 * the alert each finish the activity, so it never stays on screen after a choice. createIntent
 * stores the URL under the same extra key that getUrlFromIntent later reads, so callers should
 * build the intent through it.
 */
package epic.mychart.android.library.springboard

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.utilities.IntentUtil
import epic.mychart.android.library.R

class ExternalJumpPromptActivity : CoreActivity() {

    companion object {
        private val urlExtraKey = "URL_KEY"

        fun createIntent(context: Context, url: String): Intent {
            val intent = Intent(context, ExternalJumpPromptActivity::class.java)
            intent.putExtra(urlExtraKey, url)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_activity_external_jump)
        MyChartWebViewFragment.promptUserWithLaunchOutsideAlert(
            this,
            DialogInterface.OnClickListener { _, _ ->
                openInBrowser()
                finish()
            },
            DialogInterface.OnClickListener { _, _ ->
                finish()
            },
            DialogInterface.OnDismissListener {
                finish()
            }
        )
    }

    private fun openInBrowser() {
        // A missing or blank URL, or a null browser intent, starts nothing, but the confirm
        // listener still calls finish.
        getUrlFromIntent()?.takeIf { it.isNotBlank() }?.let { url ->
            val browserIntent = IntentUtil.getBrowserIntent(url)
            browserIntent?.let {
                // Assigning flags replaces any flags that getBrowserIntent set, instead of adding
                // to them.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(it)
            }
        }
    }

    private fun getUrlFromIntent(): String? {
        if (intent.hasExtra(urlExtraKey)) {
            return intent.getStringExtra(urlExtraKey)
        }
        return null
    }
}
