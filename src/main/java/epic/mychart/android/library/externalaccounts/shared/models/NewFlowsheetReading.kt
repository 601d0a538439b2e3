/*
 * Builds one health reading for upload as JSON, with the value supplied by one of two small
 * subclasses. Each typed field that is marked @Transient is paired with a serialized text field,
 * and its setter writes both so the two stay in step. Details that have no field of their own go
 * into two string maps, strict and loose metadata, keyed by the enum's toString. Many of these
 * entries are filled from Health Connect Metadata and Device objects. The companion factories
 * create a numeric or string reading and apply only the options that are not null.
 */
package epic.mychart.android.library.externalaccounts.shared.models

import androidx.health.connect.client.records.metadata.Device
import androidx.health.connect.client.records.metadata.Metadata
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues.DeviceType
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues.LooseMetadataKey
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues.NetworkType
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues.RecordingMethod
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues.StrictMetadataKey
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.DateUtil.DateFormatType
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

abstract class NewFlowsheetReading {
    // NewFlowsheetReading fields

    @SerializedName("IsEdited")
    private var isEdited = false

    @SerializedName("Line")
    private var line: String? = null

    @SerializedName("Unit")
    private var unitString: String? = null

    /**
     * Transient, so the device object itself is never written; only its manufacturer, model and
     * mapped type reach the JSON, as loose metadata written by setDevice.
     */
    @Transient
    private var device: Device? = null

    /**
     * Transient; unitString carries the unit's toString, or null when the unit is cleared.
     */
    @Transient
    private var unit: FlowsheetReadingUnit? = null

    // `source` and `date` are only set through their setters, which keep `sourceString` and
    // `dateString` in sync for serialization.

    @SerializedName("ExternalSource")
    private var sourceString: String = ""

    /**
     * Starts as UNKNOWN while sourceString starts empty, so the two only match after setSource
     * runs; both factories always call it.
     */
    @Transient
    private var source = FlowsheetReadingExternalSource.UNKNOWN

    @SerializedName("InstantTaken")
    private var dateString: String = ""

    /**
     * Until setDate runs, dateString stays empty and this stays null.
     */
    @Transient
    private var date: Date? = null

    // `type` is only set through its setter, which keeps `typeString` in sync for serialization.

    @SerializedName("DataType")
    private var typeString: String = ""

    /**
     * -1 marks an unset type, but typeString stays empty rather than "-1" until setType is called.
     */
    @Transient
    private var type: Int = -1

    // Metadata fields.
    @JsonAdapter(GsonUtil.ListToMapAdapter::class)
    @SerializedName("StrictMetadata")
    private var strictMetadata = hashMapOf<String, String>()

    @JsonAdapter(GsonUtil.ListToMapAdapter::class)
    @SerializedName("LooseMetadata")
    private var looseMetadata = hashMapOf<String, String>()

    /**
     * The default true is not reflected in looseMetadata; a NetworkType entry exists only after
     * setWifiOnly is called.
     */
    @Transient
    private var wifiOnly = true

    /**
     * Taken from the device's default zone when the object is built, and not changed by setDate or
     * setTimestamp.
     */
    @SerializedName("TimeZone")
    private var timeZoneId = TimeZone.getDefault().id

    // Metadata getters/setters

    fun setUuid(value: String?) {
        // A null id is ignored, so any UUID already stored is kept.
        value?.let { putStrictMetadata(StrictMetadataKey.UUID, it) }
    }

    fun getOriginalSource(): String? = getLooseMetadata(LooseMetadataKey.OriginalSource)

    open fun setSource(value: FlowsheetReadingExternalSource) {
        source = value
        sourceString = value.string
    }

    fun getDate(): Date? = date

    fun setDate(value: Date?) {
        date = value
        dateString = DateUtil.formatDate(null, value, DateFormatType.SERVER)
    }

    fun getType(): Int = type

    fun setType(value: Int) {
        type = value
        typeString = value.toString()
    }

