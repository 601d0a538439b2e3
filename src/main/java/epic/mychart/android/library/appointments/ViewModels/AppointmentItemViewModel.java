package epic.mychart.android.library.appointments.ViewModels;

/**
 * The view model of one row inside a section of the future appointment details (a Get Ready or
 * While You Wait item).
 */
public interface AppointmentItemViewModel {
}
