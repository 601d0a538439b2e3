package epic.mychart.android.library.alerts.models;

import com.brivitra.patientengagement.core.session.IPEPatient;

/**
 * An item of the alerts feed: it is for one of the user's patients.
 */
public interface AlertItem {
    IPEPatient getPatient();
}
