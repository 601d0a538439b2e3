package epic.mychart.android.library.location.services;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import epic.mychart.android.library.location.models.ArrivalEvent;

/**
 * Sends the patient's arrival events to the portal (visits/AuditArrivalEvent).
 */
public interface ArrivalAuditService {

    /**
     * The portal's answer to an arrival audit.
     */
    class AuditArrivalEventResponse {
        private boolean Success;

        public boolean isSuccess() {
            return Success;
        }
    }

    IWebService createAuditWebService(UserContext userContext, ArrivalEvent[] event);
}
