package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.DeviceCode
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.DeviceSpecialization
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.DeviceSubSpecialization
import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.utilities.DeviceAuthManager

/**
 * A health device stored locally.
 *
 * @param id The unique identifier for the type of [HealthDevice].
 * @param name The human readable name for the [HealthDevice].
 * @param manufacturerName The manufacturer of the device
 * @param modelNumber The model number of the device
 * @param linkedUserIndex The index of the primary user for a device.
 * @param specializations A list of device codes. Can be sub specializations and/or main specializations. @see [DeviceSpecialization], [DeviceSubSpecialization] for states.
 * @param encryptedId The unique encrypted id for a device.
 * @param address The MAC Address of the bluetooth device
 * @param pairedClientId The unique Id used to pair/un pair devices
 */
class HealthDevice() : LinkedDevice() {

    companion object

    @SerializedName(value = "Specialization")
    var specialization: DeviceSpecialization? = null
        /**
         * Only setSpecializations assigns this from code.
         */
        private set

    @SerializedName(value = "SubSpecializations")
    var subSpecializations: List<DeviceSubSpecialization>? = null
        private set

    @SerializedName("ManufacturerName")
    var manufacturerName: String = ""
        set(value) {
            // Info is always "<manufacturer> <model>". For example, "Brand" and "M1" give "Brand
            // M1", and an empty model leaves a trailing space.
            field = value
            // display the manufacturer name + model number
            info = "$value $modelNumber"
        }

    @SerializedName("ModelNumber")
    var modelNumber: String = ""
        set(value) {
            field = value
            info = "$manufacturerName $value"
        }

    @SerializedName("LinkedUserIndex")
    var linkedUserIndex: Int? = null

    @SerializedName("EncryptedId")
    var encryptedId: String? = null

    @SerializedName("Address")
    var address: String? = null

    constructor(
        id: String,
        name: String,
        manufacturerName: String = "",
        modelNumber: String = "",
        linkedUserIndex: Int? = null,
        specializations: List<DeviceCode>? = null,
        encryptedId: String? = null,
        address: String? = null,
        pairedClientId: String = DeviceAuthManager.getOrCreateDeviceId()
    ) : this() {
        this.id = id
        this.name = name
        source = FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY
        // Set manufacturerName before modelNumber. Each setter rebuilds info from both fields, so
        // the second assignment leaves the full text.
        this.manufacturerName = manufacturerName
        this.modelNumber = modelNumber
        this.linkedUserIndex = linkedUserIndex
        // A null list leaves both specialization fields null. An empty list gives a null
        // specialization and an empty sub list.
        specializations?.let { setSpecializations(it) }
        this.encryptedId = encryptedId
        this.address = address
        // The default is evaluated on each call that omits pairedClientId.
        this.pairedClientId = pairedClientId

    }

    /**
     * Ids must match. The linked user indexes are compared only when both are set, so a null index
     * matches any index with the same id.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is HealthDevice) return false
        when {
            other.id != this.id -> return false
            (other.linkedUserIndex != null && this.linkedUserIndex != null) && other.linkedUserIndex != this.linkedUserIndex -> return false
            else -> return true
        }
    }

    override fun hashCode(): Int {
            // Only id is used, since equals may treat devices with different other fields as equal.
            return id.hashCode()
    }

    /** The name to show: the device's name, else its manufacturer and model. */
    fun getDisplayName(): String = name.ifBlank { info.orEmpty() }

    override fun toString(): String {
        // Renders every serialized field as JSON, including encryptedId and address.
        return Gson().toJson(this)
    }

    /**
     * Only the first DeviceSpecialization is kept and any others are dropped. Every
     * DeviceSubSpecialization is kept in its original order.
     */
    fun setSpecializations(specializations: List<DeviceCode>) {
        this.specialization = specializations.filterIsInstance<DeviceSpecialization>().firstOrNull()
        this.subSpecializations = specializations.filterIsInstance<DeviceSubSpecialization>()
    }


}
