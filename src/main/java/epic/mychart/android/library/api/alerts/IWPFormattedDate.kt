package epic.mychart.android.library.api.alerts

/**
 * A date of an alert, formatted for display.
 */
interface IWPFormattedDate {
    fun getFormattedDate(): String?
    fun getFormattedTime(): String?
    fun isToday(): Boolean
}
