package epic.mychart.android.library.location;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;

import java.util.List;

/**
 * Keeps the appointments monitored for arrival (in the {@link AppointmentArrivalRepository}) and
 * tells the arrival service to stop monitoring them.
 */
public class AppointmentArrivalMonitoringManager {

    private static final String EXTRA_ENCRYPTED_APPOINTMENT = "AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT";
    private static final String ACTION_STOP_MONITORING = "epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_STOP_MONITORING_APPOINTMENT";

    private AppointmentArrivalMonitoringManager() {
    }

    /**
     * Stops monitoring the appointment with the given id and forgets it.
     */
    public static void stopMonitoring(Context context, String appointmentId) {
        MonitoredForArrivalAppointment appointment = getMonitoredAppointment(context, appointmentId, false);
        if (appointment != null) {
            stopMonitoring(context, appointment);
        }
    }

    private static void stopMonitoring(Context context, MonitoredForArrivalAppointment appointment) {
        AppointmentArrivalRepository.getInstance().removeAppointment(context, appointment);
        sendStopMonitoring(context, appointment);
    }

    private static void sendStopMonitoring(Context context, MonitoredForArrivalAppointment appointment) {
        Intent intent = new Intent(ACTION_STOP_MONITORING);
        intent.putExtra(EXTRA_ENCRYPTED_APPOINTMENT, appointment.getEncryptedAppointment());
        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    /**
     * Stops monitoring the appointment for now; it stays stored, so it is monitored again the
     * next time the patient's appointments are checked for arrival.
     */
    public static void snoozeMonitoring(Context context, String appointmentId) {
        MonitoredForArrivalAppointment appointment = getMonitoredAppointment(context, appointmentId, false);
        if (appointment != null) {
            sendStopMonitoring(context, appointment);
        }
    }

    /**
     * Brings monitoring in line with the arrival setting: with arrival off every appointment stops
     * being monitored, with arrival on those whose arrival window is over.
     */
    public static void updateArrivalMonitoring(Context context) {
        boolean active = LocationUtil.isArrivalMonitoringActive(context);
        long now = AppointmentService.getCurrentDate().getTime();
        for (MonitoredForArrivalAppointment appointment : getMonitoredAppointments(context)) {
            if (!active || appointment.getMonitoringEndTime() < now) {
                stopMonitoring(context, appointment);
            }
        }
    }

    /**
     * The appointment being monitored that starts first, or null when none is.
     */
    public static MonitoredForArrivalAppointment getMonitoredAppointment(Context context) {
        MonitoredForArrivalAppointment first = null;
        for (MonitoredForArrivalAppointment appointment : getMonitoredAppointments(context)) {
            if (first == null || appointment.getAppointmentStartTime().before(first.getAppointmentStartTime())) {
                first = appointment;
            }
        }
        return first;
    }

    /**
     * @param isUnsecure true when the id is the stored key itself (a geofence's id), false for
     *                   the appointment's id
     */
    public static MonitoredForArrivalAppointment getMonitoredAppointment(Context context, String id, boolean isUnsecure) {
        return AppointmentArrivalRepository.getInstance().getAppointment(context, id, isUnsecure);
    }

    public static List<MonitoredForArrivalAppointment> getMonitoredAppointments(Context context) {
        return AppointmentArrivalRepository.getInstance().getAllAppointments(context);
    }
}
