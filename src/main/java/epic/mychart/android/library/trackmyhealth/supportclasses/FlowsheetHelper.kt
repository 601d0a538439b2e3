package epic.mychart.android.library.trackmyhealth.supportclasses

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.DayWeekMonthYear
import epic.mychart.android.library.dialogs.AlertDialogHelper
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry
import epic.mychart.android.library.utilities.PreferenceStore
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.models.Flowsheet
import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRow
import epic.mychart.android.library.utilities.DateUtil
import java.text.DecimalFormat
import java.util.Date

/**
 * Flowsheet rules shared by Track My Health and the health data sync. Blood pressure is kept as
 * three rows: systolic (32007), diastolic (32008) and the combined "120/80" row (32105).
 */
object FlowsheetHelper {
    private val BLOOD_PRESSURE_ROWS = setOf(32007, 32008, 32105)

    @JvmStatic
    fun isCombinedBloodPressureRow(rowId: Int): Boolean = rowId in BLOOD_PRESSURE_ROWS

    /** The rows to read from a source: the combined row is made from its two parts, not read. */
    @JvmStatic
    fun filterFlowsheetTypes(flowsheetTypes: IntArray): IntArray =
        if (32007 in flowsheetTypes && 32008 in flowsheetTypes) flowsheetTypes.filter { it != 32105 }.toIntArray() else flowsheetTypes

    /** The rows shown to choose from: blood pressure shows once, as its systolic row. */
    @JvmStatic
    fun filterRowIds(rowIds: IntArray): IntArray = rowIds.filter { it != 32008 && it != 32105 }.toIntArray()

    @JvmStatic
    fun formatBloodPressure(systolic: Double, diastolic: Double): String {
        val format = DecimalFormat("0.#")
        return format.format(systolic) + "/" + format.format(diastolic)
    }

    /** The preference that holds the organization and account a source was linked for. */
    @JvmStatic
    fun getLinkedAccountKey(source: FlowsheetReadingExternalSource): String =
        "epic.mychart.android.library.trackmyhealth#LinkedAccount" + source.string

    /** The same preference, under the name the health links screen uses. */
    @JvmStatic
    fun getPreferenceKey(source: FlowsheetReadingExternalSource): String = getLinkedAccountKey(source)

    /** The label of the button that opens the health links screen: manage the links there are, else connect one. */
    @JvmStatic
    fun getHealthLinksButtonText(context: Context, linked: Boolean): String =
        context.getString(if (linked) R.string.wp_health_links_manage_connections_button else R.string.wp_health_links_connect_button)

    /** The same label, under the name the flowsheet list uses. */
    @JvmStatic
    fun getManageConnectionsText(context: Context, linked: Boolean): String = getHealthLinksButtonText(context, linked)

    /** The flag that the user chose to leave a stopped source as it is (not asked again). */
    @JvmStatic
    fun getPromptPreferenceKey(source: FlowsheetReadingExternalSource): String =
        "epic.mychart.android.library.trackmyhealth#ConnectionPrompt" + source.string

    /**
     * Offers to connect a source again when its link stopped (the server reports it not connected)
     * and the user has not chosen to leave it; otherwise the listener is only told the prompt is over.
     */
    @JvmStatic
    fun showConnectionPrompt(activity: Activity, source: FlowsheetReadingExternalSource, listener: AlertDialogHelper.AlertDialogListener) {
        val info = ExternalAccountRegistry.getAccountInfo(source)
        if (info == null || info.getLinkStatus().isConnected || PreferenceStore.getBoolean(getPromptPreferenceKey(source))) {
            listener.onDismiss(object : DialogInterface {
                override fun cancel() = Unit
                override fun dismiss() = Unit
            })
        } else {
            showDisconnectPrompt(activity, source, listener)
        }
    }

    private const val SELECTED_PERIOD_KEY = "epic.mychart.android.library.trackmyhealth#SelectedPeriod"

