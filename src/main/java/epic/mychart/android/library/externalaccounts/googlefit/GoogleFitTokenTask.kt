/*
 * Runs the Google Fit token exchange off the main thread and hands the outcome to a
 * GoogleFitHelper.AuthListener. doInBackground reports errors itself and returns null on failure.
 * onPostExecute then calls onSuccess with the token or onFailed.
 */
package epic.mychart.android.library.externalaccounts.googlefit

import android.os.AsyncTask
import com.google.android.gms.auth.GoogleAuthException
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncLogger
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import java.io.IOException
import org.json.JSONException

/**
 * Async task for fetching Google Fit access token
 *
 */
internal class GoogleFitTokenTask(private val orgId: String,
                                  private val listener: epic.mychart.android.library.externalaccounts.googlefit.GoogleFitHelper.AuthListener) : AsyncTask<String, Void, epic.mychart.android.library.externalaccounts.googlefit.GoogleFitAccessToken?>() {

    override fun doInBackground(vararg params: String): epic.mychart.android.library.externalaccounts.googlefit.GoogleFitAccessToken? {
        try {
            // Expects the three strings passed by fetchAccessToken; with fewer, an index exception
            // matches no branch below and the task yields a silent null.
            return epic.mychart.android.library.externalaccounts.googlefit.GoogleFitApiClient.requestAccessToken(params[0], params[1], params[2])
        } catch (e: Exception) {
            // An IOException is logged as a connection failure, and auth or JSON errors cancel
            // sync and prompt reauthentication. Any other exception is swallowed. The application
            // context is used because the task holds none.
            when (e) {
                is IOException -> HealthDataSyncLogger.reportConnectionFailed(MyChartManager.applicationContext, e, orgId, FlowsheetReadingExternalSource.GOOGLE_FIT)
                is GoogleAuthException, is JSONException -> epic.mychart.android.library.externalaccounts.googlefit.GoogleFitHelper.handleReauthentication(MyChartManager.applicationContext, e, orgId)
            }
        }

        return null
    }

    override fun onPostExecute(result: epic.mychart.android.library.externalaccounts.googlefit.GoogleFitAccessToken?) {
        if (result != null) {
            listener.onSuccess(result)
        } else {
            listener.onFailed()
        }
    }
}
