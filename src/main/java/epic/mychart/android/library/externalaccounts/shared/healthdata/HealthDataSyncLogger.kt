/*
 * Turns health data sync outcomes into debug notifications and log lines, but only while the
 * syncing-logs preference is on. Each report method checks that preference and builds a localized
 * message that names the source through getSourceName. It posts that message with NotificationUtil
 * under the given orgID, then hands the same text to writeLogFile. writeLogFile appends one
 * timestamped line to a file chosen by source, so Google Fit, Health Connect and Bluetooth each
 * keep their own log, while other sources get a notification but no file line. logBluetoothMessage
 * skips the notification and always writes to Logcat.
 */
package epic.mychart.android.library.externalaccounts.shared.healthdata

import android.content.Context
import android.util.Log
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.shared.supportclasses.DataTypeLabels
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.NotificationUtil
import epic.mychart.android.library.utilities.PreferenceStore
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Calendar

/**
 * Reports health data sync debugging messages as notifications and appends them to a per-source log file,
 * when health data syncing logs are turned on.
 */
object HealthDataSyncLogger {
    
    /**
     * If the app has been configured to flag when success occurs, report test message
     */
    @JvmStatic
    fun reportSuccessWithData(context: Context, orgID: String, source: FlowsheetReadingExternalSource) {
        // The preference is read on every call, so turning the setting on or off takes effect for
        // the next report.
        if (PreferenceStore.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val successMessage = context.getString(R.string.wp_health_data_sync_success_with_data_debug_message, getSourceName(context,source))
            // The message itself is the notification title, and orgID is passed through to
            // NotificationUtil unchanged.
            NotificationUtil.notifyHealthLinksWithTitle(context, successMessage, orgID)
            // Runs after the notification is posted, so if opening the log file throws, the
            // notification has already been shown.
            writeLogFile(context,successMessage, source)
        }
    }
    
    /**
     * If the app has been configured to flag when the Epic file fails, report test message
     */
    @JvmStatic
    fun reportEpicFileFailed(context: Context, orgID: String, source: FlowsheetReadingExternalSource) {
        if (PreferenceStore.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val noDataMessage = context.getString(R.string.wp_health_data_epic_file_failed_debug_message, getSourceName(context,source))
            NotificationUtil.notifyHealthLinksWithTitle(context, noDataMessage, orgID)
            writeLogFile(context,noDataMessage, source)
        }
    }
    
    /**
     * If the app has been configured to flag when a sync succeeds without any data, report test message
     */
    @JvmStatic
    fun reportSuccessNoData(context: Context?, orgID: String, source: FlowsheetReadingExternalSource) {
        // A null context is accepted here and the report is silently dropped, because both the
        // string lookup and the notification need one.
        if (context == null) {
            return
        }
        
        if (PreferenceStore.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val noDataMessage = context.getString(R.string.wp_health_data_sync_success_no_data_debug_message, getSourceName(context,source))
            NotificationUtil.notifyHealthLinksWithTitle(context, noDataMessage, orgID)
            writeLogFile(context,noDataMessage, source)
        }
    }
    
    /**
     * If the app has been configured to flag when a connection failure occurs, report test message
     */
    @JvmStatic
    fun reportConnectionFailed(context: Context?, e: Exception, orgID: String, source: FlowsheetReadingExternalSource) {
        if (context == null) {
            return
        }
        
        if (PreferenceStore.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            // e.toString() fills the first placeholder and the source name fills the second, so
            // the notification shows the exception class and its message.
            val successMessage = context.getString(R.string.wp_health_data_connection_failed_debug_message, e.toString(), getSourceName(context,source))
            NotificationUtil.notifyHealthLinksWithTitle(context, successMessage, orgID)
            writeLogFile(context,successMessage, source)
        }
    }

    /**
     * If the app has been configured to flag when the Epic XML file is disconnected, report test message
     */
    @JvmStatic
    fun reportEpicFileDisconnected(context: Context, orgID: String, source: FlowsheetReadingExternalSource) {
        if (PreferenceStore.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val noDataMessage = context.getString(R.string.wp_health_data_epic_file_disconnected_debug_message, getSourceName(context,source))
            NotificationUtil.notifyHealthLinksWithTitle(context, noDataMessage, orgID)
            writeLogFile(context,noDataMessage, source)
        }
    }

