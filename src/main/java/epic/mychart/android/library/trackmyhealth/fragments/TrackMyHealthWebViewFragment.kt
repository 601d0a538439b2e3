package epic.mychart.android.library.trackmyhealth.fragments

import android.os.Bundle
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncScheduler
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthFragmentManager

/**
 * Track My Health's portal pages (the web variant of the flowsheets and health connections). A page
 * that starts brings the readings of a linked Health Connect over first.
 */
class TrackMyHealthWebViewFragment : MyChartWebViewFragment() {

    /** Syncs the linked Health Connect readings, so the page shows the latest. */
    fun handlePageStarted() {
        val context = context ?: return
        val scheduler = HealthDataSyncScheduler(context)
        if (scheduler.hasActiveLink() && scheduler.externalSource == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            scheduler.syncHealthConnect(context)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(webViewArgs: MyChartWebArgs, title: String): TrackMyHealthWebViewFragment {
            val fragment = TrackMyHealthWebViewFragment()
            val args = Bundle()
            args.putParcelable(KEY_WEBVIEW_ARGS, webViewArgs)
            addBasePropertiesToBundle(args, TrackMyHealthFragmentManager(), title, ButtonStyle.NONE, false, false)
            fragment.arguments = args
            return fragment
        }
    }
}
