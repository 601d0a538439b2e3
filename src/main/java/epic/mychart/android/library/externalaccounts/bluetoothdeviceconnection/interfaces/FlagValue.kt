package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces

/** A flag of a Bluetooth bit field; its value is the index of its bit. */
interface FlagValue {
    fun getValue(): Int

    /** Whether this flag's bit is set in the flags byte. */
    fun isPresent(flags: UByte): Boolean = (flags.toInt() shr getValue()) and 1 == 1
}
