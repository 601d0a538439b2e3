package epic.mychart.android.library.alerts.models;

import epic.mychart.android.library.alerts.AlertType;

/**
 * An alert shown on the home page for a patient.
 */
public abstract class Alert {
    private final DummyAlert dummyAlert;

    protected Alert(DummyAlert dummyAlert) {
        this.dummyAlert = dummyAlert;
    }

    public DummyAlert getDummyAlert() {
        return dummyAlert;
    }

    public AlertType getAlertType() {
        return dummyAlert.getAlertType();
    }

    public int getCount() {
        return dummyAlert.getCount();
    }

    public boolean isHidden() {
        return dummyAlert.isHidden();
    }
}