    /**
     * If the app has been configured to report sync errors, report test message
     */
    @JvmStatic
    fun reportSyncError(
        context: Context?,
        dataTypeId: Int,
        e: Exception,
        orgID: String,
        source: FlowsheetReadingExternalSource
    ) {
        if (context == null) {
            return
        }
        
        if (PreferenceStore.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            // Three placeholders are filled in order: the label DataTypeLabels gives for
            // dataTypeId, the exception text, then the source name.
            val successMessage = context.getString(R.string.wp_health_data_sync_error_debug_message, DataTypeLabels.getLabel(dataTypeId, context), e.toString(), getSourceName(context,source))
            NotificationUtil.notifyHealthLinksWithTitle(context, successMessage, orgID)
            writeLogFile(context, successMessage, source)
        }
    }

    /**
     * If the app has been configured to flag when a sync finds invalid data, report test message
     */
    @JvmStatic
    fun reportInvalidData(
        context: Context,
        orgID: String,
        source: FlowsheetReadingExternalSource
    ) {
        if (PreferenceStore.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val successMessage = context.getString(
                R.string.wp_health_data_sync_invalid_data_debug_message,
                getSourceName(context, source)
            )
            NotificationUtil.notifyHealthLinksWithTitle(context, successMessage, orgID)
            writeLogFile(context, successMessage, source)
        }
    }

    /**
     * If the app has been configured to flag when a sync only partially succeeds, report test message
     */
    @JvmStatic
    fun reportPartialSuccess(
        context: Context,
        orgID: String,
        source: FlowsheetReadingExternalSource
    ) {
        if (PreferenceStore.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)) {
            val successMessage = context.getString(
                R.string.wp_health_data_sync_partial_success_debug_message,
                getSourceName(context, source)
            )
            NotificationUtil.notifyHealthLinksWithTitle(context, successMessage, orgID)
            writeLogFile(context, successMessage, source)
        }
    }
    
    /**
     * Maps each of the three sources that have their own log file to its display name; any other
     * source, such as UNKNOWN, falls back to the generic debug name so messages still read
     * sensibly.
     */
    private fun getSourceName(context: Context, source: FlowsheetReadingExternalSource): String {
        return when (source) {

            FlowsheetReadingExternalSource.GOOGLE_FIT -> context.getString(R.string.wp_google_fit_name)
            
            FlowsheetReadingExternalSource.HEALTH_CONNECT -> context.getString((R.string.wp_health_connect_name))

            FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY -> context.getString((R.string.wp_bluetooth_name))

            else -> context.getString(R.string.wp_health_data_debug_name)
        }

    }
    
    /**
     * Unlike the report methods, this takes no orgID and posts no notification.
     */
    fun logBluetoothMessage(message: String) {
        // Logged to Logcat under the MyChartBLE tag whether or not the preference is on.
        Log.i("MyChartBLE", message)
        if (PreferenceStore.getBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs))
            // Uses the application-wide context because callers pass none; if it is null, the
            // message only reaches Logcat.
            MyChartManager.applicationContext?.let { 
                writeLogFile(
                    context = it,
                    message = message,
                    source = FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY
                )
            }
    }


    fun writeLogFile(context: Context, message: String, source: FlowsheetReadingExternalSource){
        // Sources without a file name end the method here, so nothing is written for them.
        val fileName = when(source) {
            FlowsheetReadingExternalSource.GOOGLE_FIT -> "GoogleFitLogs.txt"
            FlowsheetReadingExternalSource.HEALTH_CONNECT -> "HealthConnectLogs.txt"
            FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY -> "BLELogs.txt"
            else -> null
        } ?: return
        
        // mkdirs runs on every call so a deleted directory is recreated, and its result is ignored
        // because it also returns false when the directory already exists.
        val logDir = FileUtil.FileType.MYCHART_EXTERNAL_PERMANENT.getPath(context)
        val logFile = File(logDir, fileName)
        logDir.mkdirs()

        // The timestamp uses the device's default time zone, so lines read in local time.
        val cal = Calendar.getInstance()
        val dateFormatted = DateUtil.getDateString(
            cal.time,
            DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS,
            cal.timeZone
        )
        // The true flag opens the file for appending, so each call adds to the log instead of
        // replacing it; an exception from opening the file goes to the caller.
        val out = BufferedWriter(OutputStreamWriter(FileOutputStream(logFile, true), Charsets.UTF_8), DEFAULT_BUFFER_SIZE)
        // use closes the writer, which flushes the buffered line, even if writing throws.
        out.use {
            // Each entry is "<timestamp> : <message>" followed by the platform line separator.
            it.write("$dateFormatted : $message")
            it.newLine()
        }

    }
}
