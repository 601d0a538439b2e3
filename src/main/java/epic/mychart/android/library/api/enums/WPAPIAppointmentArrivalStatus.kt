package epic.mychart.android.library.api.enums

/**
 * The outcome of an appointment arrival check-in.
 */
enum class WPAPIAppointmentArrivalStatus {
    /** The patient is signed in for the appointment. */
    SIGNED_IN,

    /** The patient is checked in for the appointment. */
    CHECKED_IN,

    /** The arrival could not be recorded. */
    ERROR
}
