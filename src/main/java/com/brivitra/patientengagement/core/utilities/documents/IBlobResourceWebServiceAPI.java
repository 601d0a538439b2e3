/*
 * Contract for building raw-byte blob resource downloads from a ticket, with one overload for a
 * user-only context and one for a patient context, whose path includes the patient index.
 */
package com.brivitra.patientengagement.core.utilities.documents;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface IBlobResourceWebServiceAPI {
    IWebService<byte[]> getBlobResource(UserContext userContext, String blobResourceTicket, String externalOrganizationId);

    IWebService<byte[]> getBlobResource(PatientContext patientContext, String blobResourceTicket, String externalOrganizationId);
}
