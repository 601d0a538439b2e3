package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes

import android.content.Context
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteReader

/** A device code a Generic Health Sensor advertises: a specialization or a sub-specialization. */
interface DeviceCode {
    fun displayString(context: Context): String?

    companion object {
        /** Reads one 16-bit code; a code on neither list gives null. */
        fun fromReader(reader: ByteReader): DeviceCode? {
            val code = reader.readUInt16()
            return DeviceSpecialization.fromCode(code) ?: DeviceSubSpecialization.fromCode(code)
        }
    }
}
