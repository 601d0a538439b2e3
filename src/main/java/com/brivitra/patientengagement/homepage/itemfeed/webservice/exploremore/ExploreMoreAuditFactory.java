/*
 * Builds the call that records which explore-more pop-ups a person was shown. It reuses
 * FeedRequestFactory.prepare for the address, headers and JSON handling, then posts the list of
 * audit ids.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreViewRequest;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedRequestFactory;

/**
 * Builds the audit of the "explore more" pop-ups a person was shown.
 */
public class ExploreMoreAuditFactory {

    private static ExploreMoreAuditFactory instance;

    /**
     * A single lazily created instance, with creation synchronized across threads.
     */
    public static synchronized ExploreMoreAuditFactory getInstance() {
        if (instance == null) {
            instance = new ExploreMoreAuditFactory();
        }
        return instance;
    }

    public IWebService<EmptyResponse> auditExploreMoreView(UserContext userContext, AuditExploreMoreViewRequest request) {
        WebService<EmptyResponse> webService = new WebService<>(true);
        // Unlike the feed calls, this path uses the "_2022" suffix. A patient with index 3 gives
        // base + "_2022/3/AuditExploreMoreView"; any other context gives "-1" as the index.
        FeedRequestFactory.prepare(webService, userContext, "_2022", "{PatientIndex}/AuditExploreMoreView", EmptyResponse.class);
        webService.setPostData(request);
        return webService;
    }
}
