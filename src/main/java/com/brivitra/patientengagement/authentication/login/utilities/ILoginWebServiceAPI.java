package com.brivitra.patientengagement.authentication.login.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.GetOIDCFederatedLogoutResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Factory for login web services. Each method only builds a configured service; executing it is up
 * to the caller. In GeneratedLoginWebServiceAPI a null context still yields a service: it uses the
 * default Interconnect URL and sets no user headers or authorization.
 */
public interface ILoginWebServiceAPI {
    /**
     * Returns the webservice to execute GetFederatedOIDCLogout
     * @param userContext - The context to use for the webservice execution.
     * @return IWebService<GetOIDCFederatedLogoutResponse> - The webservice
     */
    @NonNull
    IWebService<GetOIDCFederatedLogoutResponse> getFederatedOIDCLogout(@Nullable UserContext userContext);

    /**
     * Returns a webservice to get all full-featured patient accesses
     * @param userContext - The context to use for the webservice execution.
     * @return IWebService<GetPatientAccessesResponse> - The webservice that will get a list of patient accesses
     */
    @NonNull
    IWebService<GetPatientAccessesResponse> getFullyFeaturedPatientAccesses(@Nullable UserContext userContext);

    /**
     * Returns a webservice to get all patient accesses based on the user's access token and optionally any patient keys that
     * represent the user's linked subjects.
     * @param userContext - The user contexts to use for the web service execution.
     * @param useBlobResourceTicket - Include blob resources in the resource ticket
     * @param getRemoteSubjects - Should remote subjects be retrieved for the user.
     * @return IWebService<GetPatientAccessesResponse> - The webservice that will get a list of patient accesses
     */
    @NonNull
    IWebService<GetPatientAccessesResponse> getPatientAccesses(@Nullable UserContext userContext,
                                                               boolean useBlobResourceTicket,
                                                               boolean getRemoteSubjects);

}
