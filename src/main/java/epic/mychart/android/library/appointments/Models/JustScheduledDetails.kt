/*
 * Records whether appointments were just scheduled, in which mode and how many. The record moves
 * between a Parcel, a string map built by toParameterMap, and a Parameter list read by
 * parseParameters. The map and the list share the same three names and carry the mode as its
 * ordinal, while the Parcel carries it by name.
 */
package epic.mychart.android.library.appointments.Models

import android.os.Parcel
import android.os.Parcelable
import epic.mychart.android.library.appointments.Models.JustScheduledDetails.ScheduleWebViewMode
import epic.mychart.android.library.webapp.Parameter

data class JustScheduledDetails(
    var justScheduled: Boolean = false,
    var mode: ScheduleWebViewMode = ScheduleWebViewMode.Unknown,
    var numAppts: Int = 0
) : Parcelable {

    enum class ScheduleWebViewMode {
        Unknown,
        Schedule,
        Reschedule,
        ApptRequest;

        companion object {
            /**
             * An ordinal with no entry falls back to Unknown, e.g. 7 gives Unknown.
             */
            fun fromOrdinal(ordinal: Int) = ScheduleWebViewMode.entries.find { it.ordinal == ordinal } ?: Unknown
            /**
             * Null becomes ordinal 0, which is Unknown; a non-numeric string throws
             * NumberFormatException from toInt.
             */
            fun fromString(s: String?) = fromOrdinal(s?.toInt() ?: 0)
        }
    }

    constructor(parcel: Parcel) : this(
        justScheduled = parcel.readInt() != 0,
        mode = ScheduleWebViewMode.valueOf(parcel.readString()!!),
        numAppts = parcel.readInt()
    )

    /**
     * Example: true, Reschedule, 2 gives "true", "2", "2" under the three names.
     */
    fun toParameterMap() = hashMapOf(
        "justScheduledBoolean" to justScheduled.toString(),
        "justScheduledMode" to mode.ordinal.toString(),
        "justScheduledNumAppts" to numAppts.toString()
    )

    /**
     * Details of something actually scheduled: the flag is set, the mode is known and at least one
     * visit was scheduled.
     */
    fun isValid() = justScheduled && mode != ScheduleWebViewMode.Unknown && numAppts > 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (justScheduled) 1 else 0)
        dest.writeString(mode.name)
        dest.writeInt(numAppts)
    }

    companion object {
        /**
         * Starts from the defaults and matches names ignoring case. Unknown names are skipped, and
         * a repeated name overwrites the earlier value. toBoolean is true only for "true" in any
         * case, and toInt throws on non-numeric text.
         */
        fun parseParameters(parameters: List<Parameter>) = with(JustScheduledDetails()) {
            parameters.forEach {
                when {
                    it.name.equals("justScheduledBoolean", true) -> justScheduled = it.value.toBoolean()
                    it.name.equals("justScheduledMode", true) -> mode = ScheduleWebViewMode.fromString(it.value)
                    it.name.equals("justScheduledNumAppts", true) -> numAppts = it.value.toInt()
                }
            }
            return@with this
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<JustScheduledDetails> {
            override fun createFromParcel(parcel: Parcel) = JustScheduledDetails(parcel)
            override fun newArray(size: Int) = arrayOfNulls<JustScheduledDetails>(size)
        }
    }

    override fun describeContents() = 0
}
