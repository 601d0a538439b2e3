package epic.mychart.android.library.alerts.models;

import epic.mychart.android.library.alerts.AlertInfo;

/**
 * An alert about one of the patient's appointments.
 */
public class AppointmentAlert extends Alert {
    public AppointmentAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    public String getAppointmentId() {
        return getDummyAlert().getAlertInfo().getValue(AlertInfo.AlertInfoKey.APPOINTMENT_ID);
    }
}
