package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;

import epic.mychart.android.library.general.MyChartSession;

/**
 * What the open record may do with its other organizations (the ones linked to it).
 */
public final class ExternalOrgUtil {

    private ExternalOrgUtil() {
    }

    /**
     * Whether the open record reaches its other organizations: only the signed-in patient's own
     * record does (a record opened by proxy access stays at this organization).
     */
    public static boolean canAccessExternalOrganization() {
        MyChartPatient patient = MyChartSession.getCurrentPatient();
        return patient != null && !patient.isProxy();
    }
}
