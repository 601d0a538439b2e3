package com.brivitra.patientengagement.workflowstep

import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.webservice.IWebService
import com.google.gson.annotations.SerializedName

/**
 * Tells the server the patient has seen the latest wait-time delay message.
 */
interface IWaitTimeDelaySeenWebServiceAPI {
    fun setWaitTimeDelaySeen(encounterContext: EncounterContext, csn: String, uid: String): IWebService<SingleWebServiceResponse>

    /** The server's one-value answer. */
    class SingleWebServiceResponse {
        @SerializedName("Success")
        var success: Boolean = false
            private set
    }
}
