package epic.mychart.android.library.appointments.Views;

/**
 * A row of the appointment list that shows a wait list offer.
 */
public interface AppointmentView extends AppointmentItemView {
}
