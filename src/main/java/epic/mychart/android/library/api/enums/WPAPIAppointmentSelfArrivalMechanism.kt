package epic.mychart.android.library.api.enums

/**
 * How the patient's arrival for an appointment was noticed.
 */
enum class WPAPIAppointmentSelfArrivalMechanism {
    /** The device entered the area around the clinic. */
    GEOLOCATION,

    /** The device came near the clinic's Bluetooth beacons. */
    BLUETOOTH_BEACONS
}
