/*
 * Holds the Google Fit account-link helpers: it reads client credentials from string resources,
 * starts the token exchange, stores the resulting token, and reports failures. fetchAccessToken
 * hands work to GoogleFitTokenTask, whose background step calls handleReauthentication on auth or
 * JSON errors. When the health-data syncing log preference is on, the failure handlers post a
 * titled notification and append to the Google Fit sync log through logDebugMessage. Otherwise
 * they show a plain message or stay silent.
 */
package epic.mychart.android.library.externalaccounts.googlefit

import android.content.Context
import android.widget.Toast
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncLogger
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncScheduler
import epic.mychart.android.library.externalaccounts.shared.supportclasses.DataTypeLabels
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.CryptoUtil
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.NotificationUtil
import epic.mychart.android.library.utilities.PreferenceStore
import epic.mychart.android.library.utilities.StringUtil
import java.security.KeyStoreException
import java.util.Calendar

/**
 * Helper class for Google Fit activities
 *
 */

object GoogleFitHelper {
    @JvmStatic
    fun getClientId(context: Context): String {
        // A null or empty resource value falls back to the fixed literal below, so callers always
        // get a non-null string.
        val id = context.getString(R.string.Branding_Google_Client_ID)
        return if (StringUtil.isNullOrEmpty(id)) {
            "GOOGLE_CLIENT_ID_PLACEHOLDER"
        } else {
            id
        }
    }

    @JvmStatic
    fun getClientSecret(context: Context): String {
        // Same fallback rule as getClientId, applied to the secret resource.
        val secret = context.getString(R.string.Branding_Google_Client_Secret)
        return if (StringUtil.isNullOrEmpty(secret)) {
            "GOOGLE_CLIENT_SECRET_PLACEHOLDER"
        } else {
            secret
        }
    }

    @JvmStatic
    fun notifyTokenWriteFailure(context: Context) {
        // The toast appears only while the syncing-log preference is set; otherwise the failure is
        // silent.
        if (PreferenceStore.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            ToastUtil.makeText(context, "Failed to write Google Fit Access Token to Storage.", Toast.LENGTH_SHORT)
        }
    }

    @JvmStatic
    @Throws(CryptoUtil.CryptoException::class, KeyStoreException::class)
    fun storeAccessToken(linkId: String, accessToken: String, expiresInSeconds: Long) {
        // A blank or whitespace-only token is ignored, so nothing is stored and no key is ensured.
        if (!StringUtils.isNullOrWhiteSpace(accessToken)) {
            // Turns the lifetime into an absolute expiry: 3600 seconds becomes 3,600,000 ms added
            // to the current clock time.
            val expiresInMillis = expiresInSeconds * 1000
            val accessTokenExpirationTime = Calendar.getInstance().timeInMillis + expiresInMillis
            // CryptoException or KeyStoreException from this call or the save propagates to the
            // caller.
            CryptoUtil.ensureKey("MyChart_TokenKey", false)
            // The stored value joins the token and the expiry millis with "&&&", so a reader must
            // split on that separator to recover both.
            DeviceAuthManager.saveAccessToken(linkId, "$accessToken&&&$accessTokenExpirationTime")
        }
    }

    @JvmStatic
    fun reportInitialFailure(context: Context?, e: Exception, orgID: String) {
        if (context == null) {
            return
        }

        // There is no non-debug branch here, so with logging off an initial failure is not
        // reported at all.
        if (PreferenceStore.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val debugMessage = context.getString(R.string.wp_google_fit_initial_fail_debug_message, e.toString())
            NotificationUtil.notifyHealthLinksWithTitle(context, debugMessage, orgID)
            logDebugMessage(context, debugMessage)
        }
    }

    @JvmStatic
    fun fetchAccessToken(orgID: String, clientId: String, clientSecret: String, authCode: String, listener: AuthListener) {
        // Argument order must match what the task reads: params[0] client id, params[1] secret,
        // params[2] auth code.
        GoogleFitTokenTask(orgID, listener).execute(clientId, clientSecret, authCode)
    }

    @JvmStatic
    fun handleReauthentication(context: Context?, e: Exception, orgID: String) {
        if (context == null) {
            return
        }

        // Sync is cancelled before any reporting and whatever the logging preference, so no
        // scheduled sync keeps running after an auth failure.
        HealthDataSyncScheduler(context).cancelSync()
        if (PreferenceStore.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val debugMessage = context.getString(R.string.wp_google_fit_reauthentication_debug_message, e.toString())
            NotificationUtil.notifyHealthLinksWithTitle(context, debugMessage, orgID)
            logDebugMessage(context, debugMessage)
        } else {
            NotificationUtil.notifyHealthLinks(context, context.getString(R.string.wp_google_fit_reauthentication_message), orgID)
        }
    }

    @JvmStatic
    fun handleSignInFailure(context: Context?, orgID: String, e: Exception) {
        if (context == null) {
            return
        }

        if (PreferenceStore.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val debugMessage = context.getString(R.string.wp_google_fit_sign_in_fail_debug_message, e.toString())
            NotificationUtil.notifyHealthLinksWithTitle(context, debugMessage, orgID)
            logDebugMessage(context, debugMessage)
        } else {
            // The non-debug path shows only a short toast and does not surface the exception text.
            Toast.makeText(context, R.string.wp_google_fit_sign_in_fail_message, Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun logDebugMessage(context: Context, message: String) {
        HealthDataSyncLogger.writeLogFile(context, message, FlowsheetReadingExternalSource.GOOGLE_FIT)
    }

    /**
     * The token task calls these from onPostExecute; onFailed carries no reason because errors
     * were already reported in the background step.
     */
    interface AuthListener {
        fun onSuccess(result: GoogleFitAccessToken)
        fun onFailed()
    }

    /**
     * Converts the given Google Fit Data Type ids to a single string of the user-facing labels.
     */
    @JvmStatic
    fun getDataTypesLabel(context: Context, dataTypes: List<Int>): String {
        // Ids are normalised before labelling: 32007 becomes 32105, 32008 is dropped, and toSet
        // removes duplicates. For example, [32007, 32105, 32008, 5] yields labels for 32105 and 5
        // only.
        val dataTypeLabels = dataTypes.mapNotNull {
            when (it) {
                32007 -> 32105 // 32007 is labelled as 32105
                32008 -> null
                else -> it
            }
        }.toSet()
                .map { dataTypeId ->
                    DataTypeLabels.getLabel(dataTypeId, context)
                }
        return StringUtil.getStringFromList(context, dataTypeLabels)
    }
}
