package epic.mychart.android.library.alerts.models;

/**
 * An appointment alert that needs the patient's attention first; it replaces the plain alert of
 * the same appointment.
 */
public class PriorityAppointmentAlert extends AppointmentAlert {
    public PriorityAppointmentAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }
}
