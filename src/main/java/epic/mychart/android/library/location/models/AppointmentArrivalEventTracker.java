package epic.mychart.android.library.location.models;

/**
 * An organization's record of arrival events, kept as JSON by the
 * {@link epic.mychart.android.library.location.AppointmentArrivalRepository}.
 */
public class AppointmentArrivalEventTracker {
}
