package epic.mychart.android.library.alerts.models;

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;

import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.general.MyChartSession;

/**
 * An alert shown on the home page for a patient.
 */
public abstract class Alert implements AlertItem {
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

    /**
     * @return the patient the alert is for, of the signed-in user's patients
     */
    @Override
    public MyChartPatient getPatient() {
        MyChartSession session = MyChartSession.getInstance();
        return session == null ? null : session.getPatient(dummyAlert.getPatientIndex());
    }

    public int getCount() {
        return dummyAlert.getCount();
    }

    public boolean isHidden() {
        return dummyAlert.isHidden();
    }
}
