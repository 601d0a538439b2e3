/*
 * Sets up a JavaScript web view from its intent: after the base class reads the extras, it fixes
 * the button type and title, applies default caching, finds the loading container, then loads an
 * epichttp link for the test error page through the handleepichttp handler.
 */
package epic.mychart.android.library.customactivities

import android.content.Intent
import android.webkit.WebSettings
import epic.mychart.android.library.R
import epic.mychart.android.library.general.MyChartActivityIdentifiers
import epic.mychart.android.library.webapp.Parameter

/**
 * Web view activity that loads the test error page
 */
class MyChartTestErrorsActivity : JavaScriptWebViewActivity() {
    companion object

    private fun configure() {
        setCacheMode(WebSettings.LOAD_DEFAULT)
        setTitle(title)
    }

    override fun readIntentExtras(intent: Intent) {
        super.readIntentExtras(intent)
        buttonType = 1
        title = "Old MO Test Errors"
        // configure passes the title property to setTitle, so the title must be assigned before
        // this call.
        configure()

        loadingContainer = findViewById(R.id.Loading_Container)
        loadUrl(
            "handleepichttp",
            listOf(
                Parameter(
                    "epichttp", "epichttp://" + MyChartActivityIdentifiers.TEST_ERROR_PAGE.featureString
                )
            ),
            true
        )
    }
}
