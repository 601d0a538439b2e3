/*
 * Contract for building document and blob-scan requests for a patient; implementations return a
 * configured request without sending it.
 */
package com.brivitra.patientengagement.core.utilities.documents;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.documents.models.BlobScanResponse;
import com.brivitra.patientengagement.core.utilities.documents.models.DocumentResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface IAttachmentWebServiceAPI {
    /**
     * The flags are carried into the request as boolean parameters.
     */
    IWebService<DocumentResponse> requestDocument(PatientContext patientContext, String dcsId, String organizationId, boolean isExternal, boolean useSourceEncryption, boolean useBlobResourceTicket);

    IWebService<BlobScanResponse> requestBlobScan(PatientContext patientContext, String blobKey, String orderId, String externalOrganizationId, boolean useBlobResourceTicket);
}
