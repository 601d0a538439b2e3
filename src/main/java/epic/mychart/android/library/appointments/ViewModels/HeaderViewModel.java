package epic.mychart.android.library.appointments.ViewModels;

/**
 * The view model of the header section of the future appointment details.
 */
public interface HeaderViewModel extends AppointmentSectionViewModel {
}