    fun setOriginalSource(value: String?) {
        value?.let { putLooseMetadata(LooseMetadataKey.OriginalSource, value) }
    }

    fun setRecordingMethod(value: Int?) {
        // Values not listed here, such as an unknown method, add nothing. Manual entry goes to
        // strict metadata as "1" instead of a loose RecordingMethod entry.
        when (value) {
            Metadata.RECORDING_METHOD_ACTIVELY_RECORDED -> putLooseMetadata(LooseMetadataKey.RecordingMethod, RecordingMethod.ActivelyRecorded.toString())
            Metadata.RECORDING_METHOD_AUTOMATICALLY_RECORDED -> putLooseMetadata(LooseMetadataKey.RecordingMethod, RecordingMethod.AutomaticallyRecorded.toString())
            Metadata.RECORDING_METHOD_MANUAL_ENTRY -> putStrictMetadata(StrictMetadataKey.ManuallyEntered, "1")
        }
    }

    fun setWifiOnly(value: Boolean) {
        wifiOnly = value
        putLooseMetadata(LooseMetadataKey.NetworkType, if (wifiOnly) NetworkType.WiFiOnly.toString() else NetworkType.WiFiAndCellular.toString())
    }

    fun setDevice(device: Device?) {
        this.device = device
        // A null device, manufacturer or model leaves earlier entries in place, so passing null
        // clears the field but not the metadata.
        device?.manufacturer?.let { putLooseMetadata(LooseMetadataKey.SourceDeviceManufacturer, it) }
        device?.model?.let { putLooseMetadata(LooseMetadataKey.SourceDeviceModel, it) }

        // Any device type not listed, including unknown, adds no SourceDeviceType entry.
        when (device?.type) {
            Device.TYPE_WATCH -> DeviceType.Watch
            Device.TYPE_PHONE -> DeviceType.Phone
            Device.TYPE_SCALE -> DeviceType.Scale
            Device.TYPE_RING -> DeviceType.Ring
            Device.TYPE_HEAD_MOUNTED -> DeviceType.HeadMounted
            Device.TYPE_FITNESS_BAND -> DeviceType.FitnessBand
            Device.TYPE_CHEST_STRAP -> DeviceType.ChestStrap
            Device.TYPE_SMART_DISPLAY -> DeviceType.SmartDisplay
            else -> null
        }?.also { putLooseMetadata(LooseMetadataKey.SourceDeviceType, it.toString()) }
    }

    fun setUnit(value: FlowsheetReadingUnit?) {
        unit = value
        unitString = value?.toString()
    }

    /**
     * Extracts the metadata from a [Metadata] object and sets the corresponding metadata fields in
     * this instance.
     */
    fun setMetadata(metadata: Metadata) {
        // Each step writes its own metadata keys, and steps whose input is null or unmapped add
        // nothing, so calling this again can only add or overwrite entries.
        setUuid(metadata.id)
        setOriginalSource(metadata.dataOrigin.packageName)
        setRecordingMethod(metadata.recordingMethod)
        setDevice(metadata.device)
    }

    /**
     * Sets the date from [endTimeMillis] with the seconds reset to their minimum. When
     * [shouldAggregate] is true, the hour and minute are reset as well.
     */
    fun setTimestamp(endTimeMillis: Long, shouldAggregate: Boolean) {
        // Uses the default time zone. For example, 14:37:52.500 becomes 14:37:00.500, or
        // 00:00:00.500 on the same day when aggregating; milliseconds are not reset.
        val calendar = Calendar.getInstance().apply {
            timeInMillis = endTimeMillis
            if (shouldAggregate) {
                set(Calendar.HOUR_OF_DAY, getActualMinimum(Calendar.HOUR_OF_DAY))
                set(Calendar.MINUTE, getActualMinimum(Calendar.MINUTE))
            }
            set(Calendar.SECOND, getActualMinimum(Calendar.SECOND))
        }

        setDate(calendar.time)
    }

    // Metadata methods

