package epic.mychart.android.library.alerts.models;

import java.io.Serializable;

import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.AlertType;

/**
 * The record of an alert as the alerts service sends it: its type and class, the patient it is
 * for, how many items it counts, and its details; the alert to show is made from it.
 */
public class DummyAlert implements Serializable {
    private final AlertType alertType;
    private final int patientIndex;
    private final int alertClass;
    private final int count;
    private final boolean hidden;
    private final AlertInfo alertInfo;

    public DummyAlert(AlertType alertType, int patientIndex, int alertClass, int count, boolean hidden, AlertInfo alertInfo) {
        this.alertType = alertType;
        this.patientIndex = patientIndex;
        this.alertClass = alertClass;
        this.count = count;
        this.hidden = hidden;
        this.alertInfo = alertInfo;
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public int getPatientIndex() {
        return patientIndex;
    }

    /**
     * 1 for an alert about a time (an appointment), -1 for a past one, 0 otherwise.
     */
    public int getAlertClass() {
        return alertClass;
    }

    public int getCount() {
        return count;
    }

    public boolean isHidden() {
        return hidden;
    }

    public AlertInfo getAlertInfo() {
        return alertInfo;
    }
}
