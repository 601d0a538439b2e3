/*
 * Declares one factory per kind of session context for extensible-link requests: a user-only
 * context, a patient context, or an encounter context. Each returns a configured request, which
 * the caller completes with parameters and listeners and then runs.
 */
package com.brivitra.patientengagement.core.extensibility.interfaces;

import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Expose the web service methods supported by the Extensibility component.
 */
public interface IExtensibilityWebServiceAPI {

    IWebService<GetExtensibleLinkResponse> getNPPExtensibleLink(
            UserContext context);

    IWebService<GetExtensibleLinkResponse> getExtensibleLinkPatientContext(
            PatientContext context);

    /**
     * ExtensibilityLaunchManager calls this when its patient context is an EncounterContext, and
     * calls the patient-context method otherwise.
     */
    IWebService<GetExtensibleLinkResponse> getExtensibleLinkEncounterContext(
            EncounterContext context);
}
