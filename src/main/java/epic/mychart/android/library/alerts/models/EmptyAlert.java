package epic.mychart.android.library.alerts.models;

import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.AlertType;

/**
 * The alert that stands for "nothing new" for a patient.
 */
public class EmptyAlert extends Alert {
    public EmptyAlert(int patientIndex) {
        super(new DummyAlert(AlertType.NONE, patientIndex, 0, 0, false, new AlertInfo()));
    }
}
