package com.brivitra.patientengagement.homepage.audit

import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.webservice.EmptyResponse
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedRequestFactory

/**
 * Sends the menu's audit events to the server for the signed-in user.
 */
object HomePageMenuAuditEventUtils {
    fun logEvent(event: HomePageMenuAuditEvent) {
        val userContext = applicationApi?.currentUserContext ?: return
        val webService = WebService<EmptyResponse>(true)
        FeedRequestFactory.prepare(webService, userContext, "_2021", "LogHomePageMenuEvent", EmptyResponse::class.java)
        webService.setPostData(event)
        webService.run()
    }
}
