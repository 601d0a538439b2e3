package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * This interface is package-private, so it is visible only within
 * com.brivitra.patientengagement.core.images. Callers get an implementation from
 * GeneratedBlobImageWebServiceAPI.getApi(), which returns one shared instance.
 */
@SuppressWarnings("UnusedDeclaration")
interface IBlobImageWebServiceAPI {
    /**
     * Gets a Provider photo blob.
     *
     * @param patientContext Patient context
     * @param SerID provider SER ID
     * @param organizationID organization identifier
     * @param IsExternal flag to determine the type of provider
     * @param IsSerIdEncrypted flag to determine if the provider identifier should be treated as encrypted
     * @param UseBlobResourceTicket indicates that the blob resource ticket should be passed in the OAuth header
     * @return The web service used to call the API.
     */
    IWebService<ProviderBlobPhotoResponse> getProviderBlobPhoto(PatientContext patientContext, String SerID, String organizationID, boolean IsExternal, boolean IsSerIdEncrypted, boolean UseBlobResourceTicket);

}
