package com.brivitra.patientengagement.core.extensibility.interfaces;

import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

/**
 * Receives both outcomes of the extensible link service.
 */
public interface IExtensibilityWebServiceListener extends OnWebServiceCompleteListener<GetExtensibleLinkResponse>, OnWebServiceErrorListener {
}
