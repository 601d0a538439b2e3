package epic.mychart.android.library.location.models;

import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

/**
 * One arrival event for the portal's arrival audit: which visit, what happened (the patient
 * arrived, by geofence or beacon) and when.
 */
public class ArrivalEvent {
    private final String Csn;
    private final String Type;
    private final String Instant;

    public ArrivalEvent(MonitoredForArrivalAppointment appointment, String type, Date instant) {
        Csn = appointment.getCsn();
        Type = type;
        Instant = DateUtil.formatDate(null, instant, DateUtil.DateFormatType.ISO_8601);
    }
}
