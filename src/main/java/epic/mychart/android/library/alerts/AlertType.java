package epic.mychart.android.library.alerts;

import android.content.Context;

import androidx.annotation.Nullable;

import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.AppointmentAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.PriorityAppointmentAlert;

/**
 * The kinds of home-page alerts.
 */
public enum AlertType {
    NONE,
    COUNT,
    HTML,
    NEW_FEATURE,
    APPOINTMENT,
    PRIORITY_APPOINTMENT,
    TELEMEDICINE;

    /**
     * The alert to show for the record the alerts service sent, or null for a kind the service does
     * not send.
     */
    @Nullable
    public Alert createAlert(Context context, DummyAlert dummyAlert) {
        switch (this) {
            case APPOINTMENT:
            case TELEMEDICINE:
                return new AppointmentAlert(dummyAlert);
            case PRIORITY_APPOINTMENT:
                return new PriorityAppointmentAlert(dummyAlert);
            default:
                return null;
        }
    }
}
