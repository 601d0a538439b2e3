/*
 * Declares the web calls for a patient's external accounts, each returning an IWebService typed by
 * the response it parses: account information, linking a device, and unlinking one.
 */
package epic.mychart.android.library.externalaccounts.shared.interfaces;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice;

/** The ExternalAccount flowsheet services: account information, link and unlink. */
public interface ExternalAccountService {
    /**
     * The answer may carry an ExternalAccountInfo, which is null when the server leaves it out.
     */
    IWebService<ExternalAccountInfoResponse> getExternalAccountInfo(PatientContext patientContext, String deviceIdentifier, String linkId, String devicePlatform);

    IWebService<LinkExternalAccountResponse> linkExternalAccount(PatientContext patientContext, LinkedDevice linkDevice);

    /**
     * Unlinking answers only a status string.
     */
    IWebService<ExternalAccountResponse> unlinkExternalAccount(PatientContext patientContext, String deviceId, String devicePlatform);
}