    fun putLooseMetadata(key: LooseMetadataKey, value: String) {
        // A repeated key overwrites the earlier value.
        looseMetadata[key.toString()] = value
    }

    fun getLooseMetadata(key: LooseMetadataKey): String? = looseMetadata[key.toString()]

    fun putStrictMetadata(key: StrictMetadataKey, value: String) {
        strictMetadata[key.toString()] = value
    }

    /**
     * Adds or overwrites each given key; other existing strict entries are kept.
     */
    fun putAllStrictMetadata(metadata: HashMap<StrictMetadataKey, String>) {
        metadata.forEach {
            this.strictMetadata[it.key.toString()] = it.value
        }
    }

    // The reading's value, typed by the subclass
    abstract var value: Any?


    companion object {

        /**
         * Creates a new numeric [NewFlowsheetReading] instance.
         *
         * @param shouldAggregate see [setTimestamp] for details.
         *
         * @return A numeric reading with [FlowsheetReadingExternalSource.UNKNOWN] as the default source.
         * Override these with subsequent calls to [setSource] and [setUnit].
         */
        @JvmStatic
        fun createNumeric(value: Number, source: FlowsheetReadingExternalSource = FlowsheetReadingExternalSource.UNKNOWN, type: Int? = null, unit: FlowsheetReadingUnit? = null, timestamp: Long? = null, shouldAggregate: Boolean = false, originalSource: String? = null, wifiOnly: Boolean? = null): NewFlowsheetReading = NewNumericReading(value.toDouble()).also {
            // The value was already turned into a Double, so 72 is stored as 72.0. Null optional
            // arguments are skipped, leaving type at -1 and the date, unit and network entries
            // unset.
            it.setSource(source)
            type?.let { unwrappedType ->
                it.setType(unwrappedType)
            }
            unit?.let { unwrappedUnit ->
                it.setUnit(unwrappedUnit)
            }
            // The timestamp goes through setTimestamp, so seconds are always zeroed and
            // shouldAggregate matters only when a timestamp is given.
            timestamp?.let { unwrappedTimestamp ->
                it.setTimestamp(unwrappedTimestamp, shouldAggregate)
            }
            originalSource?.let { unwrappedOriginalSource ->
                it.setOriginalSource(unwrappedOriginalSource)
            }
            wifiOnly?.let { unwrappedWifiOnly ->
                it.setWifiOnly(unwrappedWifiOnly)
            }
        }

        /**
         * Creates a new string [NewFlowsheetReading] instance.
         *
         * @return A string reading with [FlowsheetReadingExternalSource.UNKNOWN] as the default source.
         * Override these with subsequent calls to [setSource] and [setUnit].
         */
        @JvmStatic
        fun createString(value: String, source: FlowsheetReadingExternalSource = FlowsheetReadingExternalSource.UNKNOWN, type: Int? = null, unit: FlowsheetReadingUnit? = null, date: Date? = null, originalSource: String? = null, wifiOnly: Boolean? = null): NewFlowsheetReading = NewStringReading(value).also {
            it.setSource(source)
            type?.let { unwrappedType ->
                it.setType(unwrappedType)
            }
            unit?.let { unwrappedUnit ->
                it.setUnit(unwrappedUnit)
            }
            // This factory takes a Date and passes it to setDate unchanged, without the rounding
            // that createNumeric applies to its timestamp.
            date?.let { unwrappedDate ->
                it.setDate(unwrappedDate)
            }
            originalSource?.let { unwrappedOriginalSource ->
                it.setOriginalSource(unwrappedOriginalSource)
            }
            wifiOnly?.let { unwrappedWifiOnly ->
                it.setWifiOnly(unwrappedWifiOnly)
            }
        }
    }

}

/** A reading with a number value; it is sent as "Value". */
class NewNumericReading(@SerializedName("Value") override var value: Any?) : NewFlowsheetReading()

/** A reading with a text value (a blood pressure "120/80"); it is sent as "Value". */
class NewStringReading(@SerializedName("Value") override var value: Any?) : NewFlowsheetReading()
