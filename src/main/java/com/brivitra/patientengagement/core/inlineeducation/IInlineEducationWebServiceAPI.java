package com.brivitra.patientengagement.core.inlineeducation;

import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Contract implemented by GeneratedInlineEducationWebServiceAPI: the address of the education page
 * for something in the patient's record. Each call returns an unstarted web service.
 */
public interface IInlineEducationWebServiceAPI {
    IWebService<WebUrl> getInlineEducationLinkPatientContext(PatientContext context);

    IWebService<WebUrl> getInlineEducationLinkEncounterContext(EncounterContext context);
}