    /** Remembers the trend span tab last chosen, by its position. */
    @JvmStatic
    fun saveSelectedPeriod(position: Int) = PreferenceStore.putInt(SELECTED_PERIOD_KEY, position)

    /** The trend span tab last chosen; a month at first. */
    @JvmStatic
    fun getSavedPeriod(isRightToLeft: Boolean): Int =
        PreferenceStore.getInt(SELECTED_PERIOD_KEY, DayWeekMonthYear.MONTH.getPosition(isRightToLeft))

    /** 1 above the row's high alert, -1 below its low alert, else 0. */
    @JvmStatic
    fun getRangeState(value: Double, row: FlowsheetRow): Int = when {
        row.hasMaxAlert() && value > row.maxAlert -> 1
        row.hasMinAlert() && value < row.minAlert -> -1
        else -> 0
    }

    /** The colour of a value in that range state: abnormal values stand out. */
    @JvmStatic
    fun getRangeColor(context: Context, rangeState: Int): Int =
        context.getColor(if (rangeState == 0) R.color.wp_tmh_reading_normal else R.color.wp_tmh_reading_abnormal)

    /** The colour of a value while it is being typed. */
    @JvmStatic
    fun getFocusedTextColor(context: Context): Int = context.getColor(R.color.wp_tmh_reading_focused)

    @JvmStatic
    fun isNumeric(value: String?): Boolean = parseNullableDouble(value) != null

    @JvmStatic
    fun parseNullableDouble(value: String?): Double? = value?.trim()?.toDoubleOrNull()

    /**
     * The loaded readings of the flowsheet taken at that time (on that day for a date-only
     * flowsheet), by row id.
     */
    @JvmStatic
    fun getReadingsForTime(flowsheet: Flowsheet, date: Date): HashMap<String, FlowsheetReading> {
        val found = HashMap<String, FlowsheetReading>()
        for (reading in EpisodeReadingCache.getReadings(flowsheet.episodeId).orEmpty()) {
            reading as FlowsheetReading
            val same = if (flowsheet.isDateOnly) DateUtil.isSameDay(reading.instant, date) else DateUtil.isSameDateTime(reading.instant, date)
            if (same) {
                found[reading.rowId] = reading
            }
        }
        return found
    }

    /** Readings can be added at that time: it is not later than now. */
    @JvmStatic
    fun isTimeAvailable(flowsheet: Flowsheet, date: Date): Boolean = !date.after(Date())

    /** When the row's latest loaded reading was taken, or null. */
    @JvmStatic
    fun getTimeForRow(flowsheet: Flowsheet, rowId: String): Date? =
        EpisodeReadingCache.getRowMap(flowsheet.episodeId)[rowId] as? Date

    @JvmStatic
    fun getLinkStatusText(context: Context, linked: Boolean): String =
        context.getString(if (linked) R.string.wp_health_links_status_connected else R.string.wp_health_links_status_not_connected)

    /**
     * Remembers what the server accepted of a row: for Health Connect, the changes token the next
     * sync reads on from.
     */
    @JvmStatic
    fun updateLastReading(linkedId: String, rowId: Int, value: String?, source: FlowsheetReadingExternalSource) {
        if (source == FlowsheetReadingExternalSource.HEALTH_CONNECT && value != null) {
            HealthConnectUtils.saveRowValue(linkedId, rowId, value)
        }
    }

    /** Tells that the source was linked here before and its sync stopped; offers to connect it again. */
    @JvmStatic
    fun showDisconnectPrompt(activity: Activity, source: FlowsheetReadingExternalSource, listener: AlertDialogHelper.AlertDialogListener) {
        val name = HealthConnectUtils.getSourceDisplayName(activity, source)
        AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.wp_health_links_disconnected_title, name),
            activity.getString(R.string.wp_health_links_disconnected_message, name),
            activity.getString(R.string.wp_health_links_reconnect_button), activity.getString(R.string.wp_health_links_leave_as_is_button), listener)
    }
}
