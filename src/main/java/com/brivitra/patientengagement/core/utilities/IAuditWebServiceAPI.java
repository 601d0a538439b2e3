/*
 * Declares the package-private contract for the audit requests: one method per endpoint, each
 * returning a web service typed to its own response class.
 */
package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

interface IAuditWebServiceAPI {
    IWebService<E1MLogServiceResponse> logE1MAudits(UserContext userContext,
                                                    List<AuditUtil.E1MAuditLogEntry> logs);

    IWebService<FeatureTrackingServiceResponse> logFeatureUse(UserContext userContext,
                                                              int metric,
                                                              List<AuditUtil.SummaryLevelTargetAndCount> summaryLevelsTargetsAndCounts);
    
    /**
     * Both response classes declare no fields, so a parsed reply gives the caller no data.
     */
    class E1MLogServiceResponse {}
    class FeatureTrackingServiceResponse {}
}
