package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * What a section of the future appointment details is built from: the appointment and whether the
 * device can report the patient's arrival.
 */
public class AppointmentSectionArgs {
    private final Appointment appointment;
    private final boolean locationReadyForArrival;
    private final boolean arrivalMonitoringSupported;

    public AppointmentSectionArgs(Appointment appointment, boolean locationReadyForArrival, boolean arrivalMonitoringSupported) {
        this.appointment = appointment;
        this.locationReadyForArrival = locationReadyForArrival;
        this.arrivalMonitoringSupported = arrivalMonitoringSupported;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    public boolean isLocationReadyForArrival() {
        return locationReadyForArrival;
    }

    public boolean isArrivalMonitoringSupported() {
        return arrivalMonitoringSupported;
    }
}
