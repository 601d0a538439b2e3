package epic.mychart.android.library.appointments.Services;

import java.util.Date;

/**
 * The appointment web services of the portal server, and the clock appointments are compared
 * against.
 */
public class AppointmentService {

    private AppointmentService() {
    }

    /**
     * The current date and time, against which appointments are upcoming or past and arrival
     * windows open or closed.
     */
    public static Date getCurrentDate() {
        return new Date();
    }
}
