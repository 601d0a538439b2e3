package epic.mychart.android.library.externalaccounts.shared.models

import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource

/**
 * What the server tells about the patient's link to one external source: whether the feature is
 * on and allowed, the link's state, the devices linked, and the flowsheet rows (with their units)
 * that may be synced, for how many days back.
 */
class ExternalAccountInfo {
    @SerializedName("IsEnabled")
    var isEnabled: Boolean = false

    @SerializedName("HasSecurity")
    private var hasSecurity: Boolean = false

    @SerializedName("Status")
    var status: LinkStatus = LinkStatus()

    @SerializedName("LinkedDevices")
    var linkedDevices: MutableList<LinkedDevice> = ArrayList()

    @SerializedName("MaxSyncDays")
    var maxSyncDays: Int = 0

    @SerializedName("AllowedRows")
    var allowedRows: List<AllowedRowInformation> = ArrayList()

    /** The source this information was asked for; set by the caller, not sent by the server. */
    @Transient
    var source: FlowsheetReadingExternalSource = FlowsheetReadingExternalSource.UNKNOWN

    fun getExternalSource(): FlowsheetReadingExternalSource = source

    fun setPlatform(platform: FlowsheetReadingExternalSource) {
        source = platform
    }

    fun hasSecurity(): Boolean = hasSecurity

    fun getLinkState(): LinkStatus = status

    fun getLinkStatus(): LinkStatus = status

    /** The organization offers the source to the patient: the feature is on and they may use it. */
    fun isLinked(): Boolean = isEnabled && hasSecurity

    /** The flowsheet row ids that may be synced. */
    /** True when a device with the id is linked to the account. */
    fun isDeviceLinked(deviceId: String): Boolean = linkedDevices.any { it.id == deviceId }

    fun getRowIds(): IntArray = allowedRows.map { it.type }.toIntArray()

    /** The unit of each row that has one, by row id. */
    fun getUnits(): HashMap<Int, String> {
        val units = HashMap<Int, String>()
        allowedRows.forEach { row -> row.unit?.let { units[row.type] = it } }
        return units
    }

    /** Parsed JSON may leave out lists and the status: they are made empty rather than null. */
    @Suppress("SENSELESS_COMPARISON")
    fun validate() {
        if (status == null) status = LinkStatus()
        if (linkedDevices == null) linkedDevices = ArrayList()
        if (allowedRows == null) allowedRows = ArrayList()
        if (maxSyncDays < 0) maxSyncDays = 0
    }

    /** The state of the link: linked to the account, syncing, and the patient's identity verified. */
    class LinkStatus {
        @SerializedName("IsLinked")
        var isLinked: Boolean = false

        @SerializedName("IsSyncEnabled")
        var isSyncEnabled: Boolean = false

        @SerializedName("IsIdentityVerified")
        var isIdentityVerified: Boolean = false

        /** Connected is the screens' word for linked, active theirs for syncing. */
        var isConnected: Boolean
            get() = isLinked
            set(value) { isLinked = value }

        fun setActive(active: Boolean) {
            isSyncEnabled = active
        }
    }
}

/** A flowsheet row the patient may sync, and the unit its readings are sent in. */
data class AllowedRowInformation(
    @SerializedName("Type")
    val type: Int,
    @SerializedName("Unit")
    val unit: String? = null
)
